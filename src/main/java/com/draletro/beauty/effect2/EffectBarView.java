/*
 * Contract for a bar of effect buttons that can be enabled and given a click listener.
 */
package com.draletro.beauty.effect2;

import android.view.View;

public interface EffectBarView {
    void setBarEnabled(boolean enabled);

    public void setOnBtnClickListener(View.OnClickListener listener);

}
