package com.draletro.beauty.webjs.share;

/**
 * 分享信息
 */
public class ShareInfo {
    /**
     * 分享类型
     * {@link com.draletro.beauty.webjs.task.WebJsTask#TYPE_DEFAULT}
     * {@link com.draletro.beauty.webjs.task.WebJsTask#TYPE_DEEP_LINK}
     */
    public int shareType;

    /**
     * 图片文件名
     */
    public String fileName;

    /**
     * 页面地址
     */
    public String pageUrl;

    /**
     * 微博话题
     */
    public String topic;

    /**
     * 分享的标题
     */
    public String title;

    /**
     * 分享的描述
     */
    public String description;

    /**
     * 分享的封面
     */
    public String coverUrl;

    /**
     * 是否启用了加密
     */
    public boolean encodeEnabled;

    /**
     * 图片地址(已下载)
     */
    public String imagePath;
}
