/*
 * Shows a consent dialog for joining a user experience plan. It has a checkbox, a link to an
 * agreement page, and cancel and confirm buttons, and back presses or outside touches cannot close
 * it. The checkbox starts checked; unchecking it dims and disables confirm until it is checked
 * again. Cancel and confirm each report a click event on two stats channels, pass false or true to
 * the PlanChoiceListener, and then dismiss the dialog. The agreement link opens a web page in the
 * app's web activity, with the device language appended.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class AddUserPlanDialog extends Dialog {

    private static final String TAG = "AddUserPlanDialog";

    /**
     * Base page address; the privacy handler appends a lan query parameter holding the device
     * language before opening it.
     */
    static final String AGREEMENT_URL = "http://res.example/bm/agreement/index.html";

    /**
     * Assigned from getContext() in onCreate, so it stays null until the dialog is first created;
     * the privacy handler uses it to start the web activity.
     */
    private Context mContext;

    private Button checkButton;
    private TextView privacyProtocolView;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * Must be set through setListener before cancel or confirm is tapped, because both handlers
     * call it without checking it first.
     */
    private PlanChoiceListener listener;

    /**
     * The button's selected state is the checkbox value. Toggling it also flips confirm's color
     * and clickability, so confirm only responds while the box is checked.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkButton.isSelected()) {
                checkButton.setSelected(false);
                // dimmed while the box is unchecked
                confirmView.setTextColor(0x3D000000);
                confirmView.setClickable(false);
            } else {
                checkButton.setSelected(true);
                confirmView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
                confirmView.setClickable(true);
            }
        }
    };

    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The language code goes in as the lan query parameter, and the result is passed to
            // the web activity under its page-url bundle key.
            String url = AGREEMENT_URL + "?lan=" + DeviceInfo.getLanguage();
            bundle.putString("web_js_activity_arg_page_url", url);
            intent.setAction("com.draletro.beauty.open.web.webjs.WebJSActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            StatsReporter.discardEvent("1309_enter_privacy_clause_page");
            StatsReporter.discardEvent("enter_privacy_clause_page", ReportChannel.TOUTIAO);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onResult(false);
            // Both buttons report the same event, with click set to cancel or agree: once under
            // the prefixed name on the default channel and once unprefixed on the second channel.
            Map<String, String> map = new HashMap<>();
            map.put("click", "cancel");
            StatsReporter.discardMap("1310_click_user_experience_project_option",
                    map);
            StatsReporter.discardMap("click_user_experience_project_option",
                    map, ReportChannel.TOUTIAO);
            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> map = new HashMap<>();
            map.put("click", "agree");
            StatsReporter.discardMap("1310_click_user_experience_project_option",
                    map);
            StatsReporter.discardMap("click_user_experience_project_option",
                    map, ReportChannel.TOUTIAO);
            listener.onResult(true);
            dismiss();
        }
    };

    /**
     * Applies the confirm_dialog style; views are inflated and bound later, in onCreate, not here.
     */
    public AddUserPlanDialog(@NonNull Context context) {
        super(context, R.style.confirm_dialog);
    }

    public AddUserPlanDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getContext();
        View layout = View.inflate(mContext, R.layout.layout_add_user_plan_dialog, null);
        setContentView(layout);
        bindViews(layout);
        // Back presses and outside touches cannot close the dialog; only the cancel and confirm
        // handlers call dismiss.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // Width is fixed at 270 dp converted to pixels for this device, and height wraps the
            // content.
            window.setLayout(StringUtils.dpToPx(mContext, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected AddUserPlanDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setListener(PlanChoiceListener listener) {
        this.listener = listener;
    }

    private void bindViews(View root) {
        checkButton = root.findViewById(R.id.btn_check_private);
        privacyProtocolView = root.findViewById(R.id.tv_private_protocol);
        cancelView = root.findViewById(R.id.tv_cancel);
        confirmView = root.findViewById(R.id.tv_confirm);

        // Confirm starts in the active color to match the checked state set at the end of this
        // method.
        confirmView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
        privacyProtocolView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));

        checkButton.setOnClickListener(checkClickListener);
        privacyProtocolView.setOnClickListener(privacyClickListener);
        cancelView.setOnClickListener(cancelClickListener);
        confirmView.setOnClickListener(confirmClickListener);

        // Starts checked, so confirm is clickable and colored when the dialog first appears; the
        // colors set above rely on this.
        checkButton.setSelected(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so only the inflated layout is drawn.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Receives true from confirm and false from cancel, in each case just before the dialog
     * dismisses itself.
     */
    interface PlanChoiceListener {
        void onResult(boolean isAgree);
    }
}
