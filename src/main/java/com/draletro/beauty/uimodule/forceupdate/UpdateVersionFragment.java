/*
 * Shows an update screen that cannot be cancelled, built from its arguments: a picture fetched
 * asynchronously from a URL, an OK button that opens a download link, and an optional cancel
 * label. The image loader reports back through bitmapCallback, which moves to the main thread
 * before setBitmap shows either the picture or a failure message. Pressing OK or cancel finishes
 * the fragment.
 */
package com.draletro.beauty.uimodule.forceupdate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.widget.BaseFragment;

public class UpdateVersionFragment extends BaseFragment {

    public static final String KEY_PIC_URL  ="updateversion:picurl";
    public static final String KEY_JUMP_URL ="updateversion:jumpurl";
    public static final String KEY_CANCEL_TEXT = "updateversion:caneltext";
    public static final String KEY_OK_TEXT = "updateversion:oktext";

    String mPicUrl;
    String jumpUrl;

    ImageView imageView;
    TextView failedTextView;
    /**
     * The loader may call back off the UI thread, so the bitmap is posted to a Handler on the main
     * Looper, because views may only be changed there.
     */
    ImageLoadCallback.LoadListener bitmapCallback = new ImageLoadCallback.LoadListener() {

        @Override
        public void onImageLoaded(String url, final Bitmap bitmap) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    setBitmap(bitmap);
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return UiResources.LayoutRes.layout_update_version;
    }

    @Override
    protected void setupContent(FrameLayout frameLayout) {
        setCancelEnabled(false);
        imageView = (ImageView)frameLayout.findViewById(UiResources.IdRes.iv_update_ver_content);
        failedTextView = (TextView)frameLayout.findViewById(UiResources.IdRes.tv_update_ver_failed);

        Bundle bundle = getArguments();
        // With no arguments both URLs stay null and the default button texts are kept, but the
        // image load below still runs.
        if (null != bundle) {
            mPicUrl = bundle.getString(KEY_PIC_URL);
            jumpUrl = bundle.getString(KEY_JUMP_URL);

            // The cancel and OK labels are applied only when non-empty; ForceUpdateActivity
            // supplies no cancel text, so it never takes this branch.
            if (!StringUtils.isEmpty(bundle.getString(KEY_CANCEL_TEXT)))
                setCancelButton(bundle.getString(KEY_CANCEL_TEXT), false, getResources().getColor(UiResources.ColorRes.app_text));

            if (!StringUtils.isEmpty(bundle.getString(KEY_OK_TEXT)))
                setOkButtonText(bundle.getString(KEY_OK_TEXT));
        }

        ImageLoader.getInstance().loadImageFromSource(mPicUrl, AppContextProvider.getCommonCache(), bitmapCallback);
    }

    @Override
    protected void onCancel() {
        finish();
    }

    @Override
    protected void onOk() {
        // ACTION_VIEW lets the system choose an app to open the download link before this fragment
        // closes.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)));

        finish();
    }

    void setBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout while the failure
            // text is shown.
            imageView.setVisibility(View.INVISIBLE);
            failedTextView.setVisibility(View.VISIBLE);
        }
    }
}
