/*
 * Connects PostureProviderImpl with PostureDao. loadSnapshot rebuilds the provider from stored
 * data and then registers this object as an update listener. After that, each observer callback
 * forwards the provider change to one PostureStore write.
 */
package com.draletro.beauty.posture.dao;

import android.util.SparseArray;

import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureConfig;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureObserver;
import com.draletro.beauty.posture.PostureProviderImpl;

import java.util.List;

public class PostureRepository implements PostureObserver{

    private static volatile PostureRepository instance;

    private PostureRepository(){
        dao = PostureDao.getInstance();
    }

    public static PostureRepository getInstance(){
        if(instance==null){
            synchronized (PostureRepository.class){
                if(instance==null){
                    instance = new PostureRepository();
                }
            }
        }
        return instance;
    }

    private PostureStore dao;

    /**
     * Returns null when no categories are stored or when their item lists hold no items in total.
     * The listener is registered only on the empty-category path and on success. A null item list
     * is left out of mapInfo, while an empty one is kept but adds nothing to postureNum.
     */
    public PostureConfig loadSnapshot(){
        List<PostureCategory> types = dao.getPostureTypeList();
        if(types==null||types.isEmpty()){
            PostureProviderImpl.getInstance().addUpdateListener(this);
            return null;
        }
        SparseArray<List<PostureItem>> mapInfo=new SparseArray<>(types.size());
        int postureNum=0;
        for(PostureCategory type:types){
            int typeId=type.getType();
            List<PostureItem> list=dao.getPostureItemsByType(type);
            if(list!=null){
                postureNum+=list.size();
                mapInfo.put(typeId, list);
            }
        }
        if(postureNum==0){
            return null;
        }

        int selectId = dao.getSelectId();
        PostureProviderImpl.getInstance().setData(types,mapInfo,selectId);
        PostureProviderImpl.getInstance().addUpdateListener(this);
        return PostureProviderImpl.getInstance();
    }


    /**
     * Calls removePostureItem, which updates this item's stored row.
     */
    @Override
    public void onItemAdded(PostureItem posture) {
        dao.removePostureItem(posture);
    }

    @Override
    public void onItemsLoaded(List<PostureCategory> types) {
        dao.setPostureTypes(types);
    }

    /**
     * The selected index is passed as the type that replacePostureItems matches against category
     * types.
     */
    @Override
    public void onIndexSelected(int index) {
        List<PostureItem> list = PostureProviderImpl.getInstance().getItemsByCategory(index);
        dao.replacePostureItems(list,index);
    }

    @Override
    public void onCountChanged(int id) {
        dao.setSelectId(id);
    }

    /**
     * Calls addPostureItem, which deletes this item's stored row.
     */
    @Override
    public void onItemRemoved(PostureItem item) {
        dao.addPostureItem(item);
    }
}
