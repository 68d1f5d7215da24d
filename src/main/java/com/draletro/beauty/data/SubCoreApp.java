/*
 * A module registered with AppCore that, on onLogin, hooks four listeners into the event bus and,
 * on onRefresh, removes them, cancels the booter alarm and sends a UserPresenceEvent with 0. A
 * GoBackgroundEvent makes it start a BackgroundTask on the background executor; a
 * StartMainActivityEvent makes it open MainActivity on the requested tab. The constructor builds
 * the background and start listeners once and publishes the object as the static instance, while
 * the network handler is created anew on each onLogin and onRefresh unregisters the one this field
 * holds last.
 */
package com.draletro.beauty.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.core.CompletionCallback;
import com.lemon.faceu.common.core.Module;
import com.lemon.faceu.common.event.StartMainActivityEvent;
import com.lemon.faceu.common.event.UserPresenceEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Log;
import com.draletro.beauty.booter.BooterReceiver;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.msg.BroadcastMsgListener;

public class SubCoreApp implements Module {
    private static final String TAG = "SubCoreApp";
    private static final long CHECK_INTERVAL_MS = 5000L;

    private static SubCoreApp instance;
    private EventListener backgroundListener;
    private Handler mainHandler;
    private EventHandler networkListener;
    private EventListener startMainListener;
    private final EventListener broadcastMsgListener = new BroadcastMsgListener();

    public static SubCoreApp getInstance() {
        return instance;
    }

    SubCoreApp() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.backgroundListener = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                // The check is submitted to the background executor, so the event dispatch does
                // not wait for the BackgroundTask to run.
                TaskRunner.submit(new Runnable() {
                    @Override
                    public void run() {
                        new BackgroundTask().start();
                    }
                }, "background_check", ExecutorType.BACKGROUND);
                return false;
            }
        };
        this.startMainListener = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                StartMainActivityEvent startMainActivityEvent = (StartMainActivityEvent) eventData;
                // The event supplies both the context that starts the activity and the targetTab
                // that goes into the launch_case extra.
                Intent mainIntent = new Intent(startMainActivityEvent.context, MainActivity.class);
                mainIntent.putExtra("launch_case", startMainActivityEvent.targetTab);
                // NEW_TASK lets a context that is not an Activity start the activity; CLEAR_TOP
                // finishes any activities above an existing MainActivity in the task.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("is_from_start_event", true);
                startMainActivityEvent.context.startActivity(mainIntent);
                return false;
            }
        };

        instance = this;
    }

    @Override
    public void onLogin(CompletionCallback completionCallback) {
        Log.i(TAG, "init");

        // A fresh handler is made on every login; onRefresh unregisters whichever handler this
        // field holds at that time.
        networkListener = new EventHandler();
        EventBus.getInstance().register("NetworkStateChangeEvent", networkListener);
        EventBus.getInstance().register("StartMainActivityEvent", startMainListener);
        EventBus.getInstance().register("GoBackgroundEvent", backgroundListener);
        EventBus.getInstance().register("BroadCastMsgEvent", broadcastMsgListener);
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "release");
        EventBus.getInstance().unregister("GoBackgroundEvent", backgroundListener);
        EventBus.getInstance().unregister("NetworkStateChangeEvent", networkListener);
        EventBus.getInstance().unregister("StartMainActivityEvent", startMainListener);
        EventBus.getInstance().unregister("BroadCastMsgEvent", broadcastMsgListener);

        // The alarm is cancelled with AppCore's context, since onRefresh receives no context of
        // its own.
        BooterReceiver.AlarmReceiver.cancelAlarm(AppCore.getInstance().getContext());
        EventBus.getInstance().send(new UserPresenceEvent(0));
    }
}
