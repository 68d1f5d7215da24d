/*
 * RecyclerView adapter that shows music type names as fixed-width cells and highlights the cell at
 * selectedIndex with an indicator icon and the main text color. setItems can be called from any
 * thread because it posts the list swap to the main looper. A click on a name reports its bound
 * position to an OnItemSelectedListener. setSelectedIndex redraws every cell.
 */
package com.draletro.beauty.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;

import java.util.List;

public class AudioTypeAdapter extends RecyclerView.Adapter {

    public static final int ITEM_WIDTH = MiscUtil.dpToPxApp(58.0F);

    List<MusicItem> items;
    /**
     * Kept separately from items, so getItemCount returns 0 until the first posted setItems has
     * run.
     */
    int itemCount = 0;
    int selectedIndex = 0;

    Context mContext;
    OnItemSelectedListener listener;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The list and the count are swapped together inside the posted Runnable, so RecyclerView
     * never sees them disagree on the main thread; the list reference is held, not copied, and a
     * null list throws in size().
     */
    public void setItems( final List<MusicItem> items){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioTypeAdapter.this.items = items;
                itemCount = AudioTypeAdapter.this.items.size();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Not posted, so call it on the main thread; it refreshes all items so both the old and the
     * new selection repaint.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public AudioTypeAdapter(Context mContext, OnItemSelectedListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  View.inflate(mContext, R.layout.choose_audio_type_item,null);
        // Inflated without a parent, so the layout params are set here: ITEM_WIDTH wide (58 dp
        // converted to pixels) and matching the parent's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ITEM_WIDTH,ViewGroup.LayoutParams.MATCH_PARENT));
        return new AudioTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MusicItem item = items.get(position);
        AudioTypeViewHolder viewHolder = (AudioTypeViewHolder) holder;
        viewHolder.nameView.setText(item.getName());
        // A new listener on each bind captures the position at bind time.
        viewHolder.nameView.setOnClickListener(new ItemClickListener(position));
        // The selected cell shows the index icon with app_text; every other cell hides it (GONE)
        // and uses app_text_hint.
        if (position == selectedIndex){
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.app_text));
        }else {
            viewHolder.indexView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.app_text_hint));
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class AudioTypeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView tipView;
        ImageView indexView;
        RelativeLayout container;

        public AudioTypeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_choose_audio_type_item_name);
            tipView = (ImageView) itemView.findViewById(R.id.iv_choose_audio_type_item_tip);
            indexView = (ImageView) itemView.findViewById(R.id.iv_choose_audio_type_item_index);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_choose_audio_type_item);
        }
    }

    interface OnItemSelectedListener{

        void onItemSelected(int index);
    }

    class ItemClickListener implements View.OnClickListener{

        int index;

        ItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (listener!=null){
                listener.onItemSelected(index);
            }
        }
    }

}
