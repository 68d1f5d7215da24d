/*
 * Shows a value handed in by the launching intent under extraMengDou in a text view, and closes
 * the screen when the title bar's left button is tapped.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

public class RefundActivity extends FuActivity {

    public static final String extraMengDou = "extra_meng_dou";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_refund;
    }

    @Override
    protected void setupContent(FrameLayout rootLayout, Bundle savedInstanceState) {
        TextView tvMDCount = (TextView) rootLayout.findViewById(R.id.mendou_count);
        // Read as a String, so the caller must put a String extra; a missing or differently typed
        // extra gives null, and the text view is then left empty.
        String mendou = getIntent().getStringExtra(extraMengDou);
        tvMDCount.setText(mendou);


        MaterialTilteBar barLayout = (MaterialTilteBar) rootLayout.findViewById(R.id.title_bar);
        barLayout.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftButtonClick(View button) {
                finish();
            }

            @Override
            public void onRightButtonClick(View button) {
                return;
            }
        });
    }
}
