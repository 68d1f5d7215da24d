/*
 * Fetches the posture configuration from a server and loads it into the shared provider. load
 * posts the device language, the location and the last stored config version. On success, the data
 * object is parsed into categories, and each category's resources become posture items through the
 * provider singleton. Postures no longer listed are then removed, and the new config version is
 * saved before the callback receives the provider. resourceIds is instance state, cleared and
 * refilled on each parsed response.
 */
package com.draletro.beauty.posture.request;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureInfoImpl;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureProviderImpl;
import com.draletro.beauty.posture.PostureResp;
import com.draletro.beauty.posture.PostureTypeImpl;
import com.draletro.beauty.posture.PostureVersionStore;
import com.draletro.beauty.posture.VersionStore;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.http.HttpScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetPostureRequest extends PostureRequestBase {
    private static final String TAG = "NetPostureRequest";
    public static final String LAN_KEY = "lan";
    public static final String LOC_KEY = "loc";
    public static final String CONFIG_VERSION_KEY = "config_version";
    public static final String MSG_TRANSFER_FAILURE = "request posture success but transfer json failure!";
    /**
     * Used when the response's url_prefix is null or empty; every icon, selected icon and feature
     * pack name is appended to the chosen prefix.
     */
    public static final String DEFAULT_URL_PREFIX = "http://res.example/lens/";
    /**
     * Supplies the config version sent with each request, and is given the version from each
     * parsed response.
     */
    private VersionStore postureConfig = PostureVersionStore.getInstance();
    private String url;
    /**
     * 保存每一个有效的资源，用于最后删除无效的缓存
     */
    private List<Integer> resourceIds = new ArrayList<>();


    public NetPostureRequest(String url) {
        this.url = url;
    }

    @Override
    public void load(final PostureCallback listener) {
        // Stores the callback in the base class; the HTTP callback below reports through the
        // listener parameter directly.
        super.load(listener);
        // The request body has three keys: lan, loc and config_version, the last being whatever
        // version the previous parsed response stored.
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put(LAN_KEY, DeviceInfo.getLanguage());
        postData.put(LOC_KEY, AppCore.getInstance().getLocation());
        postData.put(CONFIG_VERSION_KEY, postureConfig.getVersion());
        HttpScene httpScene = new HttpScene(url, postData, null);
        AppCore.getInstance().getSceneManager().submit(httpScene, new HttpScene.Callback() {
            @Override
            public void onSuccess(HttpScene scene, JSONObject jsonObject) {
                //请求成功，解析数据
                JSONObject result = null;
                try {
                    // A response without a data object counts as failure code 0, and the provider
                    // is left unchanged.
                    result = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d(TAG, MSG_TRANSFER_FAILURE);
                    listener.onFailure(0);
                    return;
                }
                PostureResp postureResp = JSON.parseObject(result.toString(), PostureResp.class);
                List<PostureResp.CategoryListBean> categoryListBeanList = postureResp.getCategory_list();
                // When category_list is missing, only a log line is written: the provider and the
                // stored version stay untouched, and neither callback method is called.
                if (null != categoryListBeanList) {
                    // Cleared here and then filled by buildResource as each kept category is
                    // built. After the loop it holds the resource ids of this response's non-empty
                    // categories.
                    resourceIds.clear();
                    // 类目缓存
                    List<PostureCategory> typeList = new ArrayList<>(categoryListBeanList.size());
                    // 所有动画列表缓存
                    SparseArray<List<PostureItem>> postures = new SparseArray<>(categoryListBeanList.size());
                    List<Integer> postureIds;
                    for (PostureResp.CategoryListBean categoryListBean : categoryListBeanList) {
                        postureIds = extractResourceIds(categoryListBean.getResource_list());
                        // Categories with a null or empty resource_list are skipped entirely: no
                        // category entry, no items, and their ids are not kept. For example,
                        // category 5 with resources [11, 12] and category 6 with [] give one
                        // category and resourceIds [11, 12].
                        if (postureIds == null) {
                            continue;
                        }
                        PostureCategory type = new PostureTypeImpl(categoryListBean.getCategory_id(), categoryListBean.getDisplay_name(), categoryListBean.getRemark_name(), extractResourceIds(categoryListBean.getResource_list()));
                        typeList.add(type);
                        // The prefix is read inside the loop but comes from the response level, so
                        // every category uses the same one.
                        String urlPath = postureResp.getUrl_prefix();
                        if (urlPath == null || urlPath.isEmpty()) {
                            urlPath = DEFAULT_URL_PREFIX;
                        }
                        // Items are keyed by category id, so a repeated id replaces the earlier
                        // list in the SparseArray while both categories stay in typeList.
                        postures.put(categoryListBean.getCategory_id(), buildResources(categoryListBean.getResource_list(), categoryListBean.getCategory_id(), urlPath));
                    }
                    // The provider gets the new data first, postures missing from resourceIds are
                    // removed next, and the version is stored last, so the callback receives the
                    // updated provider.
                    PostureProviderImpl.getInstance().updateData(typeList, postures, postureResp.getChecked_id());

                    // 删除无效的缓存数据
                    PostureProviderImpl.getInstance().removeMissingPostures(resourceIds);

                    //存储返回的版本号
                    postureConfig.setVersion(postureResp.getConfig_version());

                    listener.onSuccess(PostureProviderImpl.getInstance());
                } else {
                    Logger.i(TAG, "categoryListBeanList is null");
                }
            }

            @Override
            public void onFailure(HttpScene scene, JSONObject jsonObject) {
                //请求错误
                Logger.i(TAG, "posture onSceneFailed : scene.reason : " + scene.getError());
                listener.onFailure(0);
            }

        });
    }


    private List<Integer> extractResourceIds(List<PostureResp.CategoryListBean.ResourceListBean> resourceListBeans) {
        // Returns null rather than an empty list, so the caller can tell which categories to skip.
        if (null == resourceListBeans || resourceListBeans.isEmpty()) {
            return null;
        }
        List<Integer> result = new ArrayList<>(resourceListBeans.size());
        for (PostureResp.CategoryListBean.ResourceListBean bean : resourceListBeans) {
            result.add(bean.getResource_id());
        }

        return result;
    }

    private List<PostureItem> buildResources(List<PostureResp.CategoryListBean.ResourceListBean> resourceListBeans, int categoryId,
                                             String urlPrefix) {
        // Keeps the response order; this is only reached for non-empty lists, because the caller
        // checks extractResourceIds first.
        List<PostureItem> result = new ArrayList<>(resourceListBeans.size());
        for (PostureResp.CategoryListBean.ResourceListBean bean : resourceListBeans) {
            result.add(buildResource(bean, categoryId, urlPrefix));
        }

        return result;
    }

    private PostureInfoImpl buildResource(PostureResp.CategoryListBean.ResourceListBean bean, int
            categoryId, String urlPrefix) {
        // URLs are plain concatenation with no separator added: prefix "p/" and icon "a.png" give
        // "p/a.png". The provider's updatePostureInfo supplies the item for this resource id.
        PostureInfoImpl result = PostureProviderImpl.getInstance()
                .updatePostureInfo(bean.getResource_id(), bean.getRemark_name(), urlPrefix + bean.getIcon(),
                        urlPrefix + bean.getIcon_selected(), urlPrefix + bean.getFeature_pack()
                        , bean.getVersion(), categoryId);
        // Recording the id here is what keeps this posture from being removed by
        // removeMissingPostures.
        resourceIds.add(bean.getResource_id());

        return result;
    }
}
