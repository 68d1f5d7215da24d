/*
 * A FrameLayout that inflates a horizontal scroller and turns a TreeMap of GridItem groups into
 * rows of EffectsButtons, with a thin divider between groups. buildGrid runs once per view,
 * computes a shared margin so the buttons fill the screen width, and wires each enabled button to
 * report its group key and id through the callback. The buttons list keeps creation order across
 * all groups, and the selection and clickability methods address buttons by that order.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.module.R;
import com.draletro.beauty.uimodule.view.EffectsButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 多种取景框画面比例的封装view，方便切换比例时使用
 *
 */
public class MultiGridView extends FrameLayout {
    HorizontalScrollView scrollView;
    View divideView;
    List<EffectsButton> buttons;
    List<ImageView> dividers;
    /**
     * Both values are stored as Integer view tags; the clickability methods compare against
     * lockedTag to skip locked buttons.
     */
    private int selectedTag = 65670;  //随便写的两个特殊tag，方便后面标识
    private int lockedTag = 65671;
    boolean clickable;
    private MultiGridSelectCallback selectCallback;
    private Context mContext;
    final float initialRatio = 6.5f;
    /**
     * Reset at the start of each group so only that group's first button gets a left margin.
     */
    boolean isFirstButton = true;

    public MultiGridView(@NonNull Context context) {
        this(context, null, 0);
    }

    public MultiGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiGridView(@NonNull final Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The layout is attached to this view, so later findViewById calls find its children.
        inflate(context, R.layout.layout_multi_grid, this);
        buttons = new ArrayList<>();
        dividers = new ArrayList<>();
    }

    public void setItems(TreeMap<Integer, List<GridItem>> itemsMap, int selectedId, boolean clickable) {
        buildGrid(itemsMap, selectedId, clickable, false);
    }

    /**
     * 让view填满整个宽度
     *
     */
    private int calculateItemWidth(TreeMap<Integer, List<GridItem>> itemsMap, int defaultWidth) {
        // Returns the margin to use where an item's margin is -1. It adds up fixed widths, using
        // defaultWidth where width is -1, and fixed margins, counts the -1 margins, then splits
        // the leftover screen width less 20dp evenly between them. Example: four items, 40dp
        // default width, no margins, 360dp screen gives (360 − 20 − 160) / 5 = 36dp.
        Set<Map.Entry<Integer, List<GridItem>>> entries = itemsMap.entrySet();
        Iterator<Map.Entry<Integer, List<GridItem>>> iterator = entries.iterator();
        int totalWidth = 0;
        int totalMarginCount = 0;
        int actualTotalMargin = 0;
        boolean isLastSteel = false;
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<GridItem>> entry = iterator.next();
            Integer count = entry.getKey();
            List<GridItem> items = itemsMap.get(count);
            Iterator<GridItem> itemIterator = items.iterator();
            boolean isFirstItem = true;
            while (itemIterator.hasNext()) {
                GridItem item = itemIterator.next();
                if (item.getWidth() == -1) {
                    totalWidth += defaultWidth;
                } else {
                    totalWidth += item.getWidth();
                }
                if (item.getMargin() == -1) {
                    totalMarginCount++;
                    isLastSteel = true;
                } else {
                    if (isFirstItem) {
                        // A fixed margin on a group's first item counts twice, matching the left
                        // and right margins buildGrid gives that button.
                        totalWidth += item.getMargin() + item.getMargin();
                    } else {
                        totalWidth += item.getMargin();
                    }
                    isLastSteel = false;
                }
                isFirstItem = false;
            }
            // A group whose last item uses the computed margin needs one more gap, for the first
            // button's extra left margin.
            if (isLastSteel) {
                totalMarginCount++;
            }
        }
        actualTotalMargin = MiscUtil.getScreenWidth() - MiscUtil.dpToPxApp(20) - totalWidth;
        return actualTotalMargin / totalMarginCount;
    }

    public void buildGrid(TreeMap<Integer, List<GridItem>> itemsMap, final int selectedId, boolean clickable, final boolean filterDefault) {
        // Returns on a null or empty map, and on every call after the first because scrollView is
        // set only past these checks; either way clickable stays unchanged.
        if (itemsMap == null || itemsMap.isEmpty()) {
            return;
        }
        if (scrollView != null) {
            return;
        }

        final int edgeMargin = calculateItemWidth(itemsMap, MiscUtil.dpToPxApp(40));

        this.clickable = clickable;
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        divideView = findViewById(R.id.view_divide);
        // The divider view is hidden when the intro store returns 2 for key 20188, whose default
        // is 1.
        if (AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20188, 1) == 2) {
            divideView.setVisibility(GONE);
        }
        // Returning true consumes the touch, so the scroller does not move while clickable is
        // false.
        scrollView.setOnTouchListener(blockTouchListener);

        LinearLayout llGrid = (LinearLayout) findViewById(R.id.ll_gridcamera_mutilgrid);
        //使用具体值和默认的不一样
        LinearLayout.LayoutParams specialParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every divider shares this one params object: 1 pixel wide, full height, 15dp above and
        // below.
        specialParams.setMargins(0, MiscUtil.dpToPxApp(15), 0, MiscUtil.dpToPxApp(15));

        Set<Map.Entry<Integer, List<GridItem>>> entries = itemsMap.entrySet();
        Iterator<Map.Entry<Integer, List<GridItem>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<GridItem>> entry = iterator.next();
            final Integer key = entry.getKey();
            final List<GridItem> items = itemsMap.get(key);
            // A divider is made and listed for every group, empty or last ones included, so
            // dividers index i matches group i even when that divider never enters the layout.
            ImageView divider = new ImageView(mContext);
            dividers.add(divider);
            divider.setAlpha(clickable ? 1.0f : 0.3f);
            if (items == null || items.isEmpty()) {
                continue;
            }
            //遍历每一项
            isFirstButton = true;
            for (final GridItem item : items) {
                final EffectsButton effectsButton = new EffectsButton(mContext);
                //设置背景图片和未选中的区别
                StateListDrawable listDrawable = new StateListDrawable();
                // GridFactory hands GridItem its ic_grid_*_normal icon as selectedResId and its
                // ic_grid_*_selected icon as normalResId, so the two are crossed here on purpose.
                listDrawable.addState(new int[]{android.R.attr.state_selected},
                        getResources().getDrawable(item.getNormalResId()));
                listDrawable.addState(new int[]{},
                        getResources().getDrawable(item.getSelectedResId()));
                // Every item whose id equals selectedId starts selected and gets selectedTag.
                if (item.getId() == selectedId) {
                    effectsButton.setSelected(true);
                    effectsButton.setTag(selectedTag);
                } else {
                    effectsButton.setSelected(false);
                }

                effectsButton.setBackgroundDrawable(listDrawable);


                // The first button of a group gets a margin on both sides and the rest only on the
                // right, so neighbours sit one margin apart.
                if (isFirstButton) {
                    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(MiscUtil.dpToPxApp(45), MiscUtil.dpToPxApp(45));
                    if (item.getMargin() == -1) {
                        rootParams.setMargins(edgeMargin, 0, edgeMargin, 0);
                    } else {
                        rootParams.setMargins(item.getMargin(), 0, item.getMargin(), 0);
                    }
                    llGrid.addView(effectsButton, rootParams);
                    isFirstButton = false;
                } else {
                    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(MiscUtil.dpToPxApp(45), MiscUtil.dpToPxApp(45));
                    if (item.getMargin() == -1) {
                        rootParams.setMargins(0, 0, edgeMargin, 0);
                    } else {
                        rootParams.setMargins(0, 0, item.getMargin(), 0);
                    }
                    llGrid.addView(effectsButton, rootParams);
                }

                // Locked items are always enabled; otherwise clickable, or filterDefault with an
                // id accepted by isDefaultItem, enables the button. Example: clickable false,
                // filterDefault true and id 3 give false and alpha 0.3.
                boolean enable = clickable | item.isLocked() | (filterDefault && isDefaultItem(item));
                effectsButton.setAlpha(enable ? 1.0f : 0.3f);
                effectsButton.setClickable(enable);
                if (item.isLocked()) {
                    // The locked tag replaces the selected tag when both apply.
                    effectsButton.setTag(lockedTag);
                }
                if (enable) {
                    // Only buttons enabled at this point get a click listener.
                    effectsButton.setOnClickEffectButtonListener(new EffectsButton.EffectClickListener() {
                        @Override
                        public void onClickEffect() {
                            // With no callback set, a click does nothing: no report, no stored id
                            // and no selection change.
                            if (selectCallback != null) {
                                selectCallback.onSelect(key, item.getId());
                                if (isRecordedType(item.getId())) {
                                    Logger.i("MultiGridView", "needRecorded:" + item.getId());
                                    // For ids 0, 1 and 2 the id is written to config key 159.
                                    AppCore.getInstance().getConfigStore().setInt(159, item.getId());
                                }
                                // Selection moves only when the two drawable ids differ; indexOf
                                // finds the button's place in creation order.
                                if (item.getSelectedResId() != item.getNormalResId()) {
                                    setSelectedItem(buttons.indexOf(effectsButton));
                                }
                            }
                        }
                    });
                }
                buttons.add(effectsButton);
            }
            // A divider goes into the layout only when another group follows.
            if (iterator.hasNext()) {
                divider.setBackgroundResource(R.color.white_twenty_percent);
                llGrid.addView(divider, specialParams);
            }
        }
    }

    /**
     * True for ID_NONE, the three ratio ids and ID_SPECIAL; ID_CIRCLE (3) is not among them.
     */
    boolean isDefaultItem(GridItem item) {
        return item.getId() == -1
                || item.getId() == 0
                || item.getId() == 1
                || item.getId() == 2
                || item.getId() == 20;
    }

    View.OnTouchListener blockTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return !clickable;
        }
    };

    /**
     * Sets alpha and clickability on every button except those tagged locked, which keep what
     * buildGrid gave them, and on every divider; the stored flag also drives the scroller's touch
     * blocking.
     */
    public void setUpClickAble(boolean isClickable) {
        this.clickable = isClickable;

        //设置按钮是否可以点击
        Iterator<EffectsButton> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            EffectsButton button = iterator.next();
            if (button.getTag() != null && button.getTag() instanceof Integer && (int)button.getTag() == lockedTag) {
                continue;
            }
            button.setAlpha(isClickable ? 1.0f : 0.3f);
            button.setClickable(isClickable);
        }

        //设置分割线是否透明
        for (ImageView imageView : dividers) {
            imageView.setAlpha(isClickable ? 1.0f : 0.3f);
        }

    }

    /**
     * 除了默认的四个元素，设置其它元素是否可以点击
     */
    public void setMultiGridClickAble(boolean isClickable) {

        // Buttons 0 to 3 and the first divider are left alone; with the single group of four from
        // GridFactory.buildItems, both loops change nothing.
        for (int i = 4; i < buttons.size(); i++) {
            if (buttons.get(i).getTag() != null && buttons.get(i).getTag() instanceof Integer && (int)buttons.get(i).getTag() == lockedTag) {
                continue;
            }
            buttons.get(i).setAlpha(isClickable ? 1.0f : 0.3f);
            buttons.get(i).setClickable(isClickable);
        }

        for (int i = 1; i < dividers.size(); i++) {
            dividers.get(i).setAlpha(isClickable ? 1.0f : 0.3f);
        }
    }

    /**
     * Selects only the button at index and clears the rest; an index of -1, as indexOf returns for
     * an unknown button, clears all. Tags are not changed.
     */
    public void setSelectedItem(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            if (i == index) {
                buttons.get(i).setSelected(true);
                continue;
            }
            buttons.get(i).setSelected(false);
        }
    }

    public interface MultiGridSelectCallback {
        /**
         * The first argument receives the group key from buildGrid.
         */
        void onSelect(int needDivier, int type);
    }

    public void setMultiGridSelectCallback(MultiGridSelectCallback callback) {
        this.selectCallback = callback;
    }

    /**
     * 0：9:16，1：3：4，2：1：1
     */
    private boolean isRecordedType(int id) {
        // True for the 9:16, 3:4 and 1:1 ids, the ones a click stores in the config.
        if (id == 0 || id == 1 || id == 2) {
            return true;
        } else {
            return false;
        }
    }
}
