/*
 * Popup menu that lists ViewItem rows in a ListView and is placed below an anchor view near the
 * right screen edge. addItem only marks the list stale, and the adapter is rebuilt lazily in
 * showAt, so items added while it is showing appear at the next showAt. Row clicks reach the
 * OnItemSelectListener with the item and its position. showAt hides the system bars and sets the
 * activity's dim flag; dimWindow animates the activity window's alpha, and restoreWindow reverses
 * it.
 */
package com.common.view.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.DisplayUtils;
import com.draletro.beauty.uimodule.UiResources;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {

    private static final String TAG = "TitlePopup";

    /**
     * Backing list, shared by reference with each ItemAdapter; click positions index into it
     * directly.
     */
    private ArrayList<ViewItem> items = new ArrayList<ViewItem>();
    private Context mContext;

    private ListView listView;
    /**
     * Screen bounds of the last anchor; only its bottom edge is used to place the popup.
     */
    private Rect anchorRect = new Rect();
    /**
     * Reused buffer filled by getLocationOnScreen.
     */
    private final int[] location = new int[2];
    private OnItemSelectListener listener;
    private int screenWidth;
    /**
     * Set by addItem and cleared by refreshList, so the adapter is rebuilt at most once per
     * showAt.
     */
    private boolean needsRefresh;
    /**
     * Zero means no gravity, so showAtLocation measures its offsets from the window's top-left
     * corner.
     */
    private int gravity = 0x00;

    public interface OnItemSelectListener {
        public void onItemSelect(ViewItem item, int position);
    }

    public TitlePopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * w and h become the popup size; the one-argument constructor passes wrap_content for both.
     */
    public TitlePopup(Context context, int w, int h) {
        mContext = context;

        setTouchable(true);
        setOutsideTouchable(true);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the constructor stops here, before the size, content view and
        // list are set up.
        if (windowManager == null) {
            return;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();

        setWidth(w);
        setHeight(h);

        // A non-null background is what lets touches outside the popup dismiss it on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        setContentView(LayoutInflater.from(mContext).inflate(UiResources.LayoutRes.title_popup, null));
        setAnimationStyle(UiResources.StyleRes.AnimHead);
        initListView();
    }

    private void initListView() {
        listView = (ListView) getContentView().findViewById(UiResources.IdRes.title_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position indexes items directly, which works because the adapter shows that
                    // same list in order.
                    listener.onItemSelect(items.get(position), position);
                }
            }
        });
    }

    /**
     * 在组件下显示弹窗
     *
     * @param v
     */
    public void showAt(View v, Activity activity) {

        // The dim flag is set before showing; the system bars are hidden through the content
        // view's root.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        hideSystemUi(getContentView());

        v.getLocationOnScreen(location);
        anchorRect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());

        // The adapter is rebuilt only when addItem changed the list since the last refresh.
        if (needsRefresh) {
            refreshList();
        }

        // Example: at density 2, itemWidth is 268 px and the right margin 22 px, so on a 1080 px
        // screen left is 1080 − 22 − 268 = 790; y is the anchor's bottom minus 12 px, so the popup
        // slightly overlaps the anchor. The anchor's x position plays no part.
        int itemWidth = dpToPx(134);
        int left = screenWidth - dpToPx(11) - itemWidth;
        showAtLocation(v, gravity, left, anchorRect.bottom - dpToPx(6));

    }

    private void hideSystemUi(View view) {
        // Hides the status and navigation bars and lays content out behind them; with immersive
        // sticky the bars reappear only briefly after a swipe.
        final int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        final View rootView = view.getRootView();
        if (rootView != null) {
            rootView.setSystemUiVisibility(flag);
        }
    }

    public void dimWindow(final Activity activity, float value) {
        if (activity == null) {
            return;
        }

        ValueAnimator anim;
        // Only exactly 1.0 restores; any other value dims to 0.9. Example: dimWindow(a, 0.5f)
        // animates alpha from 1.0 to 0.9, not to 0.5.
        if (value == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            anim = ValueAnimator.ofFloat(0.9f, 1.0f);
        } else {
            anim = ValueAnimator.ofFloat(1.0f, 0.9f);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        anim.setDuration(500).start();
        // Each frame copies the animated value into the window's alpha; the attributes must be set
        // back on the window for the change to take effect.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float f = (Float) animator.getAnimatedValue();

                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = f;

                activity.getWindow().setAttributes(lp);
            }
        });
    }

    public void restoreWindow(Activity activity) {
        dimWindow(activity, 1.0f);
    }

    private int dpToPx(int dp) {
        // Converts using the app-wide context from AppCore rather than the popup's own context.
        return DisplayUtils.dpToPx(AppCore.getInstance().getContext(), dp);
    }

    /**
     * adapter实现
     * ClassName:ItemAdapter
     */
    private class ItemAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the caller's list, so the adapter sees later additions to
         * that list.
         */
        private ArrayList<ViewItem> items = new ArrayList<ViewItem>();

        ItemAdapter(ArrayList<ViewItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewItem item = items.get(position);
            ViewHolder holder;
            // A new row inflates its layout and caches its child views in a ViewHolder tag; a
            // recycled row reuses that holder and skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(UiResources.LayoutRes.layout_item_pop, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(UiResources.IdRes.chat_session_window_icon);
                holder.title = (TextView) convertView.findViewById(UiResources.IdRes.txt_title);
                holder.divider = convertView.findViewById(UiResources.IdRes.pop_item_line);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(item.icon);
            holder.title.setText(item.text);
            // Only the third row shows its divider; every other row hides it, and both cases must
            // be set because recycled rows keep their last visibility.
            if (position == 2) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView title;
            public View divider;
        }

    }

    private void refreshList() {
        // Each refresh creates a new adapter wrapping the same items list.
        needsRefresh = false;
        listView.setAdapter(new ItemAdapter(items));
    }

    public void addItem(ViewItem item) {
        // Null items are ignored and do not mark the list stale.
        if (item != null) {
            items.add(item);
            needsRefresh = true;
        }
    }

    public ViewItem getItemAt(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

}
