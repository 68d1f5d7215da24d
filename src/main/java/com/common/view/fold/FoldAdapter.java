package com.common.view.fold;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.common.view.fold.holder.FoldChildHolder;
import com.common.view.fold.holder.FoldGroupHolder;
import com.lemon.faceu.common.storage.SelectableItems;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups that unfold: each group has a row, and a selected group with items shows its
 * items' rows right after it.
 */
public abstract class FoldAdapter<G extends FoldGroupHolder, C extends FoldChildHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_GROUP = 0;
    public static final int VIEW_TYPE_CHILD = 1;

    final List<SelectableItems> groups = new ArrayList<>();
    // one entry a row: the group's index, and the child's index or -1 for the group's own row
    final List<int[]> rows = new ArrayList<>();

    public abstract G createItemHolder(ViewGroup parent, int viewType);

    public abstract C createChildHolder(ViewGroup parent, int viewType);

    public abstract void bindItemHolder(G holder, int position, SelectableItems data);

    public abstract void bindChildHolder(C holder, int position, SelectableItems parent, int childPosition);

    public void setGroups(List<? extends SelectableItems> items) {
        // The groups are copied into this adapter's own list, and null leaves the list empty.
        groups.clear();
        if (items != null) {
            groups.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** a group is unfolded while it is selected and has items */
    public boolean isGroupExpanded(SelectableItems group) {
        return group != null && group.isSelected() && group.getItemCount() > 0;
    }

    /** whether any group is unfolded */
    public boolean isExpanded() {
        for (SelectableItems group : groups) {
            if (isGroupExpanded(group)) {
                return true;
            }
        }
        return false;
    }

    /** the group at this position changed; its items are shown or hidden again */
    public void notifyGroupChanged(int position) {
        // Rows follow each group's selection and item count, so the whole list is refreshed rather
        // than the one position.
        notifyDataSetChanged();
    }

    /**
     * This runs on every count, type and bind call, so rows always match the groups' current
     * state. A selected group with no items adds no child rows. For example, groups A (selected, 2
     * items) and B give [0,-1], [0,0], [0,1], [1,-1].
     */
    void buildRows() {
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            rows.add(new int[]{g, -1});
            if (isGroupExpanded(groups.get(g))) {
                for (int c = 0; c < groups.get(g).getItemCount(); c++) {
                    rows.add(new int[]{g, c});
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        buildRows();
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        buildRows();
        return rows.get(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_CHILD gets a group holder.
        return viewType == VIEW_TYPE_CHILD ? createChildHolder(parent, viewType) : createItemHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        buildRows();
        int[] row = rows.get(position);
        // The casts below hold only while createItemHolder returns a G and createChildHolder
        // returns a C for the matching view types.
        SelectableItems group = groups.get(row[0]);
        if (row[1] < 0) {
            bindItemHolder((G) holder, position, group);
        } else {
            bindChildHolder((C) holder, position, group, row[1]);
        }
    }
}
