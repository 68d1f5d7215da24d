/*
 * Shows a list of menu items taken from the fragment arguments and returns the chosen item's
 * result code. The items arrive as a Parcelable array under LIST_KEY. initView copies them into
 * items and hands them to MenuItemAdapter, which draws each item's text in its color state list. A
 * row tap sets RESULT_OK with a copy of the arguments plus RESULT_KEY holding that item's
 * resultCode, then finishes. Cancelling sets RESULT_CANCELED with no data. MenuItem is Parcelable
 * so the list can travel inside a Bundle.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.sdk.utils.Logger;

import java.security.InvalidParameterException;

public class MenuFragment extends BaseFragment {
	public static final String LIST_KEY = "menufragment:list";
	public static final String RESULT_KEY = "menufragment:result";
	/**
	 * Filled in initView; the click listener indexes it by list position, and the adapter is given
	 * this same array, so positions line up.
	 */
	MenuItem[] items;

	@Override
	protected int getLayoutResId() {
		return UiResources.LayoutRes.layout_menu_fragment;
	}

	@Override
	protected void initView(FrameLayout rootView) {
		ListView listView = (ListView) rootView.findViewById(UiResources.IdRes.lv_menu_fargment);
		Bundle bundle = getArguments();
		String itemList[] = null;
		Parcelable[] parcelables = null;
		if (null != bundle) {
			parcelables = bundle.getParcelableArray(LIST_KEY);
			if (null != parcelables) {
				items = new MenuItem[parcelables.length];
				for (int i = 0; i < parcelables.length; ++i) {
					// Each element is cast, so the array may hold only MenuItem objects; any other
					// type throws ClassCastException here.
					items[i] = (MenuItem)parcelables[i];
				}
			}
		}

		// Missing arguments or a missing list stop view creation with an exception instead of
		// showing an empty menu.
		if (null == bundle || null == items) {
			throw new InvalidParameterException("no list parms for MenuFragment");
		}

		itemList = new String[items.length];
		for (int i = 0; i < itemList.length; ++i) {
			itemList[i] = items[i].text;
		}
		listView.setAdapter(new MenuItemAdapter(getContext(), items));
		listView.setOnItemClickListener(onItemClickListener);
		Logger.i("initView", "true");

	}

	@Override
	protected void cancelAndFinish() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// Copying all the arguments returns the caller's own keys, LIST_KEY included, next to
			// the result.
			bundle.putAll(getArguments());
			// Example: with items whose result codes are 10, 20 and 30, tapping the second row
			// puts 20 under RESULT_KEY.
			bundle.putInt(RESULT_KEY, items[position].resultCode);
			setResult(Activity.RESULT_OK, bundle);
			finish();
		}
	};


	@Override
	protected void onDataReady() {

	}


	class MenuItemAdapter extends BaseAdapter {
		final String TAG = "MenuItemAdapter";
		Context mContext;
		MenuItem[] items;

		public MenuItemAdapter(Context context, MenuItem[] items) {
			mContext = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < items.length) {
				return items[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, so ids are not needed.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// An out-of-range position returns null instead of throwing.
			if (position < 0 || position >= items.length) {
				return null;
			}

			MenuItem item = items[position];
			ViewHolder holder;

			// Rows are recycled: a view is inflated and tagged with a new holder only when none is
			// passed in; otherwise the cached holder is reused.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(UiResources.LayoutRes.layout_menu_fragment_item, viewGroup, false);
				holder = new ViewHolder();
				holder.textView = (TextView) view.findViewById(UiResources.IdRes.tv_menu_fragment_item);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.textView.setText(item.text);
			// textColor is a color resource id resolved through the fragment's resources; a plain
			// color resource gives a single-state list.
			ColorStateList colorStateList = getResources().getColorStateList(item.textColor);

			// The color is set on every bind, so a recycled row picks up the current item's color.
			if (colorStateList != null) {
				holder.textView.setTextColor(colorStateList);
			}

			return view;
		}

		public class ViewHolder {
			TextView textView;
		}
	}

	public static class MenuItem implements Parcelable {
		public int resultCode;
		public String text;
		public int textColor;

		public MenuItem(int resultCode, String text, int textColor) {
			this.resultCode = resultCode;
			this.text = text;
			this.textColor = textColor;
		}

		public MenuItem(int resultCode, String text) {
			this.resultCode = resultCode;
			this.text = text;
			// Without an explicit color, items use the shared text color selector resource.
			this.textColor = UiResources.ColorRes.text_color_selector;
		}


		/**
		 * Reads the fields in the same order writeToParcel writes them (resultCode, text,
		 * textColor); changing one order without the other corrupts the items.
		 */
		private MenuItem(Parcel parcel) {
			resultCode = parcel.readInt();
			text = parcel.readString();
			textColor = parcel.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(resultCode);
			dest.writeString(text);
			dest.writeInt(textColor);
		}

		public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {

			@Override
			public MenuItem createFromParcel(Parcel parcel) {
				return createItem(parcel);
			}

			@Override
			public MenuItem[] newArray(int size) {
				// Used when a Parcel reads an array of items, such as through getParcelableArray.
				return createItemArray(size);
			}

			public MenuItem createItem(Parcel parcel) {
				return new MenuItem(parcel);
			}

			public MenuItem[] createItemArray(int size) {
				return new MenuItem[size];
			}
		};
	}
}
