/*
 * Shows a round avatar image with a small gender badge, both sized from XML attributes. The
 * constructor inflates the layout and applies the avatarSize and tagSize attributes to the two
 * child views, falling back to 96 dp and 24 dp. setAvatar loads the picture through Glide and
 * picks the badge image from a gender code. setGenderTagVisible shows or removes the badge.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.common.io.MiscUtil;

public class CommonUserAvatarView extends RelativeLayout {
    RelativeLayout container;
    CircleImageView avatarImage;
    ImageView genderTag;
    Context mContext;

    public CommonUserAvatarView(Context context) {
        this(context, null);
    }

    public CommonUserAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonUserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_common_user_avatar, this);
        // Glide is later given this application context rather than the view's own context.
        mContext = context.getApplicationContext();
        container = (RelativeLayout) findViewById(UiResources.IdRes.rl_common_user_avatar);
        avatarImage = (CircleImageView) findViewById(UiResources.IdRes.iv_common_user_avatar);
        genderTag = (ImageView) findViewById(UiResources.IdRes.iv_common_user_avatar_gender_tag);

        // The TypedArray is recycled right after the two sizes are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, UiResources.StyleableRes.CommonUserAvatar, defStyleAttr, 0);
        int avatarSize = ta.getDimensionPixelSize(UiResources.StyleableRes.CommonUserAvatar_avatarSize, MiscUtil.dpToPxApp(96));
        int tagSize = ta.getDimensionPixelSize(UiResources.StyleableRes.CommonUserAvatar_tagSize, MiscUtil.dpToPxApp(24));
        ta.recycle();

        // The avatar is square, so the same size goes to both width and height; the tag below is
        // set the same way.
        RelativeLayout.LayoutParams avatarParams = (LayoutParams) avatarImage.getLayoutParams();
        avatarParams.width = avatarSize;
        avatarParams.height = avatarSize;
        avatarImage.setLayoutParams(avatarParams);

        RelativeLayout.LayoutParams tagParams = (LayoutParams) genderTag.getLayoutParams();
        tagParams.width = tagSize;
        tagParams.height = tagSize;
        genderTag.setLayoutParams(tagParams);

    }

    public void setAvatar(String avatarUrl, int gender) {
        // Stays 0 for any gender code other than the two handled, which leaves the badge image
        // unchanged.
        int genderResId = 0;

        // 1 is male, 2 is female
        if (gender == 1) {
            genderResId = UiResources.DrawableRes.ic_gender_tag_male;
        } else if (gender == 2) {
            genderResId = UiResources.DrawableRes.ic_gender_tag_female;
        }

        // Empty options, so Glide's defaults apply.
        RequestOptions requestOptions = new RequestOptions();
        Glide.with(mContext).load(avatarUrl).apply(requestOptions).into(avatarImage);

        if (genderResId != 0) {
            genderTag.setImageResource(genderResId);
        }
    }

    public void setGenderTagVisible(boolean visible) {
        // GONE also frees the badge's space in the layout.
        genderTag.setVisibility(visible ? VISIBLE : GONE);
    }
}
