/*
 * Binds ShareItem entries into a row of label views, each showing its string above its icon.
 * During binding the item's ShareApi is stored as the view tag. One shared click handler reads
 * that tag back and forwards it to the listener set through setShareClickListener. getItemCount
 * reads the list directly, so a list must be set before the view lays out.
 */
package com.draletro.beauty.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.share.ShareApi;

import java.util.List;

class ShareItemAdapter extends RecyclerView.Adapter {

    /**
     * Edge items are wider by exactly the edge padding: 107 dp minus 21 dp of inner padding leaves
     * the same 86 dp of content as a middle item.
     */
    public static final int ITEM_WIDTH_DP = 86;
    public static final int EDGE_ITEM_WIDTH_DP = 107;
    public static final int EDGE_PADDING_DP = 21;
    private List<ShareItem> items;
    private Context context;

    private ShareListView.ShareItemClickListener itemClickListener;


    // On click event handler for share view
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Only a ShareApi tag is forwarded; views bound without one are ignored.
            if (tag == null || !(tag instanceof ShareApi)) {
                return;
            }
            ShareApi shareTarget = (ShareApi) tag;
            itemClickListener.onShareClick(shareTarget);
        }
    };

    public ShareItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareItemViewHolder viewHolder = (ShareItemViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    /**
     * viewType is ignored because every item uses the same share_item layout.
     */
    public ShareItemViewHolder createItemView(ViewGroup parent, int viewType) {
        final View root = View.inflate(context, R.layout.share_item, null);
        return new ShareItemViewHolder(root);
    }

    public void setShareItemList(List<ShareItem> items) {
        this.items = items;
    }

    public void bindItem(ShareItemViewHolder viewHolder, int position) {
        ShareItem item = items.get(position);

        viewHolder.nameText.setText(item.titleRes);
        Drawable iconDrawable = context.getResources().getDrawable(item.iconRes);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; with the default empty bounds the icon would not show.
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        viewHolder.nameText.setCompoundDrawables(null, iconDrawable, null, null);

        // The tag and listener are set again on every bind, so a recycled holder always reports
        // the item it now shows.
        viewHolder.itemView.setTag(item.shareTarget);
        viewHolder.itemView.setOnClickListener(itemClickHandler);

        // Each branch sets both width and padding because holders are recycled, and the middle
        // branch resets padding to zero so a former edge holder loses its inset. With a single
        // item, position 0 matches first and only the left inset is applied.
        if (position == 0) {
            FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
            textLayoutParams.width = MiscUtil.dpToPxApp(EDGE_ITEM_WIDTH_DP);
            viewHolder.nameText.setLayoutParams(textLayoutParams);
            viewHolder.nameText.setPadding(MiscUtil.dpToPxApp(EDGE_PADDING_DP), 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
            textLayoutParams.width = MiscUtil.dpToPxApp(EDGE_ITEM_WIDTH_DP);
            viewHolder.nameText.setPadding(0, 0, MiscUtil.dpToPxApp(EDGE_PADDING_DP), 0);
            viewHolder.nameText.setLayoutParams(textLayoutParams);
        } else {
            FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
            textLayoutParams.width = MiscUtil.dpToPxApp(ITEM_WIDTH_DP);
            viewHolder.nameText.setPadding(0, 0, 0, 0);
            viewHolder.nameText.setLayoutParams(textLayoutParams);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setShareClickListener(ShareListView.ShareItemClickListener listener) {
        itemClickListener = listener;
    }

    static class ShareItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView nameText;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = this.itemView.findViewById(R.id.share_item_name);
        }

    }
}
