/*
 * Displays a list of DemandItem rows in a RecyclerView with single selection. Tapping a row calls
 * onItemClicked, which flips that row, clears all others, redraws, and reports the new state to
 * the DemandAdapterListener. Before any change, the listener is asked whether a row may be
 * checked. The list is the caller's own object, not a copy, so the caller may refill it and then
 * call notifyDataSetChanged.
 */
package com.ss.android.module.verify_applog;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.module.resources.ResourceIds;

import java.util.List;

public class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.DemandViewHolder> {
    List<DemandItem> demands;
    DemandAdapterListener listener;

    public DemandAdapter(List<DemandItem> items, DemandAdapterListener listener) {
        this.demands = items;
        this.listener = listener;
    }

    @Override
    public DemandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.item_verify_applog_demand, parent, false);

        DemandViewHolder vh = new DemandViewHolder(v);
        return vh;
    }

    // Toggles the clicked demand and unchecks all others; checking needs the listener's consent.
    void onItemClicked(int position) {
        // Only turning a row on is gated; unchecking always proceeds. Example: with row 0 checked,
        // tapping row 1 asks isSelectionAllowed. If it returns true, row 0 becomes false, row 1
        // becomes true, and onDemandChecked(1, true) follows.
        if (!demands.get(position).isChecked() && listener != null && !listener.isSelectionAllowed()) {
            return;
        }

        for (int i = 0; i < demands.size(); i++) {
            if (i != position) {
                demands.get(i).setChecked(false);
            } else {
                demands.get(i).setChecked(!demands.get(i).isChecked());
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDemandChecked(position, demands.get(position).isChecked());
        }
    }

    @Override
    public void onBindViewHolder(DemandViewHolder viewHolder, int position) {
        final DemandItem item = demands.get(position);
        Resources resources = viewHolder.nameView.getResources();
        // Both branches set the colours because holders are reused, so a row drawn red while
        // checked must be reset to black.
        if (demands.get(position).isChecked()) {
            viewHolder.nameView.setBackgroundColor(Color.WHITE);
            viewHolder.nameView.setTextColor(Color.RED);
        } else {
            viewHolder.nameView.setBackgroundColor(Color.WHITE);
            viewHolder.nameView.setTextColor(Color.BLACK);
        }
        viewHolder.nameView.setText(item.name);
        // The listener captures the bound position. The value stays current because the list
        // changes in this code are followed by notifyDataSetChanged, which rebinds every row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list shows as zero rows.
        return demands == null ? 0 : demands.size();
    }

    public static class DemandViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public DemandViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ResourceIds.ViewIds.verify_applog_demandname);
        }
    }

    /**
     * isSelectionAllowed is asked before a row is checked; onDemandChecked receives the state
     * after the flip.
     */
    public interface DemandAdapterListener {
        void onDemandChecked(int position, boolean isChecked);
        boolean isSelectionAllowed();
    }
}
