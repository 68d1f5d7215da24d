/*
 * Rating-prompt dialog with its own layout. After the base dialog is created, it fills the
 * message, cancel and OK labels from string resources, so these texts exist only once onCreate has
 * run.
 */
package com.draletro.beauty.guidance;

import android.content.Context;
import android.os.Bundle;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;

public class ScoreGuideConfirmDialog extends ConfirmDialog {

    public ScoreGuideConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContent(context.getResources().getString(R.string.score_guide_dialog_content));
        setCancelText(context.getResources().getString(R.string.score_guide_dialog_cancel));
        setOkText(context.getResources().getString(R.string.score_guide_dialog_to_store));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_score_guide_confirm_dialog;
    }
}
