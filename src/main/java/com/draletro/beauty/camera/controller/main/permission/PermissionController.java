/*
 * Asks for microphone permission and, when the system reports it permanently denied, shows the
 * app's own dialog leading to app settings. Each stage is reported as a stats event carrying
 * "permission" set to "mic". The dialogShowing flag is set once the dialog is shown. It is cleared
 * by either button, dismissal or cancel, and keeps a second dialog from opening while one is up.
 */
package com.draletro.beauty.camera.controller.main.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.permission.ActionCallback;
import com.lemon.permission.PermissionUtils;
import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.permission.PermissionManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.widget.PermissionDialog;

import java.util.HashMap;
import java.util.Map;

public class PermissionController {

  private static final String TAG = "PermissionController";

  public boolean dialogShowing = false;

  public void checkShowAudioPermission(final Activity activity) {

    // Checked against the application context, so an already granted permission returns early even
    // with a null activity.
    if (PermissionUtils.hasPermissions(AppCore.getInstance().getContext(),
        new String[]{Manifest.permission.RECORD_AUDIO})) {
      Logger.info("PermissionController", "checkShowAudioPermission: already got audio permission");
      return;
    }
    if (activity != null) {
      // One map is shared by all three reports of this request, including those made from the
      // callback.
      final Map<String, String> params = new HashMap<>();
      params.put("permission", "mic");

      PermissionUtils.requestPermissions(activity, new String[]{
          Manifest.permission.RECORD_AUDIO
      },
          new ActionCallback() {
            @Override
            public void onComplete(boolean allowed) {
              if (!allowed) {
                // Plain denials are only reported; the settings dialog appears only for a
                // permanent denial.
                if (PermissionUtils.isPermissionPermanentlyDenied(activity,
                    Manifest.permission.RECORD_AUDIO)) {
                  showPermissionDialog(activity);
                }
                // Reported for every denial, permanent or not.
                StatsReporter.report("click_reject_sys_popup", params,
                    new ReportChannel[]{ReportChannel.TOUTIAO});
              } else {
                StatsReporter.report("click_allow_sys_popup", params,
                    new ReportChannel[]{ReportChannel.TOUTIAO});
              }
            }

            @Override
            public void onCancel() {
              // Cancelling asks again with this same callback, so each cancel leads to another
              // request.
              PermissionUtils
                  .requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                      this);
            }
          });

      // Reported once the request call returns, not when the user answers.
      StatsReporter.report("show_target_sys_popup", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    } else {
      // Reached with a null activity, which showPermissionDialog ignores as there is nothing to
      // show the dialog on.
      showPermissionDialog(activity);
    }
  }

  protected void showPermissionDialog(final Activity activity) {

    // Blocks a second dialog while one is open, and blocks a null activity, which the string
    // lookups below need.
    if (dialogShowing || activity == null) {
      return;
    }

    PermissionDialog permissionDialog = new PermissionDialog(activity);
    permissionDialog.setPositiveListener(
        new DialogInterface.OnClickListener(){

          public void onClick(DialogInterface dialog, int which){
            PermissionManager.openAppSettings(activity);
            dialogShowing = false;
            dialog.dismiss();
          }

        });
    permissionDialog.setNegativeListener(
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialogShowing = false;
            dialog.dismiss();
          }
        });

    // Clears the flag however the dialog closes, not only through its two buttons.
    permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        dialogShowing = false;
      }
    });
    permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      public void onCancel(DialogInterface dialogInterface) {
        dialogShowing = false;
      }

    });
    permissionDialog.setTitle(activity.getString(R.string.str_mic_permission_closed));
    permissionDialog.setMessage(activity.getString(R.string.str_open_mic_perm_request));
    permissionDialog.setCancelText(activity.getString(R.string.str_cancel));
    permissionDialog.setPositiveText(activity.getString(R.string.str_open_mic_perm));
    permissionDialog.show();
    // Set after show returns; the guard above reads it on the next call.
    dialogShowing = true;

    Map<String, String> params = new HashMap<>();
    params.put("permission", "mic");

    StatsReporter.report("show_target_own_popup", params, new ReportChannel[]{ReportChannel.TOUTIAO});
  }
}
