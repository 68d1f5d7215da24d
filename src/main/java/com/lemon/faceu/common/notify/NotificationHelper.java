/*
 * Builds and posts the app's status-bar notifications for unread messages, content pushes,
 * screenshot alerts, friend events, send failures, forced logout and APK download progress, and
 * plays a throttled sound with vibration. Every post method first turns a string tag into a
 * notification id through the shared notifiedTags list, so posting the same tag again replaces the
 * existing notification instead of adding a new one. Download start, progress and finish calls for
 * one url share that url's id and the progressNotification field, and are meant to be called in
 * that order. The notification manager, sound pools and vibrator are fetched from the AppCore
 * context once, when the helper is constructed.
 */
package com.lemon.faceu.common.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.FileUriUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.ContactsReader;
import com.lemon.faceu.common.storage2.SessionFilter;
import com.lemon.faceu.common.storage2.ContactsInfo;
import com.lemon.faceu.common.storage2.FriendRegisterInfo;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.config.Resources2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationHelper {
    String TAG = "NotifyHelper";

    /**
     * Minimum gap in seconds between two alerts in playSoundAndVibrate; the check is a strict
     * greater-than, so a gap of exactly 5 is still skipped.
     */
    int soundInterval = 5;
    /**
     * Time in seconds of the last alert, from MiscUtil.getCurrentTimeSeconds; the starting value
     * of 0 lets the first call play whenever the clock reads more than 5.
     */
    int lastPlayTime = 0;

    /**
     * Picks the gray notification drawable on Lollipop and later, and the launcher mipmap on older
     * releases.
     */
    private int getSmallIconRes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Resources2.drawable.ic_notification_gray;
        }

        return Resources2.mipmap.ic_launcher;
    }

    /**
     * Resolved once, during construction, so AppCore must already hold a context when this helper
     * is created.
     */
    private NotificationManager notificationManager = (NotificationManager) AppCore.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Pool with room for one stream on the system audio stream; used by playSoundAndVibrate.
     */
    SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
    /**
     * SoundPool.load returns the sample id right away while decoding goes on in the background, so
     * an early play may make no sound.
     */
    int soundId = soundPool.load(AppCore.getInstance().getContext(), Resources2.raw.notification, 1);
    /**
     * Second one-stream pool, which holds the other notification sample loaded below.
     */
    SoundPool hoiSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
    int hoiSoundId = hoiSoundPool.load(AppCore.getInstance().getContext(), Resources2.raw.notification_hoi, 1);
    Vibrator vibrator = (Vibrator) AppCore.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);

    // the index of a tag in this list is used as its notification id
    private List<String> notifiedTags = new ArrayList<>();

    // 新消息通知
    public void postUnReadNotification(String uid, int msgType, PendingIntent pi) {
        // Linear scan for the uid's existing slot; for example, with tags ["u1", "update_effect"],
        // uid "u1" gets id 0 and a new uid "u2" is appended and gets id 2.
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (uid.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        // Customer-service ids skip the friend-store contact check and use fixed service texts.
        boolean bIsService = SessionFilter.isCustomerId(uid);

        // The tag is registered before the contact lookup, so the slot stays reserved even when
        // the method returns early below.
        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(uid);
        }

        ContactsInfo contact = AppCore.getInstance().getLoginInfo().getFriendStore().getContactByUid(uid);

        // Only ordinary users need a contact; without one nothing is posted, and only an error is
        // logged.
        if (!bIsService && null == contact) {
            Logger.e(TAG, "can't find contact who's uid is " + uid);
            return;
        }

        String showName;
        if (bIsService) {
            showName = "FaceU客服";
        } else {
            showName = contact.getDisplayName();

            // Message types 0, 1 and 700 append a text, picture or video label to the name; any
            // other type leaves the bare display name.
            if (msgType == 0) {
                showName += " 文字消息";
            } else if (msgType == 1) {
                showName += " 图片消息";
            } else if(msgType == 700) {
                showName += " 视频消息";
            }
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes());
        builder.setTicker(showName);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentTitle(showName);

        builder.setContentIntent(pi);
        int msgCount = 0;
        String contentStr = "";

        // The count comes from SessionFilter.getUnreadCount(), which is called without the uid;
        // for example, 3 unread and type 1 give "[3条] 图片消息", and an unknown type gives just
        // "[3条]".
        if (!bIsService) {
            msgCount = SessionFilter.getUnreadCount();
            String prefix = "[" + msgCount + "条]";
            if (msgType == 0) {
                contentStr = prefix + " 文字消息";
            } else if (msgType == 1) {
                contentStr = prefix + " 图片消息";
            } else if (msgType == 700) {
                contentStr = prefix + " 视频消息";
            } else {
                contentStr = prefix;
            }
        } else {
            contentStr = "";
            // These calls override the title and ticker already set from showName, so service
            // messages always show the fixed service text, with empty content and a logged count
            // of 0.
            builder.setContentTitle("你有一条客服消息，请查收。");
            builder.setTicker("你有一条客服消息，请查收。");
        }

        builder.setContentText(contentStr);
        // Reusing the uid's id replaces that user's earlier unread notification rather than
        // stacking a new one.
        notificationManager.notify(notifyId, builder.getNotification());
        Logger.logFormatted(TAG, "postUnReadNotification, uid:%s, showname:%s, unread:%d", uid, showName, msgCount);
    }


    // FaceU 更新推送
    public void postUpdateEffectNotification(String showMsg, PendingIntent pi) {
        // The fixed tag "update_effect" makes every update push share one slot, so only the latest
        // message stays visible.
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if ("update_effect".equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add("update_effect");
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(showMsg).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle("Faceu")
                .setContentText(showMsg).setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());
    }


    // faceu 自定义推送
    public void postDeepLinkNotification(String showMsg, PendingIntent pi) {
        // The fixed tag "deep_link" gives all custom pushes one shared slot, separate from the
        // update push slot.
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if ("deep_link".equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add("deep_link");
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(showMsg).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle("Faceu")
                .setContentText(showMsg).setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());
    }


    // 截屏通知
    public void postScreenShotNotification(String uid, PendingIntent pi) {

        // Suffixing the uid keeps screenshot alerts apart from the same user's unread-message
        // slot; for example, uid "abc" becomes tag "abc_ss".
        String notifyTag = uid + "_" + "ss";
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (notifyTag.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(notifyTag);
        }

        // The contact is looked up only after the id is reserved; an unknown uid logs an error and
        // posts nothing.
        ContactsInfo contact = AppCore.getInstance().getLoginInfo().getFriendStore().getContactByUid(uid);

        if (null == contact) {
            Logger.e(TAG, "can't find contact who's uid is " + uid);
            return;
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(contact.getDisplayName() + " 截屏！").setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(contact.getDisplayName())
                .setContentText("截屏").setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());

        Logger.logFormatted(TAG, "postScreenShotNotification, uid:%s, showname:%s ", uid, contact.getDisplayName());
    }


    // 聊天中截屏通知
    public void postChatScreenShotNotification(String uid, PendingIntent pi) {

        // The "css" suffix differs from "ss", so a user's screenshot alert and in-chat screenshot
        // alert can both be shown at once.
        String notifyTag = uid + "_" + "css";
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (notifyTag.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(notifyTag);
        }

        ContactsInfo contact = AppCore.getInstance().getLoginInfo().getFriendStore().getContactByUid(uid);

        if (null == contact) {
            Logger.e(TAG, "can't find contact who's uid is " + uid);
            return;
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(contact.getDisplayName() + " 聊天中截屏！").setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(contact.getDisplayName())
                .setContentText("聊天中截屏").setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());

        Logger.logFormatted(TAG, "postChatScreenShotNotification, uid:%s, showname:%s ", uid, contact.getDisplayName());
    }


    // 相互喜欢
    public void postMutualLikeNotification(String nickname, PendingIntent pi) {
        // Keyed by nickname rather than uid, so two users with the same nickname share one slot
        // and the later post replaces the earlier.
        String notifyTag = nickname + "_" + "stradd";
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (notifyTag.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(notifyTag);
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(nickname + " 与你互相喜欢").setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(nickname)
                .setContentText("与你互相喜欢").setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());

    }


    // 成为好友请求
    public void postApplyNotification(String nickname, PendingIntent pi) {
        // Friend requests are also keyed by nickname; a second request from the same nickname
        // replaces the first notification.
        String notifyTag = nickname + "_" + "apply";
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (notifyTag.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(notifyTag);
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(nickname + " 申请成为你的好友").setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(nickname)
                .setContentText("申请成为你的好友").setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());

        Logger.logFormatted(TAG, "postApplyNotification, nickname:%s ", nickname);
    }


    // 成为对方好友
    public void postAllowNotification(String nickname, PendingIntent pi) {
        // The "allow" suffix keeps an accepted-request notice apart from an "apply" notice for the
        // same nickname.
        String notifyTag = nickname + "_" + "allow";
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (notifyTag.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(notifyTag);
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(nickname + " 通过了你的好友请求").setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(nickname)
                .setContentText("通过了你的好友请求").setContentIntent(pi);
        notificationManager.notify(notifyId, builder.getNotification());

        Logger.logFormatted(TAG, "postAllowNotification, nickname:%s ", nickname);
    }

    // 发送失败
    public void postSendFailNotification(boolean bVideo, PendingIntent pendingIntent) {
        // All send failures share the "_sf" slot, so a later video or picture failure replaces the
        // earlier one.
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if ("_sf".equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add("_sf");
        }

        String showMsg;

        if (bVideo) {
            showMsg = "视频发送失败";
        } else {
            showMsg = "图片发送失败";
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker(showMsg).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle("失败")
                .setContentText(showMsg).setContentIntent(pendingIntent);
        notificationManager.notify(notifyId, builder.getNotification());

        Logger.i(TAG, "postSendFailNotification");
    }

    // 强制登出通知
    public void postForceLogoutNotification(PendingIntent pendingIntent) {
        // The single "_fl" slot means repeated forced-logout events show only one notification.
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if ("_fl".equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add("_fl");
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes()).setTicker("你的帐号已在其他设备登录").setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle("登出")
                .setContentText("你的帐号已在其他设备登录").setContentIntent(pendingIntent);
        notificationManager.notify(notifyId, builder.getNotification());

        Logger.i(TAG, "postForceLogoutNotification");
    }

    // 添加好友推送
    public void postNewFriendNotification(int newFriendCount, PendingIntent pendingIntent) {
        // The tag is built from the count, not from a user, so a repeat post with the same count
        // replaces the old one while a different count gets its own slot; for example, 3 gives
        // "3_add".
        String notifyTag = newFriendCount + "_" + "add";
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (notifyTag.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(notifyTag);
        }

        String showName;
        // The name shown is taken from the first entry of the new-friend list: the phone-contact
        // name stored for that phone number if there is one, otherwise the registered nickname.
        HashMap<String, String> nameMap = ContactsReader.loadPhoneContacts();

        List<FriendRegisterInfo> phoneList = AppCore.getInstance().getLoginInfo().getFriendRegisterStorage().getNewFriends();
        if (null != nameMap.get(phoneList.get(0).getPhone())) {
            showName = nameMap.get(phoneList.get(0).getPhone());
        } else {
            showName = phoneList.get(0).getNickName();
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes());
        // A count above 1 gives "<name>等<n>位好友加入"; a count of 1 or less gives "<name>新加入".
        if (newFriendCount > 1) {
            builder.setTicker(showName + "等" + newFriendCount + "位好友加入");
        } else {
            builder.setTicker(showName + "新加入");
        }

        // The title always carries the count, even when it is 1.
        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(newFriendCount + "位好友加入");

        if (newFriendCount > 1) {
            builder.setContentText(showName + "等" + newFriendCount + "位好友加入");
        } else {
            builder.setContentText(showName + "新加入");
        }


        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notifyId, builder.getNotification());
        Logger.logFormatted(TAG, "postNewFriendNotification, count:%d ", newFriendCount);
    }


    /**
     * Holds the last download notification built, shared by the start, progress and finish
     * methods.
     */
    Notification progressNotification = new Notification();

    /**
     * The url is the tag, so start, progress and finish for one download update a single
     * notification.
     */
    public void postDownloadStartNotification(String url, PendingIntent pendingIntent) {
        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (url.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(url);
        }

        progressNotification = new Notification();
        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setContentTitle("开始下载");
        builder.setSmallIcon(getSmallIconRes());
        builder.setTicker("开始下载");
        progressNotification = builder.getNotification();
        notificationManager.notify(notifyId, progressNotification);
    }

    /**
     * Each progress call builds a new notification and posts it under the url's id, replacing the
     * previous one.
     */
    public void postDownloadProgressNotification(String url, int percentProgress, PendingIntent pendingIntent) {
        if (null == progressNotification) {
            return;
        }

        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (url.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(url);
        }

        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes());
        builder.setContentTitle("FaceU: " + percentProgress + "%");
        // Determinate bar with a maximum of 100; for example, percentProgress 42 fills the bar to
        // 42 and puts "42%" in the title.
        builder.setProgress(100, percentProgress, false);
        progressNotification = builder.getNotification();

        notificationManager.notify(notifyId, progressNotification);
    }

    /**
     * Posts the final download state under the url's id, then either opens the installer or
     * deletes the file.
     */
    public void postDownloadFinishNotification(Activity activity, boolean bDownloadSuccess, String url, PendingIntent pendingIntent) {

        int notifyId = -1;
        for (int i = 0; i < notifiedTags.size(); i++) {
            if (url.equals(notifiedTags.get(i))) {
                notifyId = i;
                break;
            }
        }

        if (notifyId == -1) {
            notifyId = notifiedTags.size();
            notifiedTags.add(url);
        }
        Notification.Builder builder = new Notification.Builder(AppCore.getInstance().getContext());
        builder.setSmallIcon(getSmallIconRes());
        // Only the failure notification carries a content intent; a successful one has nothing to
        // open when tapped.
        if (bDownloadSuccess) {
            builder.setTicker("下载完成");
            builder.setContentTitle("Faceu下载完成");
        } else {
            builder.setTicker("下载失败");
            builder.setContentTitle("Faceu下载失败");
            builder.setContentIntent(pendingIntent);
        }

        progressNotification = builder.getNotification();
        notificationManager.notify(notifyId, progressNotification);


        // The public Downloads directory is used when it exists; otherwise the app's
        // StoragePaths.DOWNLOAD_DIR is used.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String downloadfilePath;


        // The file name is derived from the url alone, so the same url always maps to the same
        // "<hash>.apk" name.
        String finalFileName = String.format("%s.apk", IOUtil.toHashedName(url));

        if (file.exists()) {
            downloadfilePath = file.getAbsolutePath() + "/" + finalFileName;
        } else {
            downloadfilePath = StoragePaths.DOWNLOAD_DIR + "/" + finalFileName;
        }


        if (bDownloadSuccess) {

            //安装apk
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type sends the intent to the system installer; the uri
            // comes from FileUriUtil.getUriForFile.
            intent.setDataAndType(FileUriUtil.getUriForFile(new File(downloadfilePath)), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {
            // On failure the file at the derived path is deleted, so a later download of the same
            // url starts without it.
            FileHelper.deleteFile(new File(downloadfilePath));
        }

    }

    /**
     * Throttles alerts: with lastPlayTime 100, calls at 104 and 105 are skipped, and a call at 106
     * plays and sets lastPlayTime to 106.
     */
    public void playSoundAndVibrate() {
        int nowTime = MiscUtil.getCurrentTimeSeconds();

        if (nowTime - lastPlayTime > soundInterval) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            vibrator.vibrate(300);
            lastPlayTime = nowTime;
        }
    }

    /**
     * Static, so it fetches the manager itself; it cancels every notification the app has shown,
     * but notifiedTags is left as it is, so tag-to-id mappings carry over.
     */
    public static void clearAll() {
        ((NotificationManager) AppCore.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
