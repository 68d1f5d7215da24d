/*
 * FuActivity screen that supplies the activity_phone_address_friend layout; setupContent is empty,
 * so the recyclerView field is never assigned in this class.
 */
package com.draletro.beauty.friend;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.fragment.FuActivity;

public class PhoneAddressFriendActivity extends FuActivity {

    RecyclerView recyclerView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_phone_address_friend;
    }

    @Override
    protected void setupContent(FrameLayout container, Bundle savedInstanceState) {
    }
}
