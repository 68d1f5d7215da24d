/*
 * Manages a chain of nested fragments in which each host holds at most one attached child, tracks
 * whether it is the visible top of that chain, and passes results back to its parent. Attaching
 * calls the host's onChildAttached, which marks the host as covered and makes the child visible;
 * finishing pops the back stack and then posts onChildDetached and onFragmentResult to the host.
 * Work that needs a resumed fragment is queued in pendingTasks and flushed in onResume. Starts
 * requested while not visible, and finishes requested after state is saved, are stored in the app
 * event bus under fragmentId and replayed in onFragmentVisible.
 */
package com.draletro.beauty.uimodule.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.constants.BundleKeys;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.TaskQueue;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.request.PromptConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FragmentHost extends Fragment
        implements ICommonTips,FragmentResultListener,FragmentLauncher,ChildFragmentListener {

    /**
     * These values match Activity.RESULT_OK and Activity.RESULT_CANCELED.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

    // used for store and compute fragment lifecycle states.
    // fragment's lifecycle state has 4 level. Some of the state change conditions are:
    //   - level-1 => level-2: onChildAttach callback called
    //   - level-1 => level-3: onPause called
    //   - level-2 => level-1: onChildDetach called
    //   - level-2 => level-4: onChildDetach callback called while not in screen
    //   - level-3 => level-1: onResume called
    // remark: only level-3 calls onFragmentVisible callback when onResume called
    static final int STATE_CREATED = -1;
    static final int STATE_VISIBLE = 0;
    static final int STATE_CHILD_ATTACHED = 1;
    static final int STATE_PAUSED = 2;
    /**
     * onResume only moves STATE_PAUSED back to visible, so a fragment left in STATE_DETACHED or
     * STATE_CHILD_ATTACHED stays hidden until setFragmentVisible or onChildDetached changes it.
     */
    static final int STATE_DETACHED = 3;

    /** integer argument key indicates fragment request code */
    public static final String ARG_REQUEST_CODE = "fufragment:reqcode";


    /**
     * onSaveInstanceState writes these keys and onViewCreated reads them back, so a recreated
     * fragment keeps its event-bus id, its state and its in-screen flag.
     */
    static final String KEY_ID = "fufragment:id";
    static final String KEY_STATE = "fufragment:state";
    static final String KEY_IN_SCREEN = "fufragment:inscreen";

    static final String TAG = "FuFragment";
    /**
     * This defaults to cancelled, so a fragment that finishes without calling setResult reports
     * RESULT_CANCELED with null data.
     */
    int resultCode = RESULT_CANCELED;
    Bundle resultData = null;

    int state = STATE_CREATED;
    /**
     * The one attached child, set by onChildAttached and cleared by onChildDetached; while it is
     * set, key events and visibility calls are passed down to it and startFragment refuses to add
     * another child.
     */
    public FragmentHost childHost;
    boolean backPressEnabled = true;

    /**
     * This is false from onPause or onSaveInstanceState until the next onResume; while it is
     * false, runWhenResumed, setFragmentVisible and setFragmentInvisible queue their work instead
     * of running it.
     */
    boolean resumed = false;
    /**
     * This is true after onSaveInstanceState until the next onResume; it makes
     * isEffectivelyInScreen return false and makes doFinish record a pending finish instead of
     * touching the fragment manager.
     */
    boolean stateSaved = false;

    /**
     * onAttach fills these from the direct host, which is the parent fragment or else the
     * activity; each stays null if that host does not implement the interface.
     */
    ICommonTips tipsHost = null;
    FragmentResultListener resultListener = null;
    ChildFragmentListener childListener = null;

    /**
     * Callbacks are keyed by request code and used once: onFragmentResult removes the entry after
     * calling it. Registering the same code again replaces the earlier callback.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer,FragmentResultCallback> resultCallbacks=new HashMap<>();

    /**
     * Runnables queued while the fragment is not resumed; onResume flushes them.
     */
    TaskQueue pendingTasks=new TaskQueue();

    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The default is this instance's toString; a restored fragment takes its saved id instead, so
     * event-bus entries stored under the old id still reach it.
     */
    String fragmentId=toString();
    /**
     * Only the root fragment's flag is read; nested fragments ask their parent in
     * isEffectivelyInScreen.
     */
    boolean inScreen = false;

    public int getState() {
        return state;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh view starts at STATE_CREATED; a restored one takes the saved state, id and flag
        // instead.
        state =STATE_CREATED;
        if ( savedInstanceState != null ) {
            fragmentId=savedInstanceState.getString(KEY_ID);
            state =savedInstanceState.getInt(KEY_STATE);
            inScreen=savedInstanceState.getBoolean(KEY_IN_SCREEN);
        }

        Logger.printf(TAG,"onViewCreated, %s, state: %d",
                fragmentId,
                state);
        if (savedInstanceState != null) {
            Logger.i(TAG,"fragment("+getClass().getSimpleName()+") is restored");
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keys go to the deepest attached child, and only the fragment without a child handles
        // them. For back, handleBackPressed returning true consumes it; otherwise, if back is
        // enabled, onBackPressed runs, a posted finish follows and true is returned. Any other
        // key, or back while disabled, returns false.
        if (childHost != null) {
            return childHost.onKeyDown(keyCode, keyEvent);
        } else {
            if (KeyEvent.KEYCODE_BACK == keyCode && handleBackPressed()) {
                return true;
            }
            if (backPressEnabled && KeyEvent.KEYCODE_BACK == keyCode) {
                onBackPressed();
                finish();
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (childHost != null) {
            return childHost.onKeyUp(keyCode, keyEvent);
        } else {
            return false;
        }
    }

    /**
     * When this is false, the back key is not consumed unless handleBackPressed returns true.
     */
    public void setBackPressEnabled(boolean enabled) {
        this.backPressEnabled = enabled;
    }


    public void onBackPressed() {
    }



    /**
     * callback when fragment enter visible state. Sub-class should put fragment visible actions
     * (like bind component, add listener, notify data center, start UI effect) to this intrinsic
     * callback
     */
    @CallSuper
    protected void onFragmentVisible() {
        Logger.d(TAG, "onFragmentVisible, " + fragmentId);
        // A finish deferred by doFinish while state was saved is stored as this class's name, so
        // it is carried out now. Otherwise each start saved by startFragment is posted as a
        // PendingStart, which runs after this callback returns.
        if ( fragmentId != null ) {
            String target = AppCore.getInstance().getEventBus().getPendingTarget(fragmentId);
            if ( target != null && target.equals(getClass().toString())) {
                finish();
                AppCore.getInstance().getEventBus().remove(fragmentId);
            } else {
                List<Bundle> pendingBundles = AppCore.getInstance().getEventBus().getPendingBundles(fragmentId);
                if (pendingBundles != null) {
                    // The whole entry is removed before the starts are replayed, so they are not
                    // replayed a second time; a start that finds this host not visible is stored
                    // again by startFragment.
                    AppCore.getInstance().getEventBus().remove(fragmentId);
                    for ( Bundle bundle : pendingBundles) {
                        mainHandler.post(new PendingStart(bundle));
                    }
                }
            }
        }
    }

    /**
     * set if current fragment displayed on screen
     */
    public void setInScreen(boolean inScreen) {
        this.inScreen = inScreen;
    }

    /** fragment is in screen and is seen by user */
    boolean isEffectivelyInScreen() {
        // After state is saved, no fragment counts as in screen. A nested fragment's parent must
        // be a FragmentHost, otherwise the cast throws ClassCastException.
        if ( stateSaved ) {
            return false;
        }
        if ( getParentFragment() == null ) {
            return inScreen;
        } else {
            return ((FragmentHost) getParentFragment()).isEffectivelyInScreen();
        }
    }

    /**
     * callback when fragment enter invisible state. Sub-class should put fragment invisible actions
     * (like unbind component, remove listener, notify data center, stop UI effect) to this intrinsic
     * callback
     */
    @CallSuper
    protected void onFragmentInvisible(FragmentHost childHost) {
        Logger.d(TAG,"onFragmentInvisible, "+fragmentId);
    }

    /**
     * callback when children detached(by calling detach action)
     */
    @Override
    @CallSuper
    public void onChildDetached() {
        // Clearing the child lets startFragment accept a new child and stops key forwarding. If
        // still in screen, the host returns to visible and onFragmentVisible waits until it is
        // resumed; if not, it becomes STATE_DETACHED, which onResume does not make visible.
        childHost=null;
        if ( isEffectivelyInScreen() ) {
            state = STATE_VISIBLE;
            runWhenResumed(new Runnable() {
                @Override
                public void run() {
                    onFragmentVisible();
                    Logger.printf(TAG, "delay visible action, %s, state: %d",
                            fragmentId,
                            state);
                }
            });
            Logger.printf(TAG, "onFuFragmentChildDetach, %s, state: %d",
                    fragmentId,
                    state);
        } else {
            state = STATE_DETACHED;
        }

    }


    protected boolean isStateVisible() {
        return state == STATE_VISIBLE;
    }


    /**
     * callback when children attached(by calling attach action)
     */
    @Override
    @CallSuper
    public void onChildAttached(FragmentHost fragHost) {
        // The child is told to become visible, which it defers itself if it is not resumed.
        // Marking this host STATE_CHILD_ATTACHED makes onPause skip its invisible callback and
        // makes startFragment store requests instead of adding them. The deferred callback reads
        // childHost when it runs, so subclasses can tell what covers them.
        this.childHost =fragHost;
        childHost.setFragmentVisible();
        state = STATE_CHILD_ATTACHED;
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                onFragmentInvisible(childHost);
                Logger.printf(TAG, "delay invisible action, %s, state: %d",
                        fragmentId,
                        state);
            }
        });
        Logger.printf(TAG, "onFuFragmentChildAttach, %s, state: %d",
                fragmentId,
                state);
    }

    @Override
    public void onPause() {
        // Only a visible fragment gets the invisible callback and becomes paused; a covered or
        // detached one keeps its state, so onResume does not wrongly show it.
        if ( state == STATE_VISIBLE ) {
            state =STATE_PAUSED;
            onFragmentInvisible(null);
        }
        resumed = false;
        Logger.printf(TAG, "onPause, %s, state: %d",
                fragmentId,
                state);
        super.onPause();
    }

    /**
     * callback when activity was resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flags are reset before the flush so that queued tasks run with resumed true, which
        // means runWhenResumed inside them runs at once rather than queueing again, and
        // isEffectivelyInScreen can return true.
        stateSaved = false;
        resumed = true;
        pendingTasks.flush();
        // The queued tasks run first, then a paused fragment returns to visible and gets
        // onFragmentVisible.
        if ( STATE_PAUSED == state) {
            state =STATE_VISIBLE;
            onFragmentVisible();
        }
        Logger.printf(TAG, "onResume, %s, state: %d",
                fragmentId,
                state);
    }


    /**
     * The runnable runs now if the fragment is resumed; otherwise it waits for the next onResume.
     */
    void runWhenResumed(Runnable runnable) {
        if ( !resumed ) {
            pendingTasks.enqueue(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * called when attach action called. then fragment (or its child) enter visible state.
     */
    public void setFragmentVisible() {
        // The call queues itself so the whole check is repeated after onResume.
        if ( !resumed ) {
            Logger.d(TAG, "setFragmentVisible");
            pendingTasks.enqueue(new Runnable() {
                @Override
                public void run() {
                    setFragmentVisible();
                }
            });
            return;
        }
        Logger.printf(TAG, "root of %s is %b", fragmentId, isEffectivelyInScreen());
        if ( !isEffectivelyInScreen() ){
            Logger.d(TAG, "not in screen");
            return;
        }
        // The request walks down to the deepest child; only that leaf becomes visible, and the
        // hosts above it keep their state.
        if (childHost == null) {
            state =STATE_VISIBLE;
            onFragmentVisible();
        }else {
            childHost.setFragmentVisible();
        }

        Logger.printf(TAG, "setFragmentVisible, %s, state: %d",
                fragmentId,
                state);
    }

    /**
     * fragment (or its child) enter invisible state.
     */
    public void setFragmentInvisible() {
        // The call is deferred like setFragmentVisible. Unlike it, there is no in-screen check:
        // the deepest child becomes STATE_DETACHED and gets onFragmentInvisible(null).
        if ( !resumed ) {
            Logger.d(TAG, "setFragmentInvisible");
            pendingTasks.enqueue(new Runnable() {
                @Override
                public void run() {
                    setFragmentInvisible();
                }
            });
            return;
        }
        if (childHost == null) {
            state = STATE_DETACHED;
            onFragmentInvisible(null);
        }else {
            childHost.setFragmentInvisible();
        }
        Logger.printf(TAG, "setFragmentInvisible, %s, state: %d",
                fragmentId,
                state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is the parent fragment when nested, else the activity, and each listener is
        // taken only from that host.
        Fragment parent = getParentFragment();
        if(parent==null) {
            if (activity instanceof ICommonTips) {
                tipsHost = (ICommonTips) activity;
            }
            if (activity instanceof FragmentResultListener) {
                resultListener = (FragmentResultListener) activity;
            }
            if (activity instanceof ChildFragmentListener) {
                childListener = (ChildFragmentListener) activity;
            }
        }else{
            if (parent instanceof ICommonTips) {
                tipsHost = (ICommonTips) parent;
            }
            if (parent instanceof FragmentResultListener) {
                resultListener = (FragmentResultListener) parent;
            }
            if (parent instanceof ChildFragmentListener) {
                childListener = (ChildFragmentListener) parent;
            }
        }
        // This is how a host learns of a new child: its onChildAttached receives this fragment.
        if ( childListener != null ) {
            childListener.onChildAttached(this);
        }
    }

    public void startFragmentForResult(int reqCode, Class<? extends FragmentHost> fragmentClz, Bundle args) {
        FragmentHost fragment = null;
        // newInstance needs a public no-argument constructor; on failure the error is logged and
        // the null fragment makes the next overload do nothing.
        try {
            fragment = fragmentClz.newInstance();
        } catch (Exception e) {
            Logger.e(TAG,"unable instantiate Fragment, " + e.getMessage());
        }
        startFragmentForResult(reqCode, fragment, args);
    }

    public void startFragmentForResult(int reqCode, FragmentHost fragment, Bundle args) {
        if (fragment != null) {
            if (args == null) {
                args = new Bundle();
            }
            // The passed bundle is changed in place, and any earlier request code is overwritten;
            // doFinish reads this value to report the result.
            args.putInt(ARG_REQUEST_CODE, reqCode);
            fragment.setArguments(args);
            startFragment(fragment);
        }
    }

    public void startFragmentForResult(int reqCode, PromptConfig request) {
        // The request must not be null; its fragment class and params are passed on unchanged.
        startFragmentForResult(reqCode, request.getFragmentClass(), request.getParams());
    }

    public void startFragment(Fragment fragment){
        if(childHost !=null){
            Logger.e(TAG, "This FuFragment already have a children, can't add one more!");
            return;
        }
        Logger.d(TAG, "startFragment " + fragmentId + " mFragState: " + state);
        // Any state other than STATE_VISIBLE (created, covered, paused or detached) stores the
        // request in the event bus under fragmentId instead. Only the class and arguments are
        // kept, so PendingStart later builds a new instance.
        if (state != STATE_VISIBLE) {
            // save to pending list
            Bundle bundle = new Bundle();
            bundle.putSerializable(BundleKeys.FRAGMENT_CLASS, fragment.getClass());
            bundle.putBundle(BundleKeys.FRAGMENT_ARGS, fragment.getArguments());
            AppCore.getInstance().getEventBus().addPendingBundle(fragmentId, bundle);
        } else {
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            Bundle bundle = fragment.getArguments();
            if ( bundle != null ) {
                int enter = bundle.getInt("fragment_transit_anim_enter", 0);
                int exit = bundle.getInt("fragment_transit_anim_exit", 0);
                int popEnter = bundle.getInt("fragment_transit_anim_pop_enter", 0);
                int popexit = bundle.getInt("fragment_transit_anim_pop_exit", 0);
                // Zero means no animation resource, so custom animations are set only when at
                // least one of the four is given.
                if ( enter != 0 || exit != 0 || popEnter != 0 || popexit !=0) {
                    fragTransaction.setCustomAnimations(enter, exit,popEnter,popexit);
                }
            }
            fragTransaction.add(R.id.fl_fragment_content_container,
                    fragment,
                    fragment.toString());
            // The back-stack entry is what doFinish's popBackStack removes.
            fragTransaction.addToBackStack(fragment.toString());

            fragTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showTips(String text, int color, int duringMs, int offsetY) {
        // A missing host is a programming error here; FullScreenFragment overrides this to draw
        // tips itself.
        if (tipsHost == null) {
            throw new RuntimeException("Host not implements ICommonTips");
        }
        tipsHost.showTips(text, color, duringMs, offsetY);
    }

    public void showTips(@StringRes int res) {
        // It uses a fixed colour, a 3000 ms duration and no offset.
        showTips(getString(res), 0x99000000, 3000, 0);
    }

    @Override
    public void showPersistentTips(String text, int color, int duringMs, int offsetY) {
        if (tipsHost == null) {
            throw new RuntimeException("Host not implements ICommonTips");
        }
        tipsHost.showPersistentTips(text, color, duringMs, offsetY);
    }

    public void setResult(int code) {
        // The lock guards code and data against writes from other threads; setting a code alone
        // clears any earlier data.
        synchronized (this) {
            resultCode = code;
            resultData = null;
        }
    }

    public void setResult(int code, Bundle data) {
        synchronized (this) {
            resultCode = code;
            resultData = data;
        }
    }

    public void finish(boolean inPost) {
        // Posting lets the caller, such as onKeyDown, return before the fragment is removed;
        // finish() always posts.
        if ( inPost ) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doFinish();
                }
            });
        } else {
            doFinish();
        }
    }

    public void finish() {
        finish(true);
    }

    protected void doFinish() {
        // The invisible callback runs on both paths, including a finish that is deferred.
        onFragmentInvisible(null);
        // The back stack cannot be changed after state is saved, so the class name is recorded;
        // onFragmentVisible finishes the fragment once it is visible again.
        if ( stateSaved ) {
            AppCore.getInstance().getEventBus().setPendingTarget(fragmentId, getClass().toString());
        } else {
            // A root fragment uses the activity's support manager and a nested one uses its
            // parent's manager, which is the one the parent's startFragment added it with.
            FragmentManager fragmentManager = getParentFragment() == null ? (
                    getActivity() == null?null:getActivity().getSupportFragmentManager() ): getParentFragment().getFragmentManager();
            if ( fragmentManager == null ) {
                Logger.e(TAG,"try to finish fragment, but fragment manager is null");
                return;
            }
            if ( getActivity() == null ) {
                Logger.e(TAG,"try to finish fragment, but activity is null");
                return;
            }
            // popBackStack removes the most recent entry. The two posts that follow run in order,
            // so the host clears childHost and updates its state before its result callback runs.
            fragmentManager.popBackStack();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if ( childListener != null ) {
                        childListener.onChildDetached();
                    }
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A result is reported only for fragments started with a request code; the
                    // host gets that code, the result code, the original arguments and resultData.
                    if ( resultListener != null && getArguments() != null && getArguments().get(ARG_REQUEST_CODE) != null) {
                        int reqCode = getArguments().getInt(ARG_REQUEST_CODE);
                        resultListener.onFragmentResult(reqCode,
                        resultCode, getArguments(), resultData);
                    }
                }
            });
        }
    }

    /**
     * callback when children fragment finish.
     */
    @Override
    @CallSuper
    public void onFragmentResult(int reqCode, int resultCode, Bundle args, Bundle data) {
        Logger.printf(TAG, "onFragmentResult, reqCode: %d, result: %d", reqCode, resultCode);
        // A result with no registered callback is only logged here; subclasses that override this
        // still receive every result.
        FragmentResultCallback callback = resultCallbacks.get(reqCode);
        if ( callback != null ) {
            callback.onFragmentResult(reqCode, resultCode, args, data);
            resultCallbacks.remove(reqCode);
        }
    }

    protected boolean hasChildFragment() {
        return childHost != null;
    }



    @Override
    public void startFragmentForResult(FragmentResultCallback cb, int reqCode, Class<? extends FragmentHost> fragmentClz, Bundle args) {
        // The callback is registered before the fragment is started, so it is in place when the
        // result arrives.
        resultCallbacks.put(reqCode, cb);
        startFragmentForResult(reqCode, fragmentClz, args);
    }

    @Override
    public void startFragmentForResult(FragmentResultCallback cb, int reqCode, PromptConfig request) {
        resultCallbacks.put(reqCode, cb);
        startFragmentForResult(reqCode, request);
    }

    @Override
    public void startFragment(FragmentResultCallback cb, Fragment fragment) {
        startFragment(fragment);
    }

    /**
     * saves fragment id, state and in-screen flag
     */
    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putString(KEY_ID,fragmentId);
        saveInstanceState.putInt(KEY_STATE, state);
        saveInstanceState.putBoolean(KEY_IN_SCREEN,inScreen);
        Logger.printf(TAG, "onSaveInstanceState %s, state: %d",
                fragmentId,
                state);

        // From now until onResume, deferred work queues, isEffectivelyInScreen returns false and
        // doFinish defers the finish.
        resumed = false;
        stateSaved = true;
    }


    protected int getRequestCode() {
        // It returns -1 when the fragment was not started for a result.
        if ( getArguments() != null && getArguments().get(ARG_REQUEST_CODE) != null ) {
            return getArguments().getInt(ARG_REQUEST_CODE);
        } else {
            return -1;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int idRes) {
        // It returns null before the view is created or after it is destroyed. The cast is
        // unchecked, so a wrong T fails at the caller's assignment.
        if ( getView() == null ) {
            return null;
        }

        return (T)getView().findViewById(idRes);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewIn(View parent,  @IdRes int idRes) {
        if ( parent == null ) {
            return null;
        }

        return (T)parent.findViewById(idRes);
    }

    /**
     * Recreates a fragment saved by startFragment from its class and arguments; an entry with no
     * class is skipped.
     */
    class PendingStart implements Runnable {
        Bundle args;

        public PendingStart(Bundle bundle) {
            args = bundle;
        }

        @Override
        public void run() {
            // startFragment checks the state again, so if this host is no longer visible the
            // request is stored in the event bus once more.
            Class fragClz = (Class)args.getSerializable(BundleKeys.FRAGMENT_CLASS);
            Bundle fragArgs = args.getBundle(BundleKeys.FRAGMENT_ARGS);
            if ( fragClz == null ) {
                return;
            }

            Fragment frag = null;
            try {
                frag = (Fragment) fragClz.newInstance();
            } catch (Exception e) {
                Logger.e(TAG,"start pending fragment failed, " + e.getMessage());
            }
            if ( frag != null ) {
                frag.setArguments(fragArgs);
                startFragment(frag);
            }
        }
    }

    /**
     * FullScreenFragment keeps its content shown when the covering child returns true here.
     */
    protected boolean isTransparentOverlay() {
        return isPopupStyle();
    }

    /** shows a fragment over this one (startFragment) */
    public void showFragment(Fragment fragment) {
        startFragment(fragment);
    }

    /** shows a fragment of this class over this one, for a result (startFragmentForResult) */
    public void showFragment(int reqCode, Class<? extends FragmentHost> fragmentClz, Bundle args) {
        startFragmentForResult(reqCode, fragmentClz, args);
    }

    /** a fragment that handles the back key itself returns true */
    protected boolean handleBackPressed() {
        return false;
    }

    /** a popup shows over its host, which stays in sight */
    protected boolean isPopupStyle() {
        return false;
    }

    /** finishes at once, without any closing animation */
    public void finishImmediately() {
        // Unlike finish(), this is not posted; the removal and the parent notifications follow the
        // same path as doFinish.
        doFinish();
    }
}
