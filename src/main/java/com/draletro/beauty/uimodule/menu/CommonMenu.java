/*
 * A menu overlay view that inflates its own layout, lists MenuItem entries in a RecyclerView, and
 * slides its content in and out with 100 ms animations. Callers add items, register a selection
 * listener and a hide listener, then call show(). Tapping an item, the cancel text or the empty
 * view runs the hide animation. The view starts GONE and becomes GONE again only when the hide
 * animation ends, and at that point the hide listener learns whether an item click caused the
 * hide. menuItems is the single list the adapter reads.
 */
package com.draletro.beauty.uimodule.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.UiResources;

import java.util.ArrayList;
import java.util.List;

public class CommonMenu extends FrameLayout {

    private static final String TAG = "CommonMenu";

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MenuAdapter adapter;
    TextView cancelText;
    View emptyView;
    RelativeLayout contentLayout;

    ColorStateList defaultTextColor;

    OnMenuItemSelectedListener itemClickListener;
    OnMenuHideListener hideListener;

    Animation showAnimation;
    Animation hideAnimation;

    Context mContext;

    List<MenuItem> menuItems;

    public CommonMenu(@NonNull Context context) {
        this(context, null);
    }

    public CommonMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonMenu(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater.from(mContext).inflate(UiResources.LayoutRes.layout_common_menu,this);

        emptyView = findViewById(UiResources.IdRes.view_common_menu_empty);
        contentLayout = findViewById(UiResources.IdRes.rl_common_menu_content);
        cancelText = findViewById(UiResources.IdRes.tv_common_menu_cancel);
        recyclerView = findViewById(UiResources.IdRes.rv_common_menu);
        // reverseLayout is true, so position 0 sits at the bottom: adding A and then B shows B
        // above A.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,true);
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // This colour list is used by addItem and by MenuItem's two-argument constructor.
        defaultTextColor = (ContextCompat.getColorStateList(mContext,UiResources.ColorRes.text_black_selector));

        emptyView.setOnTouchListener(onTouchListener);

        cancelText.setOnClickListener(cancelClickListener);

        showAnimation = AnimationUtils.loadAnimation(mContext, UiResources.AnimRes.anim_bottom_show);
        // Both animations are forced to 100 ms, whatever the XML resource declares.
        showAnimation.setDuration(100);
        hideAnimation = AnimationUtils.loadAnimation(mContext, UiResources.AnimRes.anim_bottom_hide);
        hideAnimation.setDuration(100);

        menuItems = new ArrayList<>();
        setVisibility(View.GONE);

        setCancelText(mContext.getString(UiResources.StringRes.str_cancel));
    }

    public void setCommonMenuLsn(OnMenuItemSelectedListener listener) {
        itemClickListener = listener;
    }

    public void setMenuHideLsn(OnMenuHideListener listener){
        hideListener = listener;
    }

    public void addItem(String title, int id) {
        addItemWithColor(title,defaultTextColor,id);
    }

    /**
     * Duplicate ids are accepted here. A row added this way is drawn once the adapter next
     * rebinds, for example after addUniqueItem or removeItem calls notifyDataSetChanged.
     */
    public void addItemWithColor(String title, ColorStateList textColor, int id) {
        MenuItem menuItem = new MenuItem(title,textColor,id);
        menuItems.add(menuItem);
    }

    /**
     * Does nothing if an existing item already has this id, whatever its title. Otherwise it
     * appends the item in the warning colour and refreshes the list.
     */
    public void addUniqueItem(String title, int id) {

        for (MenuItem item : menuItems) {
            if (item.id == id) {
                return;
            }
        }
        ColorStateList warnColor = ContextCompat.getColorStateList(mContext,UiResources.ColorRes.warn_text_color_selector);
        MenuItem menuItem = new MenuItem(title,warnColor,id);
        menuItems.add(menuItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first item with the id. The loop must break right after remove, because
     * continuing a for-each over a modified ArrayList throws ConcurrentModificationException.
     */
    public void removeItem(int id) {
        for (MenuItem item : menuItems) {
            if (item.id == id) {
                menuItems.remove(item);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setCancelText(String text){
        cancelText.setText(text);

    }

    public void hide() {
       hideWithAnimation(false);
    }

    /**
     * Clearing stops any running show animation first. A fresh listener replaces the previous one
     * on each call, so only the latest fromItemClick value reaches notifyHidden.
     */
    public void hideWithAnimation(final boolean fromItemClick) {
        contentLayout.clearAnimation();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view goes GONE only after the slide finishes, so the content stays
                    // visible while it animates out.
                    setVisibility(GONE);
                    notifyHidden(fromItemClick);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        contentLayout.startAnimation(hideAnimation);

    }

    void notifyHidden(boolean fromItemClick) {
        if (null != hideListener) {
            hideListener.onHidden(fromItemClick);
        }
    }

    /**
     * Visibility is set right after the animation starts; calling show() again restarts the
     * slide-in.
     */
    public void show() {

        contentLayout.clearAnimation();
        contentLayout.startAnimation(showAnimation);
        setVisibility(VISIBLE);


    }

    public interface OnMenuItemSelectedListener {
        void onItemSelected(int itemId);
    }

    public interface OnMenuHideListener{
        void onHidden(boolean fromItemClick);
    }

    OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN dismisses the menu and consumes the gesture; other actions return
            // false and are not handled here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hide();
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    class MenuAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = View.inflate(mContext,UiResources.LayoutRes.common_menu_item,null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
            return new MenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MenuViewHolder menuViewHolder = (MenuViewHolder) holder;

            // position maps directly into menuItems. A null entry is logged, and the recycled row
            // keeps whatever it showed before.
            MenuItem item = menuItems.get(position);
            if (null == item) {
                Logger.e(TAG,"menu item is null");
                return;
            }

            menuViewHolder.titleView.setText(item.title);
            menuViewHolder.titleView.setTextColor(item.textColor);
            // A new listener on each bind captures the item's id, so a recycled row reports the
            // item it currently shows.
            menuViewHolder.titleView.setOnClickListener(new MenuItemClickListener(item.id));
        }

        @Override
        public int getItemCount() {
            // The adapter is attached before the constructor creates menuItems, so a null list
            // counts as zero rows.
            return null == menuItems ? 0 : menuItems.size();
        }


        class MenuViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(UiResources.IdRes.tv_common_menu_item);
            }
        }

        class MenuItemClickListener implements OnClickListener {

            int id;

            public MenuItemClickListener(int id) {
                this.id = id;
            }

            @Override
            public void onClick(View v) {

                // The hide animation starts before the listener runs, so onItemSelected fires at
                // once and onHidden(true) follows when the animation ends.
                hideWithAnimation(true);

                if (null != itemClickListener) {
                    itemClickListener.onItemSelected(id);
                }
            }
        }
    }

    class MenuItem {
        String title;
        ColorStateList textColor;
        int id;

        public MenuItem(String title, int id){
            this(title,defaultTextColor,id);
        }

        public MenuItem(String title, ColorStateList textColor, int id) {
            this.title = title;
            this.textColor = textColor;
            this.id = id;
        }
    }
}
