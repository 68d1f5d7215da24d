/*
 * Collects menu items and display options into a Bundle and exposes it as a PromptConfig that
 * names MenuFragment as its fragment class. The items gather in a list and are written into the
 * bundle under MenuFragment.LIST_KEY only when build runs, so items added later appear only after
 * build is called again. The option setters write straight into the same bundle under fixed string
 * keys.
 */
package com.draletro.beauty.uimodule.widget;

import android.os.Bundle;

import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.request.PromptConfig;

import java.util.ArrayList;
import java.util.List;

public class  PromptBuilder implements PromptConfig{
	Bundle params;
	List<MenuFragment.MenuItem> items;

	public PromptBuilder() {
		params = new Bundle();
		items = new ArrayList<>();
	}

	public void addItem(int code, String text) {
		// Uses the two-argument MenuItem constructor, so the item gets the default text color
		// selector.
		items.add(new MenuFragment.MenuItem(code, text));
	}

	public void addItemWithColor(int code, String text, int color) {
		items.add(new MenuFragment.MenuItem(code, text, color));
	}

	public void setNegativeButton(String text, boolean bold, int color) {
		params.putString("promptfragment:negative", text);
		params.putBoolean("promptfragment:cancel_bold", bold);
		params.putInt("promtfragment:cancel_color", color);
	}

	public void setTitles(String title, String subTitle) {
		params.putString("prompfragment:title", title);
		params.putString("prompfragment:sub_title", subTitle);
	}

	public void disableBottom() {
		params.putBoolean("promptfragment:needshowbottom", false);
	}

	/**
	 * Returns this, so the config and the builder are one object, and later setters still change
	 * the bundle it hands out.
	 */
	public PromptConfig build() {
		// toArray fills an array sized to the list, keeping the order in which items were added,
		// which is the order MenuFragment shows them.
		params.putParcelableArray(MenuFragment.LIST_KEY, items.toArray(new MenuFragment.MenuItem[1]));
		return this;
	}

	@Override
	public Class<? extends FragmentHost> getFragmentClass() {
		return MenuFragment.class;
	}

	@Override
	public Bundle getParams() {
		return params;
	}
}
