/*
 * Shows a horizontal strip of camera modes in a RecyclerView, padded at each end by a spacer entry
 * so the chosen mode can sit in the middle of the screen. Taps go through onItemClicked and drags
 * end in snapToNearestItem. Both lead to selectIndex, which posts a scroll that re-centres the
 * chosen entry. When a listener is set, it also records the new cameraType, recolours the labels
 * and calls the listener. scrollOffset, summed by the scroll listener, is the shared measure
 * behind every scroll distance and snap decision.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeView extends RelativeLayout {
    /**
     * Type given to the padding entries at both ends; the adapter also returns it as their view
     * type.
     */
    private static final int SPACER_TYPE = -1;
    public static final int DEFAULT_TYPE = 0;

    /**
     * Width of one mode entry in pixels. It is static, so refresh changing it to 50dp affects
     * every instance, and every offset below is a multiple of it.
     */
    private static int itemWidth = MiscUtil.dpToPxApp(45.0f);

    private Context mContext;
    private RecyclerView recyclerView;
    private CameraTypeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout.LayoutParams itemLayoutParams;
    private LinearLayout.LayoutParams spacerLayoutParams;
    private OnCameraTypeChangeListener chooseListener;
    private int blackColor;
    private int transparentColor;

    private List<CameraTypeItem> items = new ArrayList<>(6);
    /**
     * Type of the selected mode; refreshItemColors compares each item's type with it to choose the
     * highlight.
     */
    private int cameraType = DEFAULT_TYPE;
    private boolean fullScreen = false;
    /**
     * Index of the entry that is centred when scrollOffset is zero; every (index - centerIndex) *
     * itemWidth distance is measured from it.
     */
    private int centerIndex;
    /**
     * buildItems replaces the initial 2 with the index of the entry matching cameraType, which is
     * 1 for the built list.
     */
    private int currentIndex = 2;
    private int lastSelectedIndex = currentIndex;
    /**
     * Sum of every dx reported since creation or the last refresh; zero means centerIndex is
     * centred, and negative values mean the strip moved toward its start.
     */
    private int scrollOffset = 0;
    private boolean touchable = true;
    private ImageView tipImage;
    private Handler handler;

    public static final int DEFAULT_INDEX = 2;

    public interface OnCameraTypeChangeListener {
        void onCameraTypeChanged(int cameraType);
    }

    public CameraTypeView(Context context) {
        super(context);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setChooseCameraTypeLsn(OnCameraTypeChangeListener callback) {
        this.chooseListener = callback;
    }

    /**
     * Spacers are (screenWidth - itemWidth) / 2 wide, so spacer, item and spacer add up to the
     * screen width. For example, a 1080 px screen with itemWidth 135 gives 472 px spacers. The
     * first positioning is posted to the main looper so it runs after construction has returned.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.layout_camera_type, this);
        blackColor = ContextCompat.getColor(mContext, R.color.black_forty_percent);
        transparentColor = ContextCompat.getColor(mContext, R.color.transparent);
        recyclerView = (RecyclerView) findViewById(R.id.rv_layout_camera_type);
        tipImage = (ImageView) findViewById(R.id.iv_layout_camera_type_tip);
        handler = new Handler(Looper.getMainLooper());
        adapter = new CameraTypeAdapter(mContext);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        spacerLayoutParams = new LinearLayout.LayoutParams(
                (MiscUtil.getScreenWidth() - itemWidth) / 2,
                LinearLayout.LayoutParams.MATCH_PARENT);
        buildItems();
        refreshItemColors();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Putting the current entry one spacer width from the left edge centres it.
                layoutManager.scrollToPositionWithOffset(currentIndex,
                        (MiscUtil.getScreenWidth() - itemWidth) / 2);
            }
        });
    }

    /**
     * Returning false lets the RecyclerView still drag and fling from the same events; returning
     * true while untouchable consumes them so the strip cannot move.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!touchable) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The snap target is chosen from scrollOffset as it stands at finger lift.
                snapToNearestItem();
            }
            return false;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollState;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset += dx;
            // When a scroll arrives while no drag or settle is under way, the strip is nudged by
            // the target offset for currentIndex minus scrollOffset. For example, currentIndex
            // equal to centerIndex with scrollOffset 30 gives smoothScrollBy(-30).
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (CameraTypeView.this.recyclerView.getScrollX() !=
                        (currentIndex - centerIndex) * itemWidth) {
                    int toX = (currentIndex - centerIndex) * itemWidth - scrollOffset;
                    CameraTypeView.this.recyclerView.smoothScrollBy(toX, 0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
        }
    };

    /**
     * Ignores calls while untouchable and indices at or past items.size(). The Runnable reads the
     * captured index to get the type, but reads currentIndex only when it runs to get the scroll
     * distance.
     */
    private void selectIndex(final int index, boolean force) {
        if (!touchable) {
            return;
        }
        if (index >= items.size()) {
            return;
        }
        this.currentIndex = index;
        // Position 1 is kept out of lastSelectedIndex, so restoreLastSelection returns to the
        // selection made before it.
        if (this.currentIndex != 1) {
            lastSelectedIndex = this.currentIndex;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 将用户点击的元素滑动到中间位置
                int toX = (currentIndex - centerIndex) * itemWidth - scrollOffset;
                // For example, itemWidth 135, centerIndex 1, currentIndex 2 and scrollOffset 40
                // scroll 95 px forward.
                recyclerView.smoothScrollBy(toX, 0);
                int type = items.get(index).type;
                // Re-selecting the current type still scrolls, but the listener fires only on a
                // real change.
                if (cameraType == type) {
                    return;
                }
                // Without a listener the type is not recorded either, so cameraType and the
                // highlight stay unchanged.
                if (chooseListener != null) {
                    cameraType = type;
                    chooseListener.onCameraTypeChanged(type);
                    refreshItemColors();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Scrolls by (currentIndex - 3) * itemWidth - scrollOffset; for example, lastSelectedIndex 1
     * with 135 px items and scrollOffset 0 gives -270. It sets cameraType through setType, so no
     * listener is called, no recolouring happens and touchable is not checked.
     */
    public void restoreLastSelection() {
        if (currentIndex == lastSelectedIndex) {
            return;
        }
        currentIndex = lastSelectedIndex;
        int toX = (currentIndex - 1) * itemWidth - itemWidth * 2 - scrollOffset;
        recyclerView.smoothScrollBy(toX, 0);
        setType(currentIndex);
    }

    /**
     * The tip marker is a 6dp dot with a 6dp bottom margin in normal mode and 11dp with a 3dp
     * margin in full screen. Repeating the current value returns early.
     */
    public void setFullScreen(boolean fullScreen) {
        if (this.fullScreen == fullScreen) {
            return;
        }
        this.fullScreen = fullScreen;
        boolean enable = !this.fullScreen;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tipImage.getLayoutParams();
        layoutParams.width = enable ? (MiscUtil.dpToPxApp(6.0f)) : (MiscUtil.dpToPxApp(11.0f));
        layoutParams.height = enable ? (MiscUtil.dpToPxApp(6.0f)) : (MiscUtil.dpToPxApp(11.0f));
        layoutParams.bottomMargin = enable ? (MiscUtil.dpToPxApp(6.0f)) : (MiscUtil.dpToPxApp(3.0f));
        tipImage.setLayoutParams(layoutParams);
        tipImage.setBackgroundResource(enable ?
                R.drawable.camera_type_point : R.drawable.ic_camera_type_point);
        refreshItemColors();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setTouchAble(boolean enable) {
        touchable = enable;
    }

    /**
     * Rounds scrollOffset to whole item widths and posts a selection that many entries from
     * centerIndex. Each band reaches half a width either side; with itemWidth 135, an offset of
     * -200 falls in [-202.5, -67.5) and selects centerIndex - 1. Offsets past 3.5 widths in either
     * direction select nothing.
     */
    private void snapToNearestItem() {
        if ((scrollOffset >= (0 - 0.5f) * itemWidth) && (scrollOffset <= (0 + 0.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex, false);
                }
            });
        } else if ((scrollOffset < (0 - 0.5f) * itemWidth)
                && (scrollOffset >= (0 - 1.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex - 1, false);
                }
            });
        } else if ((scrollOffset < (0 - 1.5f) * itemWidth)
                && (scrollOffset >= (0 - 2.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex - 2, false);
                }
            });
        } else if ((scrollOffset < (0 - 2.5f) * itemWidth)
                && (scrollOffset >= (0 - 3.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex - 3, false);
                }
            });
        } else if ((scrollOffset > (0 + 0.5f) * itemWidth)
                && (scrollOffset <= (0 + 1.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex + 1, false);
                }
            });
        } else if ((scrollOffset > (0 + 1.5f) * itemWidth)
                && (scrollOffset <= (0 + 2.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex + 2, false);
                }
            });
        } else if ((scrollOffset > (0 + 2.5f) * itemWidth)
                && (scrollOffset <= (0 + 3.5f) * itemWidth)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectIndex(centerIndex + 3, false);
                }
            });
        }
    }

    public void selectItem(int position) {
        selectIndex(position, false);
    }

    /**
     * Records the type only: no scroll, recolouring or listener call.
     */
    private void setType(int position) {
        cameraType = items.get(position).type;
    }

    /**
     * Selects the first entry with this type by the same path as a tap. A type that is already
     * current, or that no entry has, is ignored.
     */
    @UiThread
    public void setCameraType(int type) {
        if (type == cameraType) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).type == type) {
                selectIndex(i, false);
                return;
            }
        }
    }

    public int getCameraType() {
        return cameraType;
    }

    private void onItemClicked(int position) {
        selectIndex(position, false);
    }

    /**
     * Rebuilds sizes and items for a 50dp width. scrollOffset is zeroed because the strip is
     * repositioned at once, not posted, to centre currentIndex.
     */
    public void refresh() {
        itemWidth = MiscUtil.dpToPxApp(50.0f);
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        spacerLayoutParams = new LinearLayout.LayoutParams(
                (MiscUtil.getScreenWidth() - itemWidth) / 2,
                LinearLayout.LayoutParams.MATCH_PARENT);
        buildItems();
        refreshItemColors();
        scrollOffset = 0;
        layoutManager.scrollToPositionWithOffset(currentIndex, (MiscUtil.getScreenWidth() - itemWidth) / 2);
    }

    /**
     * The entry matching cameraType gets the selected colour, and every other entry, spacers
     * included, gets the normal one; both colours depend on fullScreen.
     */
    private void refreshItemColors() {
        int selectedColor = ContextCompat.getColor(mContext,
                fullScreen ? R.color.white : R.color.main_not_fullscreen_color);
        int normalColor = ContextCompat.getColor(mContext,
                fullScreen ? R.color.white_fifty_percent : R.color.light_black_fifty_percent);
        for (CameraTypeItem item : items) {
            if (item.type == cameraType) {
                item.color = selectedColor;
            } else {
                item.color = normalColor;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds spacer, shot entry, spacer, then points all three indices at the first entry whose
     * type equals cameraType. If none matches, they keep their values. Both spacers share one
     * LayoutParams object.
     */
    private void buildItems() {
        CameraTypeItem one = new CameraTypeItem(DEFAULT_TYPE,
                mContext.getString(R.string.str_shot), 0, itemLayoutParams);
        CameraTypeItem spacer1 = new CameraTypeItem(SPACER_TYPE, "", 0, spacerLayoutParams);
        CameraTypeItem spacer2 = new CameraTypeItem(SPACER_TYPE, "", 0, spacerLayoutParams);
        items.clear();
        items.add(spacer1);
        items.add(one);
        items.add(spacer2);
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).type == cameraType) {
                currentIndex = i;
                centerIndex = currentIndex;
                lastSelectedIndex = currentIndex;
                break;
            }
        }
    }

    /**
     * One strip entry: its type, label, display colour and the LayoutParams whose width the
     * adapter applies.
     */
    class CameraTypeItem {
        int type;
        String text;
        int color;
        int position;
        LinearLayout.LayoutParams layoutParams;

        CameraTypeItem(int type, String text, int color, LinearLayout.LayoutParams layoutParams) {
            this.type = type;
            this.text = text;
            this.color = color;
            this.layoutParams = layoutParams;
        }

        public void setPosition(int pos) {
            this.position = pos;
        }

    }

    class CameraTypeAdapter extends RecyclerView.Adapter<CameraTypeAdapter.CameraTypeViewHolder> {
        Context context;
        LayoutInflater inflater;

        CameraTypeAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public CameraTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView produceTypeView;
            if (viewType == SPACER_TYPE) {
                produceTypeView = (TextView) inflater
                        .inflate(R.layout.camera_type_item_layout, parent, false);
            } else {
                produceTypeView = (TextView) inflater
                        .inflate(R.layout.camera_type_item_layout, parent, false);
            }
            return new CameraTypeViewHolder(produceTypeView);
        }

        @Override
        public void onBindViewHolder(CameraTypeViewHolder pHolder, int pPosition) {
            // Spacers are recognised here by position, first and last, not by type.
            if (pPosition == 0 || pPosition == getItemCount() - 1) {
                bindSpacer(pHolder, pPosition);
            } else {
                bindItemText(pHolder, pPosition);
            }
        }

        /**
         * Text and click listener are cleared because a recycled holder may have shown a mode
         * before.
         */
        private void bindSpacer(CameraTypeViewHolder holder, int pos) {
            TextView textView = holder.textView;
            textView.setText("");
            textView.setOnClickListener(null);
            textView.setLayoutParams(spacerLayoutParams);
        }

        private void bindItemText(CameraTypeViewHolder holder, final int position) {
            CameraTypeItem item = items.get(position);
            holder.textView.setText(item.text);
            holder.textView.setTextColor(item.color);
            // Only the width is copied from the item; the height stays that of the inflated
            // layout.
            ViewGroup.LayoutParams layoutParams = holder.textView.getLayoutParams();
            layoutParams.width = item.layoutParams.width;
            holder.textView.setLayoutParams(layoutParams);
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndex != position) {
                        onItemClicked(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        class CameraTypeViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            CameraTypeViewHolder(View itemView) {
                super(itemView);
                this.textView = (TextView) itemView;
            }
        }
    }
}
