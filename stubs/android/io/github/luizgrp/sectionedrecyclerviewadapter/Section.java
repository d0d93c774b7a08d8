// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.Section (SectionedRecyclerViewAdapter
// library), which no reachable registry serves: one section of a SectionedRecyclerViewAdapter, an
// optional header row followed by its content rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    final Integer itemResourceId;
    final Integer headerResourceId;

    public Section(SectionParameters sectionParameters) {
        itemResourceId = sectionParameters.itemResourceId;
        headerResourceId = sectionParameters.headerResourceId;
        if (itemResourceId == null) {
            throw new IllegalArgumentException("Stateless section shouldn't have a null itemResourceId");
        }
    }

    final boolean hasHeader() {
        return headerResourceId != null;
    }

    /** Rows this section takes in the list: its header, if any, and its content rows. */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("You need to implement getHeaderViewHolder() if you set headerResourceId");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
