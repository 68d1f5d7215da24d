/*
 * Singleton that keeps parsed A/B config entities by class and tells listeners when they change.
 * Construction indexes each registered entity class by its AbEntityName name and parses any JSON
 * stored in preferences under that name into entityMap with fastjson. The nested response handler
 * reads data.clientABParam through the parser and reports data.clientABVid. For each parsed entity
 * it saves the entity's JSON in the cache, replaces the entity in entityMap, and fires the global
 * listeners before that class's listeners. Listeners are held through weak references and pruned
 * once collected.
 */
package com.draletro.beauty.abtest;

import android.support.annotation.NonNull;

import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ab配置管理器
 */
public class AbManager {

    /**
     * The response's data object holds this key, whose value goes to vidReporter, and PARAM_KEY,
     * whose object goes to the parser.
     */
    public static final String VID_KEY = "clientABVid";

    public static final String DATA_KEY = "data";

    public static final String PARAM_KEY = "clientABParam";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed manager.
     */
    private static volatile AbManager instance;

    /**
     * Current entity per entity class. It is filled from preferences at construction, replaced on
     * each response, and read by getEntity.
     */
    Map<Class<?>, Object> entityMap = new HashMap<>();

    private EventListener eventHandler;

    /**
     * Classes that initEntities registers at construction.
     */
    private List<Class<? extends AbEntity>> entityClasses = new ArrayList<>();

    /**
     * Maps each experiment name to its class; handed to the parser so it knows which response
     * fields to read.
     */
    Map<String, Class<? extends AbEntity>> entityClassMap = new HashMap<>();

    /**
     * Listeners per entity class, held weakly. A caller must keep its own strong reference, or the
     * listener may be collected and silently dropped.
     */
    private Map<Class<?>, List<WeakReference<AbChangeListener>>> listenerMap = new HashMap<>();

    private List<WeakReference<AbChangeListener>> globalListeners = new ArrayList<>();

    /**
     * Default collaborators: the cache persists entity JSON, the parser turns response params into
     * entities, and the reporter sends the vid.
     */
    AbValueCache cache = new AbValueCache();

    AbParser parser = new AbResponseParser();


    RefreshPolicy refreshPolicy = new RefreshPolicy();

    VidReporter vidReporter = new VidReportImpl();

    private AbManager() {
        // Runs in the constructor, so entities saved in preferences are available from the first
        // getInstance call.
        initEntities();
    }

    /**
     * 初始化解析Ab配置
     */
    private void initEntities() {
        for (Class<? extends AbEntity> classType : entityClasses) {
            AbEntityName abEntityName = classType.getAnnotation(AbEntityName.class);
            // A class without the annotation throws IllegalArgumentException, which aborts
            // construction of the singleton.
            if (abEntityName == null) {
                throw new IllegalArgumentException("IAbEntity must have AbLabEntitySymbol!");
            }

            String libName = abEntityName.name();

            if (libName == null) {
                throw new IllegalArgumentException("AbLabEntitySymbol abLibName can't be null");
            }

            // The class is indexed even when nothing is stored, so a later response can still fill
            // it.
            entityClassMap.put(libName, classType);

            // Reads the JSON string kept in preferences under this experiment name. A missing or
            // empty value leaves the class out of entityMap, and getEntity then returns null.
            String value = AbValueCache.lookupSymbol(libName);

            if (AbStore.isNotEmpty(value)) {
                AbEntity entity = AbStore.parseEntity(classType, value);
                if (entity != null) {
                    entityMap.put(classType, entity);
                }
            }

            AbLog.debug(" abEntityMap : " + entityMap);
        }
    }

    /**
     * Get Ab配置管理器单例
     */
    public static AbManager getInstance() {
        // The unlocked check skips locking once the instance exists; the check inside the lock
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AbManager.class) {
                if (instance == null) {
                    instance = new AbManager();
                }
            }
        }
        return instance;
    }

    /**
     * 手动刷新接口
     */
    public void refresh() {
        fetchAbTests(false);
    }

    public void fetchAbTests(boolean forceRefresh) {

    }

    /**
     * 通过ab配置class获取ab数据配置
     *
     * @param classType Ab配置class
     * @param <T>       Ab数据配置模型
     * @return Ab数据配置
     */
    public <T> T getEntity(Class<T> classType) {

        // Returns null when no entity is held for the class, because casting null yields null.
        return classType.cast(entityMap.get(classType));
    }

    /**
     * add global changed listener, when any Ab data changed, this listener will be called.
     *
     * @param listener AB测试值改变监听
     */
    public void addGlobalListener(@NonNull AbChangeListener listener) {
        // Only a weak reference is kept; see listenerMap for what this requires of callers.
        globalListeners.add(new WeakReference<>(listener));
    }

    final void notifyListeners(Class<? extends AbEntity> classType) {
        // Global listeners fire first, then those registered for the changed class.
        notifyListenerList(globalListeners);

        List<WeakReference<AbChangeListener>> refs = listenerMap.get(classType);
        if (refs != null) {
            notifyListenerList(refs);
        }
    }

    private void notifyListenerList(List<WeakReference<AbChangeListener>> refs) {
        Iterator<WeakReference<AbChangeListener>> iterator = refs.iterator();
        while (iterator.hasNext()) {
            WeakReference<AbChangeListener> ref = iterator.next();
            AbChangeListener abListener = ref.get();
            if (abListener != null) {
                abListener.onAbChanged();
            } else {
                // Cleared references are removed through the iterator, which avoids
                // ConcurrentModificationException while walking the list.
                iterator.remove();
            }
        }
    }

    /**
     * remove global listener by listener
     *
     * @param listener AB测试值改变监听
     */
    public void removeGlobalListener(@NonNull AbChangeListener listener) {
        // Removes only the first entry equal to the listener; cleared references are passed over,
        // not pruned here.
        Iterator<WeakReference<AbChangeListener>> iterator = globalListeners.iterator();

        while (iterator.hasNext()) {
            AbChangeListener abListener = iterator.next().get();
            if (abListener != null) {
                if (abListener.equals(listener)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * add listener to Ab data class, when there is listener, the listener will be called
     *
     * @param classType AB配置class
     * @param listener  AB测试值改变监听
     */
    public void addListener(Class<? extends AbEntity> classType,
                            @NonNull AbChangeListener listener) {
        List<WeakReference<AbChangeListener>> refs = listenerMap.get(classType);
        if (refs == null) {
            // The list is created on the first registration for a class.
            refs = new ArrayList<>();
            listenerMap.put(classType, refs);
        }
        refs.add(new WeakReference<>(listener));
    }

    /**
     * remove listener of Ab data class
     *
     * @param classType AB配置class
     * @param listener  AB测试值改变监听
     */
    public void removeListener(Class<? extends AbEntity> classType,
                               @NonNull AbChangeListener listener) {
        List<WeakReference<AbChangeListener>> refs = listenerMap.get(classType);

        if (refs == null) {
            return;
        }

        Iterator<WeakReference<AbChangeListener>> iterator = refs.iterator();
        while (iterator.hasNext()) {
            WeakReference<AbChangeListener> ref = iterator.next();
            AbChangeListener abListener = ref.get();
            if (abListener != null) {
                if (abListener.equals(listener)) {
                    iterator.remove();
                    // Stops at the first match, so a listener added twice stays registered once.
                    break;
                }
            }
        }
    }

    /**
     * On each event, forces a fetch when the refresh policy reports a non-empty device id.
     */
    private static class DeviceIdListener extends EventListener {
        final AbManager manager;


        DeviceIdListener(AbManager manager) {
            this.manager = manager;
        }

        @Override
        public boolean onEvent(EventData eventData) {
            if (manager.refreshPolicy.hasDeviceId()) {
                manager.fetchAbTests(true);
            }
            return false;
        }
    }

    /**
     * Callback for AbRequest that applies a server response to the manager's cache, entity map and
     * listeners.
     */
    private static class AbResponseHandler implements AbRequest.ResponseCallback {

        final AbManager manager;

        AbResponseHandler(AbManager manager) {
            this.manager = manager;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {

            // Saved before parsing, so a response that then fails to parse still resets the hour
            // counted by RefreshPolicy.isRefreshDue.
            AbStore.saveRequestTime();

            AbLog.debug("onResponse -- jsonObject : "
                    + jsonObject);

            List<AbEntity> entities = null;
            try {
                // A missing key throws JSONException, and a field of the wrong type throws
                // ClassCastException, caught below. Either way the method returns before any
                // entity is stored.
                JSONObject data = (JSONObject) jsonObject.get(AbManager.DATA_KEY);

                JSONObject param = (JSONObject) data.get(AbManager.PARAM_KEY);

                entities = manager.parser.parseEntities(param, manager.entityClassMap);

                // Read after the params are parsed. If this key is missing, the catch returns and
                // the parsed entities are discarded as well.
                String vid = (String) data.get(AbManager.VID_KEY);
                if (vid != null) {
                    manager.vidReporter.reportVid(vid);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            // A null or empty list changes nothing and skips the closing log.
            if (entities != null && !entities.isEmpty()) {
                for (AbEntity entity : entities) {
                    // Serialised with fastjson, so initEntities can parse the same string back
                    // into the class on the next start.
                    String entityStr = com.alibaba.fastjson.JSONObject.toJSONString(entity);
                    manager.cache.saveValue(entity.getKey(), entityStr);
                    // Keyed by runtime class, which matches getEntity's lookup because
                    // AbStore.parseEntity builds the registered class itself.
                    manager.entityMap.put(entity.getClass(), entity);

                    // Listeners are notified once per entity. A response carrying two entities
                    // calls each global listener twice.
                    manager.notifyListeners(entity.getClass());
                }
            } else {
                return;
            }

            AbLog.debug("onResponse -- abEntityMap : "
                    + manager.entityMap);
        }
    }
}
