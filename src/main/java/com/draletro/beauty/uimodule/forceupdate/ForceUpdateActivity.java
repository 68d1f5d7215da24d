/*
 * Shows a full-screen update prompt. It copies the picture URL, download URL and OK label from its
 * launching intent into a bundle and starts UpdateVersionFragment under REQUEST_CODE2. When that
 * fragment reports back under the same code, the activity may broadcast a forced logout and then
 * finishes. The back key is swallowed, so closing the fragment is the only way out.
 */
package com.draletro.beauty.uimodule.forceupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FuActivity;

public class ForceUpdateActivity extends FuActivity {

    static final int REQUEST_CODE2 = 1;

    boolean clearToken = false;

    @Override
    protected int getLayoutResId() {
        return UiResources.LayoutRes.activity_force_update;
    }

    @Override
    protected void setupContent(FrameLayout layout, Bundle savedInstanceState) {
        Bundle param = new Bundle();
        param.putString(UpdateVersionFragment.KEY_PIC_URL, getIntent().getStringExtra("pic_url"));
        param.putString(UpdateVersionFragment.KEY_JUMP_URL, getIntent().getStringExtra("downloadurl"));
        param.putString(UpdateVersionFragment.KEY_OK_TEXT, getString(UiResources.StringRes.str_ok));
        // Only an int extra of exactly 1 turns this on; a missing extra defaults to 0, so the
        // logout broadcast is skipped.
        clearToken = (1 == getIntent().getIntExtra("cleartoken", 0));

        startFragment(REQUEST_CODE2, UpdateVersionFragment.class, param);
    }

    @Override
    protected boolean needsAccountCheck() {
        return false;
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle result) { // 处理子fragment关闭事件
        super.onFragmentResult(requestCode, resultCode, result);
        // The base handling above runs for every code, but only REQUEST_CODE2 goes on to the
        // logout check and finish, so results for other codes leave the activity open.
        if (REQUEST_CODE2 == requestCode) {
            if (clearToken) {
                Intent intent = new Intent();
                intent.setAction("com.lemon.faceu.action.force_offline");
                intent.putExtra("logout_from", 1);
                sendOrderedBroadcast(intent, null);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back press, so the base class never sees it and the
            // activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
