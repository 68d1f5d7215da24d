/*
 * Guides the user to grant camera, microphone or storage permission through the app settings
 * screen, or shows a camera-open failure panel instead. The requested permissions, the entry point
 * and two mode flags come from the arguments, and saved state overrides them after the fragment is
 * recreated. initView chooses between the guide panel and the failure panel and connects the
 * clicks; every tap on the guide opens the app settings. onFragmentVisible runs again when the
 * user comes back. It rechecks each requested permission, greys out rows that are granted,
 * highlights rows that are missing, and closes the guide once the requested set is granted.
 */
package com.draletro.beauty.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.permission.PermissionManager;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.view.common.CommonLayout;

import java.util.HashMap;
import java.util.Map;

public class PermissionGuideFragment extends BaseFragment{

    private RelativeLayout guideLayout;
    private ImageView closeIcon;

    private TextView tipsText;
    private TextView permissionGuideText;

    private CommonLayout cameraPermissionTips;
    private ImageView cameraPermissionIcon;
    private TextView cameraPermissionText;

    private CommonLayout audioPermissionTips;
    private ImageView audioPermissionIcon;
    private TextView audioPermissionText;

    private CommonLayout storagePermissionTips;
    private ImageView storagePermissionIcon;
    private TextView storagePermissionText;

    private RelativeLayout permissionContent;
    private RelativeLayout failContent;
    private TextView cameraOpenFailTipsText;

    /**
     * These flags say which permissions this guide covers. More than one can be true, and camera
     * plus audio together is handled as the video case at the end of onFragmentVisible.
     */
    private boolean cameraPermission = false;
    private boolean audioPermission = false;
    private boolean storagePermission = false;

    /**
     * Compared against "album" when closing, to decide whether the host activity should also be
     * finished.
     */
    private String enterFrom = "";

    private boolean clickedAllow = false;
    /**
     * While this is true, the microphone is treated as missing even if the system check reports it
     * as granted. The first tap on the guide clears it, so the next visible pass relies on the
     * real check.
     */
    private boolean notRealHavePermission = false;
    /**
     * Selects the failure panel instead of the permission panel. When it is set, onFragmentVisible
     * skips every permission check.
     */
    private boolean showCameraOpenFail = false;
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        guideLayout = (RelativeLayout)view.findViewById(R.id.rl_permission_guide);
        closeIcon = (ImageView) view.findViewById(R.id.iv_close_permission_guide);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);

        permissionGuideText = (TextView) view.findViewById(R.id.tv_permission_tips);

        cameraPermissionTips = (CommonLayout)view.findViewById(R.id.ll_camera_permission_tips);
        cameraPermissionIcon = (ImageView)view.findViewById(R.id.iv_camera_permission_icon);
        cameraPermissionText = (TextView)view.findViewById(R.id.tv_camera_permission_tips);

        audioPermissionTips = (CommonLayout)view.findViewById(R.id.ll_audio_permission_tips);
        audioPermissionIcon = (ImageView)view.findViewById(R.id.iv_audio_permission_icon);
        audioPermissionText = (TextView)view.findViewById(R.id.tv_audio_permission_tips);

        storagePermissionTips = (CommonLayout)view.findViewById(R.id.ll_storage_permission_tips);
        storagePermissionIcon = (ImageView)view.findViewById(R.id.iv_storage_permission_icon);
        storagePermissionText = (TextView)view.findViewById(R.id.tv_storage_permission_tips);

        permissionContent = (RelativeLayout) view.findViewById(R.id.rl_permission_content);
        failContent = (RelativeLayout) view.findViewById(R.id.rl_fail_content);
        cameraOpenFailTipsText = (TextView) view.findViewById(R.id.tv_camera_open_fail_tips_three);

        if (getArguments() != null) {
            cameraPermission = getArguments().getBoolean("camera_permission");
            audioPermission = getArguments().getBoolean("audio_permission");
            storagePermission = getArguments().getBoolean("storage_permission");
            enterFrom = getArguments().getString("permission_enter_from");
            notRealHavePermission = getArguments().getBoolean("not_real_have_permission");
            showCameraOpenFail = getArguments().getBoolean("show_camera_open_fail");
        }


        // Saved state is read after the arguments, so restored values take priority. This includes
        // notRealHavePermission after a tap has cleared it.
        if (savedInstanceState != null) {
            cameraPermission = savedInstanceState.getBoolean("camera_permission");
            audioPermission = savedInstanceState.getBoolean("audio_permission");
            storagePermission = savedInstanceState.getBoolean("storage_permission");
            enterFrom = savedInstanceState.getString("permission_enter_from");
            notRealHavePermission = savedInstanceState.getBoolean("not_real_have_permission");
            showCameraOpenFail = savedInstanceState.getBoolean("show_camera_open_fail");
        }


        // In failure mode the background ignores taps, so only the close icon or Back can leave
        // the screen.
        if (showCameraOpenFail) {
            failContent.setVisibility(View.VISIBLE);
            permissionContent.setVisibility(View.GONE);
            guideLayout.setOnClickListener(null);
        } else {
            failContent.setVisibility(View.GONE);
            permissionContent.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(guideClickListener);
        }

        // Each put on "permission" replaces the previous value, so when several permissions are
        // requested the map keeps only the last one in the order camera, mic, storage.
        final Map<String,String> params = new HashMap<>();
        params.put("enter_from", enterFrom);
        if (cameraPermission) {
            params.put("permission", "camera");
        }
        if (audioPermission) {
            params.put("permission", "mic");
        }

        if (storagePermission) {
            params.put("permission", "storage");
        }

        // The camera guide cannot be dismissed with the icon. The icon stays hidden unless camera
        // and audio are both requested, in which case onFragmentVisible shows it again.
        if (cameraPermission) {
            closeIcon.setVisibility(View.GONE);
        }
        cameraPermissionTips.setOnClickListener(guideClickListener);
        audioPermissionTips.setOnClickListener(guideClickListener);
        storagePermissionTips.setOnClickListener(guideClickListener);

        // Closes the guide. If storage was requested and the entry point is not "album", it also
        // finishes the host activity.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                params.put("click", "cancel");
                boolean cameraPermissionTemp = cameraPermission;
                boolean audioPermissionTemp = audioPermission;
                boolean storagePermissionTemp = storagePermission;
                finish();
                if (storagePermission) {
                    if (getHostActivity() != null && !enterFrom.equals("album")) {
                        getHostActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * A tap on the background or on any permission row opens the system settings for this app, but
     * only when a host activity is attached.
     */
    View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> params = new HashMap<>();
            params.put("enter_from", enterFrom);
            if (cameraPermission) {
                closeIcon.setVisibility(View.GONE);
            }
            if (getHostActivity() != null) {
                clickedAllow = true;
                params.put("click", "allow");
                if (cameraPermission) {
                    params.put("permission", "camera");
                }
                if (audioPermission) {
                    params.put("permission", "mic");
                }
                if (storagePermission) {
                    params.put("permission", "storage");
                }
                PermissionManager.openAppSettings(getHostActivity());
            }
            // Clearing this flag means the next onFragmentVisible judges the microphone by the
            // real system check.
            if (notRealHavePermission) {
                notRealHavePermission = false;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_permission_guide;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (getHostActivity() != null) {
            // In failure mode there is nothing to recheck, so the panel is left as it is.
            if (!showCameraOpenFail) {
                Map<String,String> params = new HashMap<>();
                params.put("enter_from", enterFrom);
                // checkPermission returns 1 when the permission is granted
                int grantedCount = 0;
                // Each requested section sets the two tip texts. When several are requested, a
                // later section overwrites the earlier texts, and the combined block at the end
                // replaces them with the video texts.
                if (cameraPermission) {
                    params.put("permission", "camera");
                    tipsText.setText(R.string.str_camera_permission_tips);
                    permissionGuideText.setText(R.string.str_camera_permission_guide_tips);
                    if (1 == PermissionManager.checkPermission(getHostActivity(), Manifest.permission.CAMERA)) {
                        params.put("status", "succeed");
                        grantedCount++;
                        cameraPermissionText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.white_twenty_percent));
                        cameraPermissionIcon.setBackgroundResource(R.drawable.cover_ic_camopen_n);
                        // When only the camera is requested, the guide closes as soon as it is
                        // granted. When audio is also requested, closing waits for the combined
                        // check below.
                        if (!audioPermission) {
                            finish();
                        }
                    } else {
                        cameraPermissionTips.setVisibility(View.VISIBLE);
                        cameraPermissionText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.permission_green_color));
                        cameraPermissionIcon.setBackgroundResource(R.drawable.cover_ic_albumpermission_n);
                        params.put("status", "failed");
                    }
                } else {
                    cameraPermissionTips.setVisibility(View.GONE);
                }


                if (audioPermission) {
                    params.put("permission", "mic");
                    tipsText.setText(R.string.str_audio_permission_tips);
                    permissionGuideText.setText(R.string.str_audio_permission_guide_tips);
                    // A grant reported by the system is ignored while notRealHavePermission is
                    // set, so the row stays highlighted until the user has tapped the guide once.
                    if (1 == PermissionManager.checkPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO)
                            && !notRealHavePermission) {
                        params.put("status", "succeed");
                        audioPermissionText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.white_twenty_percent));
                        audioPermissionIcon.setBackgroundResource(R.drawable.cover_ic_macopen_n);
                        grantedCount++;

                        if (!cameraPermission) {
                            finish();
                        }
                    } else {
                        audioPermissionTips.setVisibility(View.VISIBLE);
                        audioPermissionText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.permission_green_color));
                        audioPermissionIcon.setBackgroundResource(R.drawable.cover_ic_macpermission_n);
                        params.put("status", "failed");
                    }
                } else {
                    audioPermissionTips.setVisibility(View.GONE);
                }



                // When storage is granted, finish() is called here whatever the other flags are,
                // and the checks below still run on this pass.
                if (storagePermission) {
                    params.put("permission", "storage");
                    tipsText.setText(R.string.str_storage_permission_tips);
                    permissionGuideText.setText(R.string.str_storage_permission_guide_tips);
                    if (1 != PermissionManager.checkPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        storagePermissionTips.setVisibility(View.VISIBLE);
                        storagePermissionText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.permission_green_color));
                        storagePermissionIcon.setBackgroundResource(R.drawable.cover_ic_albumpermission_n);
                        params.put("status", "failed");
                    } else {
                        params.put("status", "succeed");
                        storagePermissionText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.white_twenty_percent));
                        finish();
                    }
                } else {
                    storagePermissionTips.setVisibility(View.GONE);
                }

                // Example: with both requested, camera granted and audio missing, grantedCount is
                // 1, so the guide stays open with the close icon and the video texts. Once both
                // are granted the count reaches 2 and the guide closes.
                if (cameraPermission && audioPermission) {
                    closeIcon.setVisibility(View.VISIBLE);
                    tipsText.setText(R.string.str_video_permission_tips);
                    permissionGuideText.setText(R.string.str_video_permission_guide_tips);

                    if (grantedCount == 2) {
                        finish();
                    }
                }
            }
        }

        // This reset runs on every visible pass, including failure mode and when no host is
        // attached.
        clickedAllow = false;
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }

    /*
    return integer like value of R.color
     */
    @Override
    protected int getBackgroundColor() {
        return R.color.black_twenty_percent;
    }

    @Override
    protected void attachHost(FragmentHost fh) {
        super.attachHost(fh);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the close icon, including finishing the host activity for storage
        // requests outside "album", and it always consumes the key. Unlike the icon, Back stays
        // available while the icon is hidden for the camera.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Map<String, String> params = new HashMap<>();
            params.put("enter_from", enterFrom);
            params.put("click", "cancel");
            if (cameraPermission) {
                params.put("permission", "camera");
            }
            if (audioPermission) {
                params.put("permission", "mic");
            }
            if (storagePermission) {
                params.put("permission", "storage");
            }
            finish();
            if (storagePermission) {
                if (getHostActivity() != null && !enterFrom.equals("album")) {
                    getHostActivity().finish();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same six keys that initView reads, so a recreated fragment comes back in the
        // same mode with the same flags.
        outState.putBoolean("camera_permission", cameraPermission);
        outState.putBoolean("audio_permission", audioPermission);
        outState.putBoolean("storage_permission", storagePermission);
        outState.putString("permission_enter_from", enterFrom);
        outState.putBoolean("not_real_have_permission", notRealHavePermission);
        outState.putBoolean("show_camera_open_fail", showCameraOpenFail);
    }

}
