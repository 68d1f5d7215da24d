/*
 * Shows the current save path and opens ChangeGalleryPathFragment so it can be changed. The change
 * row passes the value from IOUtil.getSavePath(false) as that fragment's starting path. Each time
 * this fragment becomes visible it rereads the same value, so a path saved in the child screen
 * shows up on return.
 */
package com.draletro.beauty.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.IOUtil;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

public class ConfigGalleryPathFragment extends BaseFragment {

    private TextView savePathText;
    private RelativeLayout changeSavePathLayout;

    View.OnClickListener changePathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle args = new Bundle();
            // The child needs this argument, because it decides which check box starts checked.
            args.putString(ChangeGalleryPathFragment.KEY_CURRENT_PATH, IOUtil.getSavePath(false));
            ChangeGalleryPathFragment fragment = new ChangeGalleryPathFragment();
            fragment.setArguments(args);
            commitFragment(fragment);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_config_gallery_path;
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        FuActivity.clearFullscreen((FuActivity) getHostActivity());

        // This is read on each visibility change, not only once in initView, so the label follows
        // changes made in the child screen. It relies on initView having already assigned
        // savePathText.
        savePathText.setText(IOUtil.getSavePath(false));
    }

    @Override
    protected void initView(final View view, Bundle savedInstanceState) {
        MaterialTilteBar titleBar = (MaterialTilteBar) view.findViewById(R.id.title_bar);
        savePathText = (TextView) view.findViewById(R.id.tv_save_path);

        // Tapping this row is the only action here that opens the change screen.
        changeSavePathLayout = (RelativeLayout) view.findViewById(R.id.rl_change_save_path);

        changeSavePathLayout.setOnClickListener(changePathClickListener);

        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                // The left button hands off to the host activity's back handling instead of
                // finishing this fragment directly.
                Activity activity = getHostActivity();
                activity.onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }
}
