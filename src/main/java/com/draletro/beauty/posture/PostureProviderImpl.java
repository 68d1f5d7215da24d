/*
 * Holds one shared set of posture data: a category list, a SparseArray of item lists keyed by
 * category id, a selected id, and a map of info objects keyed by type id. updateData compares
 * incoming data with what is stored and decides which observer callbacks to fire: onItemsLoaded
 * when categories first arrive or differ, onIndexSelected for a key whose items differ or include
 * an item flagged for update, and onCountChanged when the selected id changes. setData replaces
 * the same state without firing anything. The info map is filled by addPostureInfo or
 * updatePostureInfo, and updatePostureState and updatePostureDetails need an entry to exist
 * already.
 */
package com.draletro.beauty.posture;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostureProviderImpl implements PostureConfig {
    private static final String TAG = "PostureProviderImpl";

    /**
     * volatile makes other threads see a fully built instance once the double-checked lock in
     * getInstance has published it.
     */
    private volatile static PostureProviderImpl instance;

    private List<PostureCategory> postureTypeList;

    /**
     * Keys are category ids, as getItemsByCategory reads them; updateData also pairs entries by
     * position with the category list.
     */
    private SparseArray<List<PostureItem>> postureInfoSparseArray;

    /**
     * Stays -1 until setData or updateData supplies an id.
     */
    private int selectId = -1;
    private boolean hasInited;

    /**
     * 监听器列表（在更新素材时分发事件）
     */
    private List<WeakReference<PostureObserver>> updateListenerList = new ArrayList<>();
    // <素材类型ID，素材信息>
    private volatile Map<Integer, PostureInfoImpl> postureInfoMap = new HashMap<>();

    private PostureProviderImpl() {

    }

    public static PostureProviderImpl getInstance() {
        if (instance == null) {
            synchronized (PostureProviderImpl.class) {
                if (instance == null) {
                    instance = new PostureProviderImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Assigns all three fields without notifying; once a non-null category list is set, later
     * updateData calls take the comparing branch.
     */
    public void setData(List<PostureCategory> postureTypeList, SparseArray<List<PostureItem>> postureMap, int selectId) {
        this.postureTypeList = postureTypeList;
        this.postureInfoSparseArray = postureMap;
        this.selectId = selectId;
    }

    /**
     * 初始化或更新数据，并通知监听器
     */
    public void updateData(List<PostureCategory> postureTypeList, SparseArray<List<PostureItem>> postureMap, int selectId) {
        // First load adopts everything and fires only onItemsLoaded, so a selected id arriving
        // here gets no onCountChanged.
        if (this.postureTypeList == null) {
            this.postureTypeList = postureTypeList;
            this.postureInfoSparseArray = postureMap;
            this.selectId = selectId;
            notifyPostureTypes(postureTypeList);
        } else {
            // Compares category lists element by element with equals; for PostureTypeImpl that
            // equality ignores the feature id lists.
            boolean same = isSameList(this.postureTypeList, postureTypeList);
            boolean newSelectId = this.selectId != selectId;
            // Stored before any callback so observers calling getCheckedId already see the new
            // value.
            this.selectId = selectId;

            if (same) {
                // Replaced even when equal, so feature id lists that equality ignores are still
                // picked up.
                this.postureTypeList = postureTypeList;
                // Walks positions 0 to categories size minus one and pairs the i-th incoming entry
                // with the i-th stored entry by position, so both arrays need at least that many
                // entries.
                for (int i = 0, s = postureTypeList.size(); i < s; i++) {
                    same = isSameList(postureMap.valueAt(i), this.postureInfoSparseArray.valueAt(i));
                    // put overwrites the stored list for that key.
                    this.postureInfoSparseArray.put(postureMap.keyAt(i), postureMap.valueAt(i));
                    // 查找是否有需要更新的道具
                    for (PostureItem item : postureMap.valueAt(i)) {
                        // One item reporting isUpdate forces a notification even when the lists
                        // compare equal.
                        if (item instanceof UpdateState && ((UpdateState) item).isUpdate()) {
                            same = false;
                            break;
                        }
                    }
                    // Example: categories unchanged, key 3 has equal lists but one item returns
                    // isUpdate true, so observers get onIndexSelected(3).
                    if (!same) {
                        notifyPostureRemoved(postureMap.keyAt(i));
                    }
                }
            } else {
                // Changed categories replace both structures and fire one onItemsLoaded; the
                // per-key callbacks are skipped.
                this.postureTypeList = postureTypeList;
                this.postureInfoSparseArray = postureMap;
                notifyPostureTypes(postureTypeList);
            }

            // Fires after the category or item callbacks of this call.
            if (newSelectId) {
                notifySelectIdChanged(selectId);
            }
        }
    }

    /**
     * True only for equal sizes and pairwise equal elements; [a, b] against [a, c] returns false
     * at index 1, two empty lists return true, and a null element in list0 throws.
     */
    private <T> boolean isSameList(@NonNull List<T> list0, @NonNull List<T> list1) {
        if (list0.size() != list1.size()) {
            return false;
        }
        boolean same = true;
        for (int i = 0, s = list0.size(); i < s; i++) {
            same = list0.get(i).equals(list1.get(i));
            if (!same) {
                return same;
            }
        }
        return same;
    }

    @Override
    public List<PostureItem> getItems() {
        // Null before any data; otherwise all lists are joined in ascending key order, since
        // SparseArray keeps keys sorted.
        if (postureInfoSparseArray == null) {
            return null;
        }
        List<PostureItem> items = new ArrayList<>();
        for (int i = 0, size = postureInfoSparseArray.size(); i < size; i++) {
            items.addAll(postureInfoSparseArray.valueAt(i));
        }
        return items;
    }

    @Override
    public List<PostureCategory> getCategories() {
        return postureTypeList;
    }

    @Override
    public List<PostureItem> getItemsByCategory(int category) {
        if (postureInfoSparseArray == null) {
            return null;
        }
        // Null for a category key that has no entry.
        return postureInfoSparseArray.get(category);
    }

    @Override
    public int getCheckedId() {
        return selectId;
    }

    @Override
    public List<PostureCategory> getChildrenOf(PostureItem item) {
        // Null when there are no categories; otherwise a list, possibly empty, of the categories
        // whose feature ids contain the item's resource id, in category order.
        if (postureTypeList == null || postureTypeList.isEmpty()) {
            return null;
        }
        List<PostureCategory> postureCategories = new ArrayList<>(postureTypeList.size());
        int postureId = item.getResourceId();
        for (PostureCategory postureType : postureTypeList) {
            if (postureType.getFeatureIds().contains(postureId)) {
                if (postureCategories == null) {
                    postureCategories = new ArrayList<>(postureTypeList.size());
                }
                postureCategories.add(postureType);
            }
        }
        return postureCategories;
    }

    @Override
    public void addUpdateListener(PostureObserver callback) {
        // Duplicates are allowed, so a callback added twice is notified twice.
        updateListenerList.add(new WeakReference<>(callback));
    }

    @Override
    public void removeUpdateListener(PostureObserver callback) {
        // Matches by identity and removes only the first match.
        for (Iterator<WeakReference<PostureObserver>> it = updateListenerList.iterator(); it.hasNext(); ) {
            PostureObserver listener = it.next().get();
            if (callback == listener) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Each notify helper skips references already cleared but leaves them in the list; adding or
     * removing a listener from inside a callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    private void notifyPostureInfo(PostureInfoImpl postureInfo) {
        if (updateListenerList != null && !updateListenerList.isEmpty()) {
            for (WeakReference<PostureObserver> queueRef : updateListenerList) {
                PostureObserver queue = queueRef.get();
                if (queue != null) {
                    queue.onItemAdded(postureInfo);
                }
            }
        }
    }

    private void notifyPostureTypes(List<PostureCategory> categories) {
        if (updateListenerList != null && !updateListenerList.isEmpty()) {
            for (WeakReference<PostureObserver> queueRef : updateListenerList) {
                PostureObserver queue = queueRef.get();
                if (queue != null) {
                    queue.onItemsLoaded(categories);
                }
            }
        }
    }

    private void notifyPostureItemChanged(PostureItem postureItem) {
        if (updateListenerList != null && !updateListenerList.isEmpty()) {
            for (WeakReference<PostureObserver> queueRef : updateListenerList) {
                PostureObserver queue = queueRef.get();
                if (queue != null) {
                    queue.onItemRemoved(postureItem);
                }
            }
        }
    }

    private void notifyPostureRemoved(int postureTypeId) {
        if (updateListenerList != null && !updateListenerList.isEmpty()) {
            for (WeakReference<PostureObserver> queueRef : updateListenerList) {
                PostureObserver queue = queueRef.get();
                if (queue != null) {
                    queue.onIndexSelected(postureTypeId);
                }
            }
        }
    }

    private void notifySelectIdChanged(int selectId) {
        if (updateListenerList != null && !updateListenerList.isEmpty()) {
            for (WeakReference<PostureObserver> queueRef : updateListenerList) {
                PostureObserver queue = queueRef.get();
                if (queue != null) {
                    queue.onCountChanged(selectId);
                }
            }
        }
    }

    /**
     * Null when no info was added for this id.
     */
    public PostureInfoImpl getPostureInfo(int postureTypeId) {
        return postureInfoMap.get(postureTypeId);
    }

    /**
     * Replaces any earlier entry for the same id without notifying.
     */
    public PostureInfoImpl addPostureInfo(int postureTypeId, String displayName, @NonNull String fileSavePath,
                                                @NonNull String thumbnailUrl, @NonNull String postureUrl, int version) {
        PostureInfoImpl info = PostureInfoImpl.create(postureTypeId, displayName, fileSavePath, thumbnailUrl, postureUrl, version);
        postureInfoMap.put(postureTypeId, info);
        return info;
    }

    /**
     * 更新当前素材信息，不存在时新建并记录。
     */
    public PostureInfoImpl updatePostureInfo(int postureTypeId, String displayName, @NonNull String fileSavePath,
                                                                 @NonNull String thumbnailUrl, @NonNull String postureUrl, int version, int type) {
        // A missing entry is created with createForUpdate and marked dirty; an existing one is
        // compared field by field, null-safely.
        PostureInfoImpl postureInfo = postureInfoMap.get(postureTypeId);
        if (postureInfo == null) {
            postureInfo = PostureInfoImpl.createForUpdate(postureTypeId, displayName, fileSavePath, thumbnailUrl, postureUrl, version);
            postureInfo.setDirty(true);
            postureInfoMap.put(postureTypeId, postureInfo);
        } else {
            boolean isUpdate = false;
            // The path is compared with getStoragePath and written with setRemarkText.
            if (fileSavePath == null ? postureInfo.getStoragePath() != null : !fileSavePath.equals(postureInfo.getStoragePath())) {
                postureInfo.setRemarkText(fileSavePath);
                isUpdate = true;
            }

            if (thumbnailUrl == null ? postureInfo.getThumbnailUrl() != null : !thumbnailUrl.equals(postureInfo.getThumbnailUrl())) {
                postureInfo.setDetailUrl(thumbnailUrl);
                isUpdate = true;
            }

            if (postureUrl == null ? postureInfo.getUrl() != null : !postureUrl.equals(postureInfo.getUrl())) {
                postureInfo.setPackPath(postureUrl);
                // A changed package url also resets type to 0.
                postureInfo.setType(0);
                isUpdate = true;
            }

            if (version != postureInfo.getVersion()) {
                postureInfo.setVersion(version);
                isUpdate = true;
            }

            if (displayName == null ? postureInfo.getName() != null : !displayName.equals(postureInfo.getName())) {
                postureInfo.setName(displayName);
                isUpdate = true;
            }

            // Busy is true when any field differed and false otherwise; example: all values equal
            // except version 2 against stored 1 gives setVersion(2) and setBusy(true). No observer
            // is notified.
            postureInfo.setBusy(isUpdate);
        }
        return postureInfo;
    }

    /**
     * The entry must exist, or setType throws NullPointerException; observers then get
     * onItemAdded.
     */
    void updatePostureState(int postureTypeId, int state) {
        PostureInfoImpl posture = postureInfoMap.get(postureTypeId);
        posture.setType(state);
        notifyPostureInfo(posture);
    }

    /**
     * Same precondition as updatePostureState; all five values are written before the single
     * onItemAdded.
     */
    void updatePostureDetails(int postureTypeId, boolean enabled, String displayName, String featurePath, String iconUrl, String iconSelectedUrl) {
        PostureInfoImpl posture = postureInfoMap.get(postureTypeId);
        posture.setEnabled(enabled);
        posture.setDisplayName(displayName);
        posture.setFeaturePack(featurePath);
        posture.setIconUrl(iconUrl);
        posture.setIconSelectedUrl(iconSelectedUrl);
        notifyPostureInfo(posture);
    }

    /**
     * Each stored id absent from newPostureIds triggers onItemRemoved, but the entry stays in the
     * map.
     */
    public void removeMissingPostures(List<Integer> newPostureIds) {
        for (Map.Entry<Integer, PostureInfoImpl> entry : postureInfoMap.entrySet()) {
            if (!newPostureIds.contains(entry.getKey())) {
                notifyPostureItemChanged(entry.getValue());
            }
        }
    }

    /**
     * Empties only the info map; categories, items, selected id and listeners remain.
     */
    public void clear() {
        postureInfoMap.clear();
    }

    @Override
    public String toString() {
        return "PostureProviderImpl{" +
                "postureTypeList=" + postureTypeList +
                ", postureInfoSparseArray=" + postureInfoSparseArray +
                ", selectId=" + selectId +
                ", hasInited=" + hasInited +
                ", updateListenerList=" + updateListenerList +
                ", postureInfoMap=" + postureInfoMap +
                '}';
    }
}
