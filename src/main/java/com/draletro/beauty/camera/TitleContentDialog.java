/*
 * A confirm dialog built as a fragment: it fills a title and message from the arguments under
 * TITLE_KEY and CONTENT_KEY. It finishes with RESULT_OK when confirm is tapped, and with
 * RESULT_CANCELED when cancel is tapped or back is pressed. The dialog body consumes its own taps
 * through a listener that does nothing.
 */
package com.draletro.beauty.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.fragment.BaseFragment;

import java.util.HashMap;

public class TitleContentDialog extends BaseFragment{

    public static final String TITLE_KEY   = "title";
    public static final String CONTENT_KEY = "content";

    private RelativeLayout dialogLayout;
    private TextView cancelView;
    private TextView confirmView;
    private TextView titleView;
    private TextView contentView;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Empty Click Listener, 防止底部的点击穿透
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result is set before finish so the caller receives the cancellation.
            setResult(Activity.RESULT_CANCELED);
            HashMap<String, Object> stateData = new HashMap<>();

            finish();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // RESULT_OK is set before finish for the same reason.
            setResult(Activity.RESULT_OK);

            finish();
        }
    };

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        dialogLayout = view.findViewById(R.id.rl_add_user_plan_dialog);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_subtitle);

        dialogLayout.setOnClickListener(emptyClickListener);
        cancelView.setOnClickListener(cancelClickListener);
        confirmView.setOnClickListener(confirmClickListener);

        // Without arguments, both views keep the text from the layout.
        if (getArguments() != null) {
            // Concatenation turns a missing key into the text "null" rather than a null reference.
            String title = "" + getArguments().getString(TITLE_KEY);
            String content = "" + getArguments().getString(CONTENT_KEY);
            titleView.setText(title);
            contentView.setText(content);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts as the cancel button: the result is set before finish(), and returning true
        // stops the base class from handling the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() { return R.layout.layout_title_content_dialog; }

    @Override
    protected boolean isTouchOutsideEnabled() { return true; }

    /**
     * Returns a color resource id, not a color value.
     */
    @Override
    protected int getBackgroundColor() { return R.color.transparent; }
}
