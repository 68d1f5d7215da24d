/*
 * Displays the text extra put by CommandProcessor.showText in a single TextView; with no intent
 * extras the view keeps whatever the layout gives it.
 */
package com.draletro.beauty.command;

import android.os.Bundle;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.fragment.BaseActivity;

public class SimpleTextActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        TextView mSimpleText = (TextView)findViewById(R.id.tv_simple_text);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mSimpleText.setText(getIntent().getExtras().getString("text"));
        }
    }
}
