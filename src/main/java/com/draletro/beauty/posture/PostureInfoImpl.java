/*
 * Holds one posture resource: its id, name, URLs and version are set at creation, while a download
 * status and the paths and validity flag are filled in later through setter methods. The static
 * factories build an item and start a download through PostureDownloader when the facade strategy
 * allows it, and createForUpdate also sets the forced-download flag. Path getters log an error
 * unless the status is 3, and copyInfo carries the paths over only in that state. Several setters
 * store into fields whose names differ from the method names, so callers must go by the field each
 * setter writes.
 */
package com.draletro.beauty.posture;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.Arrays;

/**
 * 姿态信息类
 */
public class PostureInfoImpl implements PostureItem, PostureSetter, UpdateState {
    private static final String TAG = "PostureInfo";
    private static final String NOT_DOWNLOADED_MESSAGE = "posture resource not download!";
    /**
     * Set through setBusy. While it is true, equals treats this item as unequal to every other
     * instance.
     */
    private boolean update;
    /**
     * Set by setDirty and returned by isBusy.
     */
    private boolean forceDownload;
    private boolean valid;
    private String thumbPath;
    private String posturePathWith34;
    private String posturePathWith916;
    private String posturePathWith11;

    /**
     * Passed to PostureDownloader together with the url.
     */
    private int resourceId;

    private String storagePath;
    private String thumbnailUrl;
    private String url;
    private int version;

    // 0: 未下载, 1: 下载中, 2: 下载失败, 3: 已就绪
    private int downloadStatus = 0;

    /**
     * downloadStatus above uses 0 not downloaded, 1 downloading, 2 failed, 3 ready; isSelected is
     * true only at 3.
     */
    private String name;

    @Override
    public PostureItem copy() {
        // Returns a new instance, not this one.
        return copyInfo();
    }

    /**
     *
     * @param resouceId 資源ID
     * @param name 名称
     * @param storagePath 本地path
     * @param thumbnailUrl  缩率图URL
     * @param url 下载URL
     */
    private PostureInfoImpl(int resouceId,String name, String storagePath, String thumbnailUrl, String url, int version) {
        this.resourceId = resouceId;
        this.name = name;
        this.storagePath = storagePath;
        this.thumbnailUrl = thumbnailUrl;
        this.url = url;
        this.version = version;
    }

    public static PostureInfoImpl create(int resouceId,String name, String storagePath, String thumbnailUrl, String url, int version){
        PostureInfoImpl postureInfo = new PostureInfoImpl(resouceId,name, storagePath, thumbnailUrl, url, version);
        // The download starts only when the facade strategy allows it; the default strategy always
        // says no.
        if(PostureFacade.getInstance().getStrategy().isAvailable()){
            // requestResource returns early on a null url, so an item created without one never
            // starts a download.
            postureInfo.requestResource();
        }

        return postureInfo;
    }

    public static PostureInfoImpl createForUpdate(int resouceId,String name, String storagePath, String thumbnailUrl, String url, int version){
        PostureInfoImpl postureInfo = new PostureInfoImpl(resouceId,name, storagePath, thumbnailUrl, url, version);
        // Marks the item for forced download; isBusy returns this flag.
        postureInfo.setDirty(true);
        if(PostureFacade.getInstance().getStrategy().isAvailable()){
            postureInfo.requestResource();
        }
        return postureInfo;
    }

    @Override
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String getStoragePath() {
        return storagePath;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public int getItemCount() {
        // Returns the download status (0..3), not a count.
        return downloadStatus;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        // checkReady only logs; before status 3 these getters still return whatever is set,
        // possibly null or false.
        checkReady();
        return this.valid;
    }

    /**
     * Only logs. It never throws and never changes state.
     */
    private void checkReady(){
        if(! isSelected()){
            Logger.e(TAG, "postureInfo not ready!");
        }
    }

    @Override
    public String getThumbPath() {
        checkReady();
        return this.thumbPath;
    }

    @Override
    public String getPosturePathWith34() {
        checkReady();
        return this.posturePathWith34;
    }

    @Override
    public String getPosturePathWith916() {
        checkReady();
        return this.posturePathWith916;
    }

    @Override
    public String getPosturePathWith11() {
        checkReady();
        return this.posturePathWith11;
    }

    @Override
    public void requestResource() {
        if(getUrl() == null){
            Logger.e(TAG, " requestResouce failure, url is null");
            return;
        }

        // States 1 and 3 skip; 0 and 2 start a new download, so a failed item retries on the next
        // request.
        if(downloadStatus == 3
                || downloadStatus == 1){
            // pass
        }else {
            // A new downloader is created on every request made while the status is 0 or 2. This
            // method does not set status 1 itself, so a second request before something calls
            // setType(1) starts another download.
            PostureDownloader.create(resourceId, getUrl()).start();
        }
    }

    @Override
    public boolean isSelected() {
        return downloadStatus == 3;
    }

    @Override
    public void setType(int downloadStatus) {
        // Stored without a range check.
        this.downloadStatus = downloadStatus;
    }

    @Override
    public void setEnabled(boolean valid) {
        // Writes the valid flag returned by isValid.
        this.valid = valid;
    }

    @Override
    public void setDisplayName(String thumbPath) {
        // Stores the value as thumbPath, which getThumbPath returns.
        this.thumbPath = thumbPath;
    }

    @Override
    public void setFeaturePack(String posturePathWith34) {
        // Stores the value as posturePathWith34.
        this.posturePathWith34 = posturePathWith34;
    }

    @Override
    public void setIconUrl(String posturePathWith916) {
        // Stores the value as posturePathWith916.
        this.posturePathWith916 = posturePathWith916;
    }

    @Override
    public void setIconSelectedUrl(String posturePathWith11) {
        // Stores the value as posturePathWith11.
        this.posturePathWith11 = posturePathWith11;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        PostureInfoImpl that = (PostureInfoImpl) o;

        // While the update flag is set, equals is false against any other instance, even one with
        // identical fields.
        if(update){
            // Only this object's flag is tested. If only the other object has it set, the fields
            // are still compared, so a.equals(b) and b.equals(a) can differ.
            return false;
        }

        if (resourceId != that.resourceId) return false;
        if (version != that.version) return false;
        if (valid != that.valid) return false;
        if (downloadStatus != that.downloadStatus) return false;
        if (!ObjectUtils.equals(storagePath, that.storagePath)) return false;
        if (!ObjectUtils.equals(thumbnailUrl, that.thumbnailUrl)) return false;
        if (!ObjectUtils.equals(url, that.url)) return false;
        if (!ObjectUtils.equals(name, that.name)) return false;
        if (!ObjectUtils.equals(thumbPath, that.thumbPath)) return false;
        if (!ObjectUtils.equals(posturePathWith34, that.posturePathWith34)) return false;
        if (!ObjectUtils.equals(posturePathWith916, that.posturePathWith916)) return false;
        return ObjectUtils.equals(posturePathWith11, that.posturePathWith11);
    }

    @Override
    public int hashCode() {
        // Name and the two flags are left out of the hash; every field hashed is also compared in
        // equals, so equal objects hash alike.
        return Arrays.hashCode( new Object[] {resourceId, storagePath, thumbnailUrl, url, version, valid,
                thumbPath, posturePathWith34, posturePathWith916, posturePathWith11, downloadStatus});
    }

    /**
     * Sets the update flag, read by isUpdate and equals; isBusy reads the forced-download flag
     * instead.
     */
    @Override
    public void setBusy(boolean busy) {
        this.update = busy;
    }

    @Override
    public boolean isUpdate() {
        return update;
    }

    @Override
    public boolean isBusy() {
        return forceDownload;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.forceDownload = dirty;
    };

    /**
     * The status is always copied; valid and the four paths only when the status is 3. The update
     * and forced-download flags are not copied.
     */
    public PostureItem copyInfo(){
        // Uses the private constructor directly, so unlike create, no download is requested for
        // the copy.
        PostureInfoImpl postureInfo = new PostureInfoImpl(this.resourceId, this.name,
                this.storagePath, this.thumbnailUrl, this.url, this.version);
        postureInfo.setType(this.downloadStatus);
        if(this.isSelected()){
            postureInfo.setEnabled(this.valid);
            postureInfo.setDisplayName(this.thumbPath);
            postureInfo.setFeaturePack(this.posturePathWith34);
            postureInfo.setIconUrl(this.posturePathWith916);
            postureInfo.setIconSelectedUrl(this.posturePathWith11);
        }

        return postureInfo;
    }

    @Override
    public void setRemarkText(String localPath) {
        // Stores the value as storagePath.
        this.storagePath = localPath;
    }

    @Override
    public void setDetailUrl(String thumbnailUrl) {
        // Stores the value as thumbnailUrl.
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void setPackPath(String url) {
        // Stores the value as url, which requestResource checks before downloading.
        this.url = url;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Shows only the id, the thumb path and the status.
        return "PostureInfo{"
                + "resourceId=" + resourceId
                + ", thumbPath='" + thumbPath + '\''
                + ", downloadStatus=" + downloadStatus
                + '}';
    }
}
