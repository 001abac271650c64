/*
 * Shows one grid cell per unit by inflating item_whom_to_meet_grid and writing each unit's name
 * into the cell's text view. The constructor keeps a reference to the caller's list rather than a
 * copy, so the item count and the cells follow whatever that list holds when the RecyclerView
 * asks.
 */
package com.mm.societyguard.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;

import gk.csinterface.snb.Unit;

import java.util.ArrayList;

public class WhomToMeetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Unit> units;

    public WhomToMeetAdapter(Context context, ArrayList<Unit> units) {
        this.context = context;
        this.units = units;
    }

    /**
     * A null unit leaves the cell as inflated. A unit with a null or empty name still has its
     * layout made visible, but its text is left unset, so the cell shows whatever text the layout
     * already had.
     */
    private void bindUnit(WhomToMeetViewHolder viewHolder, int position) {
        Unit unit = units.get(position);
        if(unit != null) {
            if(unit.getUnitName() != null && !unit.getUnitName().isEmpty()) {
                viewHolder.itemLayout.setVisibility(View.VISIBLE);
                viewHolder.unitNameText.setText(unit.getUnitName());
            } else {
                viewHolder.itemLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * index and never hands over a holder bound to another unit.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUnit((WhomToMeetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_whom_to_meet_grid, parent, false);
        return new WhomToMeetViewHolder(view);
    }

    private class WhomToMeetViewHolder extends RecyclerView.ViewHolder {
        private TextView unitNameText;
        private RelativeLayout itemLayout;

        public WhomToMeetViewHolder(View view) {
            super(view);
            unitNameText = (TextView) view.findViewById(R.id.txtSelection);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemMain);
        }
    }
}
