/*
 * Data bean for a posture config JSON response, bound by fastjson through the JSONField names. The
 * top level carries a config version, URL prefix, checked id and a category list, and each
 * category holds its own resource list, so the data nests as PostureResp, then CategoryListBean,
 * then ResourceListBean. The getters and setters are plain field accessors that the JSON binding
 * uses to read and fill each level.
 */
package com.draletro.beauty.posture;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PostureResp {
    /**
     * config_version : 1
     * url_prefix : 11
     * checked_id : 1
     * category_list : [{"category_id":1,"remark_name":"1","display_name":"1","resource_list":[{"resource_id":1,"remark_name":"1","icon":"1","icon_selected":"1","version":1,"feature_pack":"1"}]}]
     */

    @JSONField(name = "config_version")
    private int config_version;
    /**
     * Bound from url_prefix, and stays null when the key is absent from the response.
     */
    @JSONField(name = "url_prefix")
    private String url_prefix;
    /**
     * Bound from checked_id, and an absent key leaves the int default of 0.
     */
    @JSONField(name = "checked_id")
    private int checked_id;
    /**
     * Nested categories, which are null when the response has no category_list, so callers must
     * check before iterating.
     */
    @JSONField(name = "category_list")
    private List<CategoryListBean> category_list;

    public int getConfig_version() {
        return config_version;
    }

    public void setConfig_version(int config_version) {
        this.config_version = config_version;
    }

    public String getUrl_prefix() {
        return url_prefix;
    }

    public void setUrl_prefix(String url_prefix) {
        this.url_prefix = url_prefix;
    }

    public int getChecked_id() {
        return checked_id;
    }

    public void setChecked_id(int checked_id) {
        this.checked_id = checked_id;
    }

    public List<CategoryListBean> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<CategoryListBean> category_list) {
        this.category_list = category_list;
    }

    @Keep
    public static class CategoryListBean {
        /**
         * category_id : 1
         * remark_name : 1
         * display_name : 1
         * resource_list : [{"resource_id":1,"remark_name":"1","icon":"1","icon_selected":"1","version":1,"feature_pack":"1"}]
         */

        @JSONField(name = "category_id")
        private int category_id;
        /**
         * remark_name and display_name are bound as two separate strings for each category, and
         * both stay null when absent.
         */
        @JSONField(name = "remark_name")
        private String remark_name;
        @JSONField(name = "display_name")
        private String display_name;
        /**
         * Resources that belong to this category, which are null when resource_list is missing.
         */
        @JSONField(name = "resource_list")
        private List<ResourceListBean> resource_list;

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getRemark_name() {
            return remark_name;
        }

        public void setRemark_name(String remark_name) {
            this.remark_name = remark_name;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public List<ResourceListBean> getResource_list() {
            return resource_list;
        }

        public void setResource_list(List<ResourceListBean> resource_list) {
            this.resource_list = resource_list;
        }

        /**
         * One resource entry, which like its parent is static and kept so reflection-based binding
         * can reach it.
         */
        @Keep
        public static class ResourceListBean {
            /**
             * resource_id : 1
             * remark_name : 1
             * icon : 1
             * icon_selected : 1
             * version : 1
             * feature_pack : 1
             */

            @JSONField(name = "resource_id")
            private int resource_id;
            @JSONField(name = "remark_name")
            private String remark_name;
            @JSONField(name = "icon")
            private String icon;
            /**
             * icon_selected is a second icon string held alongside icon.
             */
            @JSONField(name = "icon_selected")
            private String icon_selected;
            /**
             * Resource version, which stays at 0 when the key is absent.
             */
            @JSONField(name = "version")
            private int version;
            /**
             * feature_pack is kept as a raw string and is not parsed further here.
             */
            @JSONField(name = "feature_pack")
            private String feature_pack;

            public int getResource_id() {
                return resource_id;
            }

            public void setResource_id(int resource_id) {
                this.resource_id = resource_id;
            }

            public String getRemark_name() {
                return remark_name;
            }

            public void setRemark_name(String remark_name) {
                this.remark_name = remark_name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getIcon_selected() {
                return icon_selected;
            }

            public void setIcon_selected(String icon_selected) {
                this.icon_selected = icon_selected;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }

            public String getFeature_pack() {
                return feature_pack;
            }

            public void setFeature_pack(String feature_pack) {
                this.feature_pack = feature_pack;
            }
        }
    }
}
