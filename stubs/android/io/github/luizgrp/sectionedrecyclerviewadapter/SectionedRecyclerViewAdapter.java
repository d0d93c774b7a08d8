// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
// (SectionedRecyclerViewAdapter library), which no reachable registry serves. A RecyclerView
// adapter whose rows are its sections, one after another: each section's header row, then its
// content rows, made and bound by the section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Each section gets two view types here, header and item, while the library reserves six per
     * section, adding footer, loading, failed and empty.
     */
    private static final int VIEW_TYPE_QTY = 2;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final LinkedHashMap<String, Integer> sectionViewTypeNumbers = new LinkedHashMap<>();
    private int viewTypeCount = 0;

    public SectionedRecyclerViewAdapter() {
    }

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        sections.put(tag, section);
        sectionViewTypeNumbers.put(tag, viewTypeCount);
        viewTypeCount += VIEW_TYPE_QTY;
        return tag;
    }

    @Override
    public int getItemCount() {
        // Every added section is counted here; the library skips sections marked invisible, and
        // this stub has no visibility setting.
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (String tag : sections.keySet()) {
            Section section = sections.get(tag);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = sectionViewTypeNumbers.get(tag);
                return base + (section.hasHeader() && position == start ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (String tag : sectionViewTypeNumbers.keySet()) {
            int base = sectionViewTypeNumbers.get(tag);
            if (viewType >= base && viewType < base + VIEW_TYPE_QTY) {
                Section section = sections.get(tag);
                boolean header = viewType - base == VIEW_TYPE_HEADER;
                int layout = header ? section.headerResourceId : section.itemResourceId;
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
            }
        }
        throw new IllegalArgumentException("Invalid viewType " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                if (section.hasHeader()) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    start++;
                }
                section.onBindItemViewHolder(holder, position - start);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
