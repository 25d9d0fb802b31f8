/*
 * Flattens a list of groups into RecyclerView rows: every group gives one row, and each group
 * whose index is in expandedGroups adds one row per sub item right after it. locate maps a flat
 * position back to a group index and sub index, and getItemCount, getItemViewType and
 * onBindViewHolder all rely on it. Subclasses create and bind the two row kinds and hear about
 * taps. A group tap toggles its index in expandedGroups and announces the inserted or removed
 * range, so the set and the announced positions must always change together.
 */
package com.tz.liveplayermodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Two-level list: one row per group, followed by its sub rows while the group is expanded.
 * Groups start collapsed; tapping a group row expands or collapses it.
 */
public abstract class SecondaryListAdapter<GVH extends RecyclerView.ViewHolder, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;
    /**
     * The current groups; notifyNewData replaces this reference with the caller's list.
     */
    private List<DataTree> dataTrees = new ArrayList<>();
    /**
     * Indexes of expanded groups; they are cleared with each new data set because old indexes
     * would point at other groups.
     */
    private Set<Integer> expandedGroups = new HashSet<>();

    /**
     * Shows the given groups, all collapsed.
     */
    public void notifyNewData(List<DataTree> data) {
        dataTrees = data;
        // Clearing before notifyDataSetChanged keeps getItemCount from adding sub rows for groups
        // of the old data.
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    public boolean isExpanded(int groupItemIndex) {
        return expandedGroups.contains(groupItemIndex);
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parentGroup);

    public abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parentGroup);

    public abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    /**
     * Called after a group row is tapped; isExpand is the group's new state.
     */
    public abstract void onGroupItemClick(Boolean isExpand, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    /**
     * The group index and sub index (-1 for the group row itself) at a list position.
     */
    private int[] locate(int position) {
        for (int group = 0; group < dataTrees.size(); group++) {
            // Example: group A with 2 subs expanded, group B with 3 subs collapsed gives rows A,
            // A0, A1, B. Position 2 drops to 1 after A's row, 1 < 2, so {0, 1}; position 3 drops
            // to 2, then past A's 2 subs to 0, and B's turn returns {1, -1}.
            if (position == 0) {
                return new int[]{group, -1};
            }
            position--;
            if (expandedGroups.contains(group)) {
                int count = dataTrees.get(group).getSubItems().size();
                if (position < count) {
                    return new int[]{group, position};
                }
                position -= count;
            }
        }
        // Reached only for a position at or beyond getItemCount.
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public int getItemCount() {
        int count = dataTrees.size();
        // Only expanded groups add their sub items; a collapsed group counts as its single row.
        for (int group : expandedGroups) {
            count += dataTrees.get(group).getSubItems().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a group row exactly when locate marks its sub index as -1.
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_SUB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The listeners below capture these indexes, so a tap reports the group and sub index
        // found when the row was bound.
        final int[] at = locate(position);
        if (at[1] < 0) {
            onGroupItemBindViewHolder(holder, at[0]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int group = at[0];
                    // The new state is the opposite of the group's current membership in
                    // expandedGroups.
                    boolean expand = !expandedGroups.contains(group);
                    int count = dataTrees.get(group).getSubItems().size();
                    // The sub rows start right after the group's adapter position, read at tap
                    // time because earlier groups may have expanded or collapsed since binding.
                    int first = holder.getAdapterPosition() + 1;
                    if (expand) {
                        // The set changes before the notify call so that getItemCount and later
                        // binds already reflect the new layout when RecyclerView queries them.
                        expandedGroups.add(group);
                        notifyItemRangeInserted(first, count);
                    } else {
                        expandedGroups.remove(group);
                        notifyItemRangeRemoved(first, count);
                    }
                    // The subclass hears of the tap only after the row range has been announced,
                    // with the new state.
                    onGroupItemClick(expand, (GVH) holder, group);
                }
            });
        } else {
            onSubItemBindViewHolder(holder, at[0], at[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubItemClick((SVH) holder, at[0], at[1]);
                }
            });
        }
    }

    /**
     * One group: its group item and its sub items.
     */
    public static class DataTree<K, V> {
        private K groupItem;
        private List<V> subItems;

        /**
         * Keeps the given list itself, so the sub row count of this group is its size whenever
         * asked.
         */
        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }
    }
}
