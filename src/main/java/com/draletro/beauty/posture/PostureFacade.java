/*
 * Provides the app-wide posture entry point: a lazily built singleton whose constructor resets the
 * stored posture version whenever its version code changes, plus a lazily built request chain,
 * observer registration through PostureProviderImpl and an availability strategy.
 */
package com.draletro.beauty.posture;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.posture.dao.PostureDao;
import com.draletro.beauty.posture.request.NetPostureRequest;
import com.draletro.beauty.posture.request.PostureDaoRequest;
import com.draletro.beauty.posture.request.PostureListener;
import com.draletro.beauty.posture.request.PostureRequestBase;

/**
 * 姿态管理类
 */
public class PostureFacade {
    private static final String TAG = "PostureFacade";
    public static final int DEFAULT_VERSION = 0;

    private volatile static PostureFacade instance;

    private volatile PostureListener cachedManager;
    private Availability strategy;

    private PostureFacade() {
        // 81: 上次记录的姿态版本号
        int last = AppCore.getInstance().getConfigStoreImpl().getInt(81, DEFAULT_VERSION);

        // On first run the stored value defaults to 0, so 0 != 1 triggers forceUpdate and stores
        // 1; later runs skip it until this number changes.
        int current = 1;
        Logger.d(TAG, " PostureFacade -- lastVersionCode : " + last + " BuildConfig.VERSION_CODE : " + current);

        if(last != current){
            forceUpdate();
            AppCore.getInstance().getConfigStoreImpl().setInt(81, current);
        }
    }

    /**
     * Double-checked locking on the class; instance is volatile so the fully built object is
     * published.
     */
    public static PostureFacade getInstance() {
        if (instance == null) {
            synchronized (PostureFacade.class) {
                if (instance == null) {
                    instance = new PostureFacade();
                }
            }
        }
        return instance;
    }

    public PostureListener getManager() {
        return getOrCreateManager();
    }

    /**
     * Returns a new EmptyPostureListener on every call, separate from the cached chain.
     */
    public PostureListener createManager() {
        return new EmptyPostureListener();
    }

    /**
     * Built once under the class lock: the DAO request is the head and the network request its
     * next link, so callers reach the DAO request first.
     */
    private PostureListener getOrCreateManager() {
        if (cachedManager == null) {
            synchronized (PostureFacade.class) {
                if (cachedManager == null) {
                    NetPostureRequest net = new NetPostureRequest(ApiUrls.postureUrl);
                    PostureRequestBase postureRequestBase = new PostureDaoRequest();
                    postureRequestBase.setNext(net);
                    cachedManager = postureRequestBase;
                }
            }
        }

        return cachedManager;
    }

    public void addListener(PostureObserver listener) {
        PostureProviderImpl.getInstance().addUpdateListener(listener);
    }

    /**
     * Runs from the constructor, before instance is assigned, so it must not call getInstance.
     */
    public void forceUpdate() {
        Logger.d(TAG, " forceUpdate ");
        PostureVersionStore.getInstance().setVersion(DEFAULT_VERSION);
    }

    public void release() {
        PostureDao.getInstance().onDestroy();
    }

    /**
     * With no strategy set, resources are never requested automatically by PostureInfoImpl.create.
     */
    public Availability getStrategy() {
        // Falls back to the shared always-false strategy when none was set or it was set to null.
        if(strategy != null){
            return strategy;
        }
        return PostureStatusFactory.getAlwaysFalseStrategy();
    }

    public void setStrategy(Availability strategy) {
        this.strategy = strategy;
    }
}
