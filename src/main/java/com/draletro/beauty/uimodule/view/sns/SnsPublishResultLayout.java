/*
 * A compound view that shows the outcome of a publish. The constructor inflates the layout and
 * looks up its images and title, and setPublishResult fills in the title text from the success
 * flag and the content image when a bitmap is given.
 */
package com.draletro.beauty.uimodule.view.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

public class SnsPublishResultLayout extends RelativeLayout{

    Context mContext;
    ImageView tagImage;
    TextView titleText;
    ImageView contentImage;

    public SnsPublishResultLayout(Context context) {
        this(context, null);
    }

    public SnsPublishResultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnsPublishResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_sns_publish_result, SnsPublishResultLayout.this);
        // The context is kept so setPublishResult can resolve its string resources later.
        mContext = context;

        tagImage = findViewById(UiResources.IdRes.iv_sns_publish_result_tag);
        titleText = findViewById(UiResources.IdRes.tv_sns_publish_result);
        contentImage = findViewById(UiResources.IdRes.iv_sns_publish_result_content);
    }

    public void setPublishResult(boolean success, Bitmap bitmap) {
        // A null bitmap leaves whatever image was shown before in place.
        if (bitmap != null) {
            contentImage.setImageBitmap(bitmap);
        }

        // The title depends only on the flag: str_sns_publish_success for a success and
        // str_sns_publish_failed otherwise.
        String title = success ? mContext.getString(UiResources.StringRes.str_sns_publish_success) : mContext.getString(UiResources.StringRes.str_sns_publish_failed);
        titleText.setText(title);
    }
}
