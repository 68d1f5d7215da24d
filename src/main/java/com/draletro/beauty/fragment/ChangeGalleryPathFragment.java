/*
 * Lets the user choose one of up to three save folders defined in StoragePaths and store that
 * choice. initView reads the starting path from the arguments and connects each row to its check
 * box. Each check box has a listener that keeps only one box checked, updates currentPath and
 * refreshes the label and title through updateSavePath. Nothing is saved until the save row is
 * clicked, which writes currentPath to the intro store. The third row is shown only when its
 * folder exists on disk.
 */
package com.draletro.beauty.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

import java.io.File;

public class ChangeGalleryPathFragment extends BaseFragment {

    private MaterialTilteBar titleBar;
    private TextView savePathText;

    private CheckBox cameraCheckBox;
    private CheckBox otherCheckBox;
    private CheckBox xiangjiCheckBox;

    private RelativeLayout changeSavePathLayout;
    private RelativeLayout chooseCameraLayout;
    private RelativeLayout chooseOtherLayout;
    private RelativeLayout chooseXiangjiLayout;

    public static final String KEY_CURRENT_PATH = "current_path";
    /**
     * Holds the selected path. It starts as the argument value and is replaced by whichever check
     * listener fires last. If the argument is null or matches none of the three paths, no box is
     * checked, and the save row would store that value as it is.
     */
    private String currentPath;

    /**
     * The listener acts only when isChecked is true. Unchecking the other two boxes calls their
     * listeners with false, and they return without doing anything, so the boxes never keep
     * triggering each other. Example: tapping the DCIM row checks this box, sets currentPath to
     * PATH_DCIM, clears the other two boxes, and sets the label to the path and the title to
     * "DCIM".
     */
    private CompoundButton.OnCheckedChangeListener cameraCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (true == isChecked) {
                currentPath = StoragePaths.PATH_DCIM;
                otherCheckBox.setChecked(false);
                xiangjiCheckBox.setChecked(false);
                updateSavePath(currentPath);
            }
        }
    };
    /**
     * Follows the same pattern as the DCIM listener, but selects PATH_BEAUTY and clears the DCIM
     * and third boxes.
     */
    private CompoundButton.OnCheckedChangeListener otherCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (true == isChecked) {
                currentPath = StoragePaths.PATH_BEAUTY;
                cameraCheckBox.setChecked(false);
                xiangjiCheckBox.setChecked(false);
                updateSavePath(currentPath);
            }
        }
    };
    /**
     * Follows the same pattern, but selects PATH_XIANGJI and clears the other two boxes.
     */
    private CompoundButton.OnCheckedChangeListener xiangjiCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (true == isChecked) {
                currentPath = StoragePaths.PATH_XIANGJI;
                otherCheckBox.setChecked(false);
                cameraCheckBox.setChecked(false);
                updateSavePath(currentPath);
            }

        }
    };

    /**
     * Saves whatever currentPath holds at click time under a fixed key, then shows the success
     * tip. Changing a box alone saves nothing.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppCore.getInstance().getLoginInfo().getIntroStore().setString(20143, currentPath);
            showTips(getString(R.string.str_success_change_save_path), 0xFF32DAC3, 1500, 0);
        }
    };

    /**
     * Row taps are the only way the user can check a box, because initView makes the boxes
     * themselves non-clickable. Calling setChecked(true) on a box that is already checked does not
     * change its state, so no listener runs.
     */
    private View.OnClickListener cameraLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cameraCheckBox.setChecked(true);
        }
    };

    private View.OnClickListener otherLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            otherCheckBox.setChecked(true);
        }
    };

    private View.OnClickListener xiangjiLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            xiangjiCheckBox.setChecked(true);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_gallery_path;
    }

    @Override
    protected void initView(final View view, Bundle savedInstanceState) {
        // Arguments must be set before this fragment is shown. getString returns null when
        // KEY_CURRENT_PATH is missing, and then no box is checked at the start.
        currentPath = getArguments().getString(KEY_CURRENT_PATH);
        titleBar = (MaterialTilteBar) view.findViewById(R.id.title_bar);
        savePathText = (TextView) view.findViewById(R.id.tv_save_path);

        cameraCheckBox = (CheckBox) view.findViewById(R.id.cb_choose_camera);
        otherCheckBox = (CheckBox) view.findViewById(R.id.cb_choose_other);
        xiangjiCheckBox = (CheckBox) view.findViewById(R.id.cb_choose_xiangji);

        changeSavePathLayout = (RelativeLayout) view.findViewById(R.id.rl_change_save_path);
        chooseXiangjiLayout = (RelativeLayout) view.findViewById(R.id.rl_choose_xiangji);
        chooseOtherLayout = (RelativeLayout) view.findViewById(R.id.rl_choose_other);
        chooseCameraLayout = (RelativeLayout) view.findViewById(R.id.rl_choose_camera);

        // The boxes ignore direct taps, so every selection goes through the row listeners above.
        cameraCheckBox.setClickable(false);
        otherCheckBox.setClickable(false);
        xiangjiCheckBox.setClickable(false);
        // GONE removes the row from the layout entirely. If currentPath already equals this path,
        // the initial selection below still checks its box, even though the row is hidden.
        if (new File(StoragePaths.PATH_XIANGJI).exists()) {
            chooseXiangjiLayout.setVisibility(View.VISIBLE);
        } else {
            chooseXiangjiLayout.setVisibility(View.GONE);
        }

        // The listeners are attached before the initial selection below. Checking the box for the
        // saved path therefore also runs updateSavePath, which fills in the label and title.
        cameraCheckBox.setOnCheckedChangeListener(cameraCheckListener);
        otherCheckBox.setOnCheckedChangeListener(otherCheckListener);
        xiangjiCheckBox.setOnCheckedChangeListener(xiangjiCheckListener);

        chooseCameraLayout.setOnClickListener(cameraLayoutListener);
        chooseOtherLayout.setOnClickListener(otherLayoutListener);
        chooseXiangjiLayout.setOnClickListener(xiangjiLayoutListener);

        changeSavePathLayout.setOnClickListener(saveClickListener);

        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                // The left bar button closes this fragment without saving.
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        // Restores the starting selection. At most one branch matches, and checking that box fires
        // its listener.
        if (StoragePaths.PATH_BEAUTY.equals(currentPath)) {
            otherCheckBox.setChecked(true);
        } else if (StoragePaths.PATH_DCIM.equals(currentPath)) {
            cameraCheckBox.setChecked(true);
        } else if (StoragePaths.PATH_XIANGJI.equals(currentPath)){
            xiangjiCheckBox.setChecked(true);
        }
    }

    /**
     * Shows the full path and sets a short title for each known folder. An unknown path updates
     * the text but leaves the title unchanged.
     */
    private void updateSavePath(String path) {
        savePathText.setText(path);
        if (StoragePaths.PATH_BEAUTY.equals(path)) {
            titleBar.setTitle("Beauty");
        } else if (StoragePaths.PATH_DCIM.equals(path)) {
            titleBar.setTitle("DCIM");
        } else if (StoragePaths.PATH_XIANGJI.equals(path)) {
            titleBar.setTitle("相机");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class gets the first chance to handle the key. Back closes the fragment and is
        // reported as handled only when the base class did not consume it.
        boolean ret = super.onKeyDown(keyCode, event);
        if (!ret) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                finish();
                return true;
            }
        }
        return ret;
    }
}
