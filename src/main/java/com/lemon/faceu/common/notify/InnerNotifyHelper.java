/*
 * Queues in-app banner notifications and hands them one at a time to registered callbacks on the
 * main thread; when the app is in the background it posts system notifications through AppCore's
 * notification helper instead. Pending items sit on a stack, so the most recently enqueued item is
 * shown first, and enqueueNotify drops an item whose text, id and msgType match one already
 * pending. tryShowNext waits until the current item's length in milliseconds has passed since
 * lastShowTime. Once a callback accepts an item, the delay timer calls tryShowNext again after
 * that length; if no callback accepts, the item goes back on the stack. postNotifyWithLink builds
 * the banner text or the PendingIntent from msgType.
 */
package com.lemon.faceu.common.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage2.ContactsInfo;
import com.lemon.faceu.common.storage2.SessionFilter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.sdk.utils.TickTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class InnerNotifyHelper {
    static String TAG = "InnerNotifyHelper";
    /**
     * One banner. length is the display time in milliseconds, compared against elapsed clock time
     * in tryShowNext. When enqueued from postNotifyWithLink, id carries the logo value.
     */
    static class InnerNotify {
        public InnerNotify(String text, int color, int length, int id, int msgType) {
            this.text = text;
            this.color = color;
            this.length = length;
            this.id = id;
            this.msgType = msgType;
        }

        public String text;
        public int color;
        public int length;
        public int id;
        public int msgType;
    }

    public interface InnerNotifyCallback {
        /**
         * Returns whether this callback showed the banner; a single true among all callbacks
         * counts as shown.
         */
        boolean onNotify(String text, int color, int length, int id);
    }

    /**
     * addCallback, removeCallback and the delivery runnable all touch this list while holding the
     * helper's monitor.
     */
    List<InnerNotifyCallback> callbacks = new ArrayList<>();
    public InnerNotifyHelper() {

    }

    public void addCallback(@NonNull InnerNotifyCallback cb) {
        synchronized (this) {
            Logger.d(TAG, "addInnerNotifyCallBack");
            callbacks.add(cb);
        }
    }

    public void removeCallback(@NonNull InnerNotifyCallback callback) {
        synchronized (this) {
            Logger.d(TAG, "removeInnerNotifyCallBack");
            callbacks.remove(callback);
        }
    }

    /**
     * The item last handed out and the time it was popped; the time is reset to the moment of
     * delivery when a callback accepts it.
     */
    InnerNotify currentItem;
    long lastShowTime;

    /**
     * Fired by delayTimer after a shown item's length, so the next pending item follows without a
     * new enqueue.
     */
    TickTimer.TickListener tickListener = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            tryShowNext();
        }
    };

    public void enqueueNotify(String text, int color, int length, int id, int msgType) {
        Logger.debugFormat(TAG, "addInnerNotify, text:%s", text);

        // Matching ignores color and length, so a duplicate that differs only in those is dropped;
        // tryShowNext still runs either way.
        boolean exist = false;
        for (InnerNotify item : pendingItems) {
            if (StringUtils.isEqual(text, item.text) && id == item.id && msgType == item.msgType) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            pendingItems.push(new InnerNotify(text, color, length, id, msgType));
        }

        tryShowNext();
    }

    public void tryShowNext() {
        // the current notification is still being shown
        if (null != currentItem && MiscUtil.getCurrentTimeMillis() - lastShowTime < currentItem.length) {
            Logger.debugFormat(TAG, "tryStartShow, return, stillshow,text:%s", currentItem.text);
            return;
        }

        if (pendingItems.size() <= 0) {
            Logger.d(TAG, "tryStartShow, return, no item in stack");
            return;
        }

        // With no callbacks the item stays pending until a later enqueue or timer tick calls
        // tryShowNext.
        if (callbacks.size() == 0) {
            Logger.d(TAG, "tryStartShow, return, CallBack null");
            return;
        }

        // currentItem and lastShowTime are set here, before delivery, so a call made before the
        // runnable runs waits for this item; the runnable delivers the item popped by this call.
        final InnerNotify item = pendingItems.pop();
        currentItem = item;
        lastShowTime = MiscUtil.getCurrentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean showFlag = false;
                // Callbacks are copied under the lock so that a callback which adds or removes
                // itself during onNotify does not disturb the loop.
                List<InnerNotifyCallback> callbacks = new ArrayList<>();

                synchronized (InnerNotifyHelper.this) {
                    callbacks.addAll(InnerNotifyHelper.this.callbacks);
                }

                // Every callback is called, even after an earlier one returned true.
                for (int i = 0; i < callbacks.size(); i++) {
                    boolean retVal = callbacks.get(i).onNotify(item.text, item.color, item.length, item.id);
                    showFlag = showFlag || retVal;
                }

                if (showFlag) {
                    // Restarting the clock at delivery counts the full length from when the banner
                    // actually appeared.
                    lastShowTime = MiscUtil.getCurrentTimeMillis();
                    delayTimer.start(item.length);
                } else {
                    // The unshown item goes back on top, so it is the next one popped. Clearing
                    // currentItem means the next tryShowNext is not blocked by its length.
                    pendingItems.push(item);
                    currentItem = null;
                }
            }
        });
    }

    /**
     * Stack gives last-in, first-out order. handler and delayTimer both use the main looper, so
     * delivery and ticks run on the main thread.
     */
    Stack<InnerNotify> pendingItems = new Stack<>();
    TickTimer delayTimer = new TickTimer(Looper.getMainLooper(), tickListener);
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Drops pending items of silent types while keeping the rest in their original order;
     * currentItem is not touched. Example, bottom to top A(20), B(0), C(21): C then A go onto
     * tmpItems, B is dropped, and popping them back restores A, C.
     */
    public void removeSilent() {
        Stack<InnerNotify> tmpItems = new Stack<>();
        while (!pendingItems.empty()) {
            InnerNotify item = pendingItems.pop();
            if (isSilentType(item.msgType)) {
                continue;
            }

            tmpItems.push(item);
        }

        while (!tmpItems.empty()) {
            pendingItems.push(tmpItems.pop());
        }
    }

    /**
     * Same as postNotifyWithLink with no deep link.
     */
    public static void postNotify(String talkerid, String nickName, int msgType, int logo, Class acCls) {
        postNotifyWithLink(talkerid, nickName, msgType, logo, acCls, null);
    }

    public static void postNotifyWithLink(String talkerid, String nickName, int msgType, int logo, Class acCls, String deepLinkUir) {
        String content = "";
        Logger.e(TAG, "nickName: " + nickName + "  msgType: " + msgType + " resId: " + logo + "deepLinkUri: " + deepLinkUir + " isAppForeground: " + AppCore.getInstance().isAppForeground());
        // Foreground gives an in-app banner; background gives a system notification.
        if (AppCore.getInstance().isAppForeground()) {
            // Customer-id talkers and msgType 20001 get no banner, and the early return also skips
            // the sound.
            if (SessionFilter.isCustomerId(talkerid)) {
                return;
            }

            if (20001 == msgType) {
                return;
            }

            // While messages or chats are muted, the silent types 0, 1 and 700 are dropped.
            if (AppCore.getInstance().isMessageMuted() || AppCore.getInstance().isChatMuted()) {
                if (isSilentType(msgType)) {
                    return;
                }
            }

            // Types not listed keep empty content and are still enqueued. 10000 and 10004 return
            // before the sound is played.
            switch (msgType) {
                case 0:
                case 1:
                case 700: {
                    ContactsInfo contactsInfo = AppCore.getInstance().getLoginInfo().getFriendStore().getContactByUid(talkerid);
                    String talkerName = contactsInfo == null ? "" : contactsInfo.getDisplayName();
                    content = talkerName + " 新消息";

                    break;
                }
                case 30: {
                    ContactsInfo contactsInfo = AppCore.getInstance().getLoginInfo().getFriendStore().getContactByUid(talkerid);
                    String talkerName = contactsInfo == null ? "" : contactsInfo.getDisplayName();
                    content = talkerName + " 截屏!";

                    break;
                }
                case 500: {
                    ContactsInfo contactsInfo = AppCore.getInstance().getLoginInfo().getFriendStore().getContactByUid(talkerid);
                    // The concatenation sits inside the non-null branch, so an unknown contact
                    // gives empty text rather than the suffix alone.
                    content = contactsInfo == null ? "" : contactsInfo.getDisplayName() + " 截屏!";

                    break;
                }

                case 20: {
                    content = nickName + " 好友申请";
                    break;
                }
                case 21: {
                    content = nickName + " 通过好友申请";
                    break;
                }

                case 10000: {
                    return;
                }

                case 10004: {
                    return;
                }
            }

            // Banner with color -1, shown for 1500 ms, with logo passed as the id used for
            // duplicate matching.
            AppCore.getInstance().getInnerNotifyHelper().enqueueNotify(content, -1, 1500, logo, msgType);
        } else {
            Intent appIntent;
            // 10004 with a link opens the link through an intent that carries only the parsed Uri.
            if (10004 == msgType && !StringUtils.isNullOrEmpty(deepLinkUir)) {
                appIntent = new Intent();
                Uri intentUri = Uri.parse(deepLinkUir);
                appIntent.setData(intentUri);
            } else if (20001 == msgType && !StringUtils.isNullOrEmpty(deepLinkUir)) {
                // 20001 with a link posts a service PendingIntent at once; the switch below has no
                // case for 20001.
                String intentAction = "com.lemon.faceu.LIVE_SERVICE";
                appIntent = new Intent(intentAction);
                Uri intentUri = Uri.parse(deepLinkUir);
                appIntent.setData(intentUri);
                PendingIntent pi = PendingIntent.getService(AppCore.getInstance().getContext(), 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AppCore.getInstance().getNotificationHelper().postDeepLinkNotification(nickName, pi);
            } else {
                // Explicit intent to acCls carrying the type and talker. NEW_TASK with CLEAR_TASK
                // replaces any existing task.
                appIntent = new Intent(AppCore.getInstance().getContext(), acCls);
                appIntent.putExtra("notify_msg_type", msgType);
                appIntent.putExtra("talkerId", talkerid);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (SessionFilter.isCustomerId(talkerid)) {
                    appIntent.putExtra("open_chatting_page", "open_chatting_page");
                }
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, intents that are equal under
            // Intent.filterEquals share one PendingIntent, and its extras are replaced by the
            // latest ones.
            PendingIntent pi = PendingIntent.getActivity(AppCore.getInstance().getContext(), 0,
                    appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            switch (msgType) {
                case 0:
                case 1:
                case 700: {
                    AppCore.getInstance().getNotificationHelper().postUnReadNotification(talkerid, msgType, pi);
                    break;
                }

                case 30: {
                    AppCore.getInstance().getNotificationHelper().postScreenShotNotification(talkerid, pi);
                    break;
                }
                case 500: {
                    AppCore.getInstance().getNotificationHelper().postChatScreenShotNotification(talkerid, pi);
                    break;
                }
                case 20: {
                    AppCore.getInstance().getNotificationHelper().postApplyNotification(nickName, pi);
                    break;
                }
                case 21: {
                    AppCore.getInstance().getNotificationHelper().postAllowNotification(nickName, pi);
                    break;
                }
                case 10000: {
                    AppCore.getInstance().getNotificationHelper().postUpdateEffectNotification(nickName, pi);
                    break;
                }

                // Without a link, 10004 uses the acCls intent built above.
                case 10004: {
                    AppCore.getInstance().getNotificationHelper().postDeepLinkNotification(nickName, pi);
                }
            }
        }

        // Always reached in the background; in the foreground only when no early return was taken.
        AppCore.getInstance().getNotificationHelper().playSoundAndVibrate();
    }

    /**
     * Silent types are the unread-message group 0, 1 and 700.
     */
    public static boolean isSilentType(int msgType) {
        return msgType == 0
                || msgType == 700
                || msgType == 1;
    }
}
