/*
 * Static helpers that open a user's home page or an avatar preview through implicit intent
 * actions, and report home page entries to a stats channel. Both home page openers choose the
 * own-page action when uid matches the logged-in uid and the other-user action with a uid extra
 * otherwise, add NEW_TASK for a non-Activity context, start the page, and then call
 * reportEnterPage with the entry source.
 */
package com.draletro.beauty.basisplatform.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;

public class PersonalPageNavigator {

    public interface PageEntrySource {
        public static final String followers = "fans";
        public static final String sns = "sns";
        public static final String chatIcon = "chat_icon";
        public static final String other = "other";
        public static final String addressBook = "address_book";
        public static final String setting = "setting";
        public static final String newFans = "new_fans";
        public static final String h5 = "h5";
        public static final String search = "search";
        public static final String fastChat = "fast_chat";
        public static final String follow = "follow";
        public static final String chatSetting = "chat_setting";
        public static final String msgBoxSys = "msg_box_sys";
        public static final String sharePage = "share_page";
    }

    public static void openHomePage(Context context, String uid, String enterFrom) {
        // A null uid compares unequal here and takes the other-user branch.
        boolean openSelf = AppCore.getInstance().getLoginInfo().getUid().equals(uid);

        Intent intent = new Intent();

        if (openSelf) {
            intent.setAction("com.lemon.faceu.MyHomePageActivity");
        } else {
            intent.setAction("com.lemon.faceu.OtherHomePageActivity");
            intent.putExtra("uid", uid);
        }
        // The entry extra is fixed to "h5" whatever enterFrom is; enterFrom only reaches the
        // report.
        intent.putExtra("entry", "h5");
        intent.addCategory("android.intent.category.DEFAULT");

        // Starting an activity from a context that is not an Activity needs NEW_TASK, or the
        // platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // Reported only after startActivity returns, so an exception thrown by the start skips the
        // report.
        reportEnterPage(uid, enterFrom);
    }

    public static void openHomePageWithDetails(Context context, String uid, String enterFrom,
                                               String icon, String name, int sex,
                                               String faceuId, int followStatus) {
        boolean openSelf = AppCore.getInstance().getLoginInfo().getUid().equals(uid);

        Intent intent = new Intent();

        if (openSelf) {
            intent.setAction("com.lemon.faceu.MyHomePageActivity");
        } else {
            intent.setAction("com.lemon.faceu.OtherHomePageActivity");
            intent.putExtra("uid", uid);
        }

        // Profile details ride along so the target page can show them, but unlike openHomePage no
        // entry extra is set here.
        intent.putExtra("figure", icon);
        intent.putExtra("nickname", name);
        intent.putExtra("sex", sex);
        intent.putExtra("faceuId", faceuId);
        intent.putExtra("follow_tag", followStatus);
        intent.addCategory("android.intent.category.DEFAULT");

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        reportEnterPage(uid, enterFrom);
    }

    public static void openAvatarPreview(Context context, String avatarUrl, View avatarView) {
        Intent intent = new Intent();
        intent.setAction("com.lemon.faceu.AvatarPreviewActivity");
        intent.putExtra("pic_url", avatarUrl);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The preview scales up from a zero-size rectangle at the view's centre: a 120x80 view
        // starts it at (60, 40); a view that has not been laid out has width and height 0, so it
        // starts from its top-left corner.
        ActivityCompat.startActivity(context, intent,
                ActivityOptionsCompat.makeScaleUpAnimation(avatarView, avatarView.getWidth() / 2,
                        avatarView.getHeight() / 2, 0, 0).toBundle());
    }

    /**
     * Sends an enter_personal_page event with the uid and entry source on a single report channel.
     */
    public static void reportEnterPage(String uid, String enterFrom) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("enter_from", enterFrom);
        StatsReporter.reportHashMap("enter_personal_page", map, new ReportChannel[]{
                ReportChannel.TOUTIAO
        });
    }

}
