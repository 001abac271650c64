/*
 * Shows one row per unit by inflating item_buzz_unit_horizontal_list and writing each unit's name
 * into the row's text view. The constructor keeps a reference to the caller's list rather than a
 * copy, so the item count and the rows follow whatever that list holds when the RecyclerView asks.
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

public class BuzzUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Unit> units;

    public BuzzUnitAdapter(Context context, ArrayList<Unit> units) {
        this.context = context;
        this.units = units;
    }

    /**
     * A null unit leaves the row exactly as inflated. A unit with a null or empty name still has
     * its layout made visible, but its text is never set, so the row shows whatever text the
     * layout already had.
     */
    private void bindUnit(BuzzUnitViewHolder viewHolder, int position) {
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
     * Returning the position as the view type gives every position its own type. RecyclerView only
     * reuses a holder for a position with the same type, so a row never receives a holder last
     * bound to a different index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUnit((BuzzUnitViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buzz_unit_horizontal_list, parent, false);
        return new BuzzUnitViewHolder(view);
    }

    private static class BuzzUnitViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView unitNameText;

        public BuzzUnitViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemBuzzUnitMain);
            unitNameText = (TextView) view.findViewById(R.id.txtBuzzUnitSelection);
        }
    }
}
