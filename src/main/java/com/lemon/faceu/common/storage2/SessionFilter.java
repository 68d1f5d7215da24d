/*
 * Groups helpers for the customer-service conversation, which is identified everywhere by the
 * fixed id 10002@user. They cover id checks on sessions, messages, contacts and raw strings, image
 * display for customer messages, and flags kept in the account's global key store. The static
 * helpers reach shared state through AppCore's login info. Customer images go from
 * showCustomerImage to the local original file through getCustomerBitmap and loadBitmap, then fall
 * back to loadCustomerImage, which fetches the image URL through ImageLoader; both paths share
 * AppCore's bitmap cache.
 */
package com.lemon.faceu.common.storage2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.CustomerMsgEvent;
import com.lemon.faceu.common.event.RedPointCheckEvent;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.config.Resources2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 会话客服过滤器
 */
public class SessionFilter {
    public static final String TAG = "aw";

    /**
     * Atomic, so a flag set on one thread is seen by another without locking; within this class
     * only isCancelled reads it.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void setCancelled(boolean cancel) {
        cancelled.set(cancel);
    }

    /**
     * Lazy holder: the instance is built when getInstance first touches this class, and JVM class
     * initialization runs that creation once, even across threads.
     */
    private static class InstanceHolder {
        final static SessionFilter instance = new SessionFilter();
    }

    public static SessionFilter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 判断是不是客服会话
     */
    public static boolean isCustomerConversation(SessionInfo sessionInfo){
        return sessionInfo != null && TextUtils.equals(sessionInfo.getTalkerId(), "10002@user" );
    }

    /**
     * 判断是不是客服消息
     */
    public static boolean isCustomerMessage(MsgInfo msgInfo){
        return msgInfo != null && TextUtils.equals(msgInfo.getTalkerId(),"10002@user" );
    }

    /**
     * 判断是否有本地原图
     * @param imgMsgInfo 消息体
     */
    public static boolean hasMediaPath(ImgMsgInfo imgMsgInfo)
    {
        // Only checks that an original path string is set; the file itself may not exist.
        if(imgMsgInfo == null || TextUtils.isEmpty(imgMsgInfo.getOriginalPath()))
        {
            return false;
        }

        return true;
    }

    /**
     * 判断联系人是不是客服账号
     */
    public static boolean isCustomerUser(ContactsInfo contactsInfo)
    {
        if(contactsInfo != null && TextUtils.equals(contactsInfo.getUid(), "10002@user"))
        {
            Logger.d(TAG, contactsInfo.getUid());
            return true;
        }

        return false;
    }

    /**
     * 指定用户的id是不是客服id
     */
    public static boolean isCustomerId(String userId)
    {
        if(TextUtils.isEmpty(userId))
        {
            return false;
        }
        else if(TextUtils.equals(userId, "10002@user"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Delegates to the apply storage of the current account's login info.
     */
    public static int getUnreadCount(){
        AccountStorage loginInfoStorage = AppCore.getInstance().getLoginInfo();
        ApplyStorage applyStorage = loginInfoStorage.getApStore();

        return applyStorage.getUnreadCount();
    }

    /**
     * Posts a CustomerMsgEvent through the event bus on the main looper, so subscribers handle it
     * on the UI thread rather than on the caller's thread.
     */
    public static void sendCustomerEvent()
    {
        Logger.d(TAG,"send customer event");
        CustomerMsgEvent customerMsgEvent = new CustomerMsgEvent();
        EventBus.getInstance().postOnLooper(customerMsgEvent, AppCore.getInstance().getContext().getMainLooper());
    }

    /**
     * Returns the bitmap for a local path from the shared cache, or decodes it from disk and
     * caches it under the path. Returns null for an empty path or a file that does not exist.
     * Timing and size are only logged.
     */
    private static Bitmap loadBitmap(String path){
        long timeBegin = System.currentTimeMillis();
        if(TextUtils.isEmpty(path)){
            return null;
        }

        Bitmap bmp = AppCore.getInstance().getBitmapCache().get(path);
        if(bmp == null){
            File file = new File(path);
            if(!file.exists()) {
                return null;
            }

            BitmapFactory.Options options = BitmapUtil.decodeBounds(path);
            // Passes a fifth of the image height as the sample-size argument: a 1000-pixel-tall
            // image gives 200, and an image under 5 pixels tall gives 0.
            int sample_size = options.outHeight / 5;
            bmp = BitmapUtil.decodeSampledBitmap(path, sample_size, true);
            AppCore.getInstance().getBitmapCache().put(path, bmp);
        }

        if(bmp != null){
            Logger.debugFormat(TAG, "bitmap size = %d", bmp.getByteCount() / 1024);
        }

        Logger.debugFormat(TAG, "expenditure time %d", System.currentTimeMillis() - timeBegin);
        return bmp;
    }

    /**
     * Resolves the message's ImgMsgInfo by its ext info id and returns the original path. It
     * returns an empty string rather than null when the message or the record is missing.
     */
    private static String getFilePath(MsgInfo msgInfo){
        if(msgInfo == null){
            return "";
        }
        long extId = msgInfo.getExtInfoId();
        ImgMsgInfo imgInfo = AppCore.getInstance().getLoginInfo().getVStore().getImgMsgInfo(extId);
        if(imgInfo == null){
            return "";
        }

        final String filePath = imgInfo.getOriginalPath();
        Logger.d(TAG,"FileOriginalPath:"+filePath);
        return filePath;
    }

    public static final Bitmap getCustomerBitmap(MsgInfo msgInfo){
        String filePath = getFilePath(msgInfo);
        if (!TextUtils.isEmpty(filePath)) {
            return loadBitmap(filePath);
        }
        else{
            return null;
        }
    }

    /**
     * Tries the local original first and falls back to the URL image only when no bitmap came
     * back, so a message whose file loads from disk never reaches ImageLoader.
     */
    public static void showCustomerImage(MsgInfo msgInfo, final ImageView imageView){
        Bitmap bitmap = getCustomerBitmap(msgInfo);
        if(bitmap == null){
            loadCustomerImage(msgInfo,imageView);
        }
        else{
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void loadCustomerImage(MsgInfo msgInfo, final ImageView imageView){
        if(msgInfo == null){
            return;
        }
        long extId = msgInfo.getExtInfoId();
        ImgMsgInfo imgInfo = AppCore.getInstance().getLoginInfo().getVStore().getImgMsgInfo(extId);
        if(imgInfo == null){
            return;
        }

        final String url = imgInfo.getImageUrl();
        // The URL is stored as the view's tag so the callback below can tell whether the view
        // still shows this message; a reused view tagged with another URL is left alone.
        imageView.setTag(url);
        Bitmap bmp = AppCore.getInstance().getBitmapCache().get(url);

        if(bmp == null){
            ImageLoader.getInstance().loadImageFromSource(url, AppContextProvider.getCommonCache(), new ImageLoadCallback.LoadListener() {
                @Override
                public void onImageLoaded(final String url, final Bitmap bitmap) {
                    Logger.debugFormat(TAG, "load customer image url = %s", url);
                    if(bitmap != null) {
                        Logger.debugFormat(TAG, "load customer image url = %s,bitmap = %d", url, bitmap.getByteCount() / 1024);
                    }

                    // The loader's callback thread is not assumed to be the UI thread, so the view
                    // update is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            String imageTag = (String) imageView.getTag();
                            // Applies the result only if the tag still matches; a null bitmap
                            // shows the im_customer_error_img_msg drawable instead.
                            if(TextUtils.equals(url, imageTag)) {
                                if(bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                                else{
                                    imageView.setImageDrawable(AppCore.getInstance()
                                            .getContext().getResources().getDrawable(Resources2.drawable.im_customer_error_img_msg));
                                }
                            }
                        }
                    });

                    AppCore.getInstance().getBitmapCache().put(url, bitmap);
                }
            });
        }
        else{
            imageView.setImageBitmap(bmp);
        }
    }

    /**
     * 判断客服是不是还没有添加
     */
    public static boolean isCustomerNotAdded()
    {
        // True when the friend store counts no rows for the customer id; any count of zero or
        // below means not added.
        ContactStorage contactsStorage = AppCore.getInstance().getLoginInfo().getFriendStore();
        long contactCount = contactsStorage.getContactCount("10002@user");
        if(contactCount <= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Resets both customer state keys to 0, then after 2500 ms posts a RedPointCheckEvent through
     * the event bus from the main looper.
     */
    public void scheduleCustomerEvent(){
        setCustomerState(0);

        // 延迟发送红点检查事件
        Handler handler = new Handler(AppCore.getInstance().getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RedPointCheckEvent redPointCheckEvent = new RedPointCheckEvent();
                EventBus.getInstance().post(redPointCheckEvent);
            }
        },2500);
    }

    /**
     * Writes the same status under global keys 20168 and 20167, so the two stay equal whenever
     * they are set through here.
     */
    public void setCustomerState(int status){
        KeyConfigStorageBase globalStorage = AppCore.getInstance().getLoginInfo().getGlobalStore();
        globalStorage.setInt(20168,status);
        globalStorage.setInt(20167,status);
    }

    /**
     * True only when key 20166 is not 1, the customer account has no friend-store row, and
     * talkerId equals the customer id. For example, key 20166 = 0 with no friend row and talkerId
     * 10002@user gives true.
     */
    public boolean shouldShowCustomerHint(String talkerId){
        AccountStorage loginInfoStorage = AppCore.getInstance().getLoginInfo();
        KeyConfigStorageBase globalStorage = loginInfoStorage.getGlobalStore();

        boolean deleted = (globalStorage.getInt(20166,0) == 1);

        return !deleted && isCustomerNotAdded() && isCustomerId(talkerId);
    }

    /**
     * Any nonzero value under key 20164 counts as enabled; the default read is 0.
     */
    public static boolean isCustomerEnabled(){
        AccountStorage loginInfoStorage = AppCore.getInstance().getLoginInfo();
        KeyConfigStorageBase globalStorage = loginInfoStorage.getGlobalStore();
        return globalStorage.getInt(20164,0) != 0;
    }

    public static boolean isCustomerCode(int code){
        return code == 5000;
    }
}
