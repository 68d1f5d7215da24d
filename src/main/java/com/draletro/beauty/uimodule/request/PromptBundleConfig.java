/*
 * Collects the arguments for a PromptFragment in one Bundle under fixed string keys, and reports
 * PromptFragment as the fragment class that goes with them. Every setter writes into the same
 * Bundle, and getParams hands out that Bundle itself, so setters called later still change what
 * its holder sees.
 */
package com.draletro.beauty.uimodule.request;

import android.os.Bundle;
import android.text.Html;

import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.widget.PromptFragment;

public class PromptBundleConfig implements PromptConfig {

    /**
     * Created with the config and never replaced.
     */
    Bundle params = new Bundle();

    public void setTitle(String title)
    {
        // Whoever reads the Bundle must use each key string exactly as written here.
        params.putString("prompfragment:title",title);
    }

    public void setHtmlContent(CharSequence content1, CharSequence content2, CharSequence content3)
    {
        // Wraps the three parts in font tags, the middle one in a different color, and parses the
        // joined string with Html.fromHtml, so the texts are read as HTML markup.
        String font1 = "<font color=\"#000000\">" + content1 +"</font>";
        String font2 = "<font color=\"#32dac3\">" + content2 + "</font>";
        String font3 = "<font color=\"#000000\">" + content3 + "</font>";

        // Same key as setContent, so whichever of the two is called last wins.
        params.putCharSequence("promptfragment:content", Html.fromHtml(font1 + font2 + font3));
    }

    public void setContent(CharSequence content)
    {
        params.putCharSequence("promptfragment:content", content);
    }

    /**
     * 消极界面参数设置
     * @param text 展示文字
     * @param bold 是否加粗
     * @param color 文字颜色
     */
    public void setNegative(String text, Boolean bold, int color)
    {
        params.putString("promptfragment:negative",text);
        params.putBoolean("promptfragment:cancel_bold", bold);
        params.putInt("promtfragment:cancel_color",color);
    }

    public void setNeedAnim(boolean isNeed)
    {
        params.putBoolean("promptfragment:needanim", isNeed);
    }

    public void setHeightAdaptive(boolean isAdapt)
    {
        params.putBoolean("heightSelfAdption", isAdapt);
    }
    /**
     * 设置取消按钮文字
     */
    public void setCancelText(String cancelText) {
        // Reads a color int from app resources through the AppCore context and passes it as the
        // cancel color, without bold.
        int colorId = AppCore.getInstance().getContext().getResources().getColor(UiResources.ColorRes.app_text);
        this.setNegative(cancelText, false, colorId);
    }

    public void setPositive(String text)
    {
        params.putString("promptfragment:positive",text);
    }

    @Override
    public Class<? extends FragmentHost> getFragmentClass() {
        return PromptFragment.class;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    /**
     * Returns this object typed as PromptConfig.
     */
    public PromptConfig self()
    {
        return this;
    }
}
