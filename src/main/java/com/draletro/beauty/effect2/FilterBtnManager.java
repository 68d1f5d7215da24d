/*
 * Binds the filter and beauty buttons found in a given layout to one click handler. Each click
 * first reports a stats event tagged click_way=normal, then hands the matching
 * EffectPanel.FilterType to the listener. The other public methods apply visibility, alpha,
 * clickability or bar style to both buttons together.
 */
package com.draletro.beauty.effect2;

import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.beauty.BeautyBtnView;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class FilterBtnManager {
    private static final String TAG = "FilterBtnManager";
    private BeautyBtnView beautyBtn;
    private FilterBtnView filterBtn;

    private Integer currentState;

    private static final String CLICK_WAY_KEY = "click_way";
    private static final String CLICK_BEAUTY_OPTION = "click_special_effect_beauty_option";
    private static final String CLICK_LOOKS_OPTION = "click_special_effect_looks_option";
    private static final String CLICK_FILTER_OPTION = "click_special_effect_filter_option";
    private static final String NORMAL_WAY = "normal";

    /**
     * The layout must contain a FilterBtnView with id btn_filter and a BeautyBtnView with id
     * btn_beauty. The casts and the listener calls below depend on both.
     */
    public FilterBtnManager(View effectLayout, FilterTypeListener filterTypeListener) {
        currentState = -1;
        callback = filterTypeListener;
        filterBtn = (FilterBtnView) effectLayout.findViewById(R.id.btn_filter);
        beautyBtn = (BeautyBtnView) effectLayout.findViewById(R.id.btn_beauty);

        // clickListener is a field initializer, so it is already assigned when the constructor
        // body runs, even though it is declared further down.
        filterBtn.setOnBtnClickListener(clickListener);
        beautyBtn.setOnBtnClickListener(clickListener);
    }

    public void hideButtons(){
        filterBtn.setVisibility(View.GONE);
        beautyBtn.setVisibility(View.GONE);
    }

    public void showButtons(){
        filterBtn.setVisibility(View.VISIBLE);
        beautyBtn.setVisibility(View.VISIBLE);
    }

    public void setButtonsAlpha(float alpha){
        filterBtn.setAlpha(alpha);
        beautyBtn.setAlpha(alpha);
    }

    public void disableButtons(){
        filterBtn.setBtnClickable(false);
        beautyBtn.setBtnClickable(false);
    }

    public void enableButtons(){
        filterBtn.setBtnClickable(true);
        beautyBtn.setBtnClickable(true);
    }

    public void setEffectState(int state){
        // Only state 0 selects the enabled bar style on both buttons. Any other value, such as 1
        // or -1, selects the disabled style.
        boolean isImportantEffect = (state == 0);

        if( isImportantEffect ){
            filterBtn.setBarEnabled(true);
        }else{
            filterBtn.setBarEnabled(false);
        }

        beautyBtn.setBarEnabled(isImportantEffect);
    }

    public void setEnabledState(boolean enabled) {
    }

    public interface FilterTypeListener {
        void onFilterTypeSelected(EffectPanel.FilterType filterType);
    }

    private FilterTypeListener callback;

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final EffectPanel.FilterType filterType;
            switch(v.getId()){
                case R.id.btn_filter:
                    filterType = EffectPanel.FilterType.PureFilterType;
                    reportClick(CLICK_FILTER_OPTION);
                    break;
                case R.id.btn_beauty:
                    filterType = EffectPanel.FilterType.BeautyType;
                    reportClick(CLICK_BEAUTY_OPTION);
                    break;
                // A click from any other view id leaves filterType null, so nothing is reported
                // and no callback fires.
                default:
                    filterType = null;
            }
            // Reporting has already happened by this point, so a click is counted even when no
            // listener is set.
            if(callback!=null && filterType!=null){
                callback.onFilterTypeSelected(filterType);
            }
        }
    };

    private Map<String,String> createClickWayParams(){
        Map<String,String> map = new HashMap<>(1);
        map.put(CLICK_WAY_KEY, NORMAL_WAY);
        return map;
    }

    /**
     * Each click builds a fresh single-entry map and sends it under the given event name.
     */
    private void reportClick(String effectEntryEvent){
        Map<String, String> params = createClickWayParams();
        StatsReporter.reportMap(effectEntryEvent, params);
    }
}
