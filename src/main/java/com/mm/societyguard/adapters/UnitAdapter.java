/*
 * Shows a checkable list of units and records the user's picks in the pending list of the shared
 * SelectedUnits singleton. The adapter keeps two lists: units, the list on screen, held by
 * reference to the caller's list, and allUnits, a snapshot taken in the constructor or setUnits
 * that filter() rebuilds units from. Binding stores the holder, position and check view as tags on
 * the row layout, so the single onClick handler can find the unit that was tapped. Taps that come
 * within 200 ms of the last accepted tap are dropped.
 */
package com.mm.societyguard.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.societyguard.R;
import com.mm.societyguard.data.SelectedUnits;

import gk.csinterface.snb.Unit;

import java.util.ArrayList;
import java.util.Locale;

public class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * This is the caller's list, not a copy; filter() clears and refills it in place, so the
     * caller sees the filtered contents.
     */
    private ArrayList<Unit> units;
    private long lastClickTime = 0;
    /**
     * This is the full set that filtering draws from; it changes only in the constructor and in
     * setUnits.
     */
    private ArrayList<Unit> allUnits;

    public UnitAdapter(Context context, ArrayList<Unit> units) {
        this.context = context;
        this.units = units;
        allUnits = new ArrayList<>();
        allUnits.addAll(units);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vwUnit = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dilog_unit_list, parent, false);
        return new UnitViewHolder(vwUnit);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUnit((UnitViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, and RecyclerView pools holders by type, so a
        // holder is only reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    private void bindUnit(UnitViewHolder holder, int position) {
        Unit unit = units.get(position);

        if (unit != null) {
            // The name is shown only for a unit with a nonzero ID and a non-empty name. Otherwise
            // the row is cleared, so a recycled holder shows no previous text.
            if ((unit.getUnitID() != 0) && (unit.getUnitName() != null && !unit.getUnitName().isEmpty())) {
                holder.unitNameView.setText(unit.getUnitName());
            } else {
                holder.unitNameView.setText("");
            }
            // The check icon comes from the flag stored on the Unit itself, so the state survives
            // recycling and filtering.
            if (units.get(position).isSelected()) {
                holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_uncheck));
            }
            // add click listener for item
            holder.mainLayout.setOnClickListener(this);
            // The row layout is the click target. Its tags, keyed by string resource IDs, carry
            // what onClick needs, and they are rewritten on every bind, so the position stays
            // current.
            holder.mainLayout.setTag(R.string.tag2, holder);
            holder.mainLayout.setTag(R.string.tag3, position);
            holder.mainLayout.setTag(R.string.tag4, holder.checkBox);

        }
    }

    @Override
    public void onClick(View v) {
        // Debounce: if the last accepted tap was at 1000 ms and this one is at 1150 ms, the gap of
        // 150 ms is under 200 and the tap is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 200) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        switch (id) {
            case R.id.itemMainView:
                UnitViewHolder holder = (UnitViewHolder) v.getTag(R.string.tag2);
                int pos = (Integer) v.getTag(R.string.tag3);
                CheckedTextView chk = (CheckedTextView) v.getTag(R.string.tag4);
                if (holder != null && chk != null) {
                    // To deselect, the adapter removes the pending entries whose unit ID and
                    // whomToMeet value both match the tapped unit, then clears its flag and icon.
                    if (units.get(pos).isSelected()) {
                        for (int i = 0; i < SelectedUnits.getInstance().getPendingUnits().size(); i++) {
                            if (SelectedUnits.getInstance().getPendingUnits().get(i).getUnitID() == units.get(pos).getUnitID() && SelectedUnits.getInstance().getPendingUnits().get(i).getWhomToMeet() == units.get(pos).getWhomToMeet()) {
                                if (units.get(pos).isSelected()) {
                                    SelectedUnits.getInstance().getPendingUnits().remove(SelectedUnits.getInstance().getPendingUnits().get(i));
                                }
                            }
                        }
                        units.get(pos).setSelected(false);
                        chk.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_uncheck));
                    } else {
                        // To select, the adapter sets the flag, shows the check icon and appends
                        // the same Unit object to the shared pending list.
                        units.get(pos).setSelected(true);
                        chk.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_check));
                        SelectedUnits.getInstance().getPendingUnits().add(units.get(pos));
                    }
                }
                break;
        }

    }

    /**
     * Rebuilds the shown list from the snapshot using a case-insensitive substring match on the
     * unit name in the default locale. For example, "b-1" matches "B-101". Empty text restores
     * every unit, units with a null name never match non-empty text, and searchText must not be
     * null.
     */
    public void filter(String searchText) {

        String charText = searchText.toLowerCase(Locale.getDefault());
        units.clear();
        if (charText.length() == 0) {
            units.addAll(allUnits);
        } else {
            for (Unit unit : allUnits) {
                if (unit.getUnitName() != null
                        && unit.getUnitName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    units.add(unit);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the row is inflated.
     */
    private static class UnitViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        CheckedTextView checkBox;
        TextView unitNameView;

        public UnitViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.itemMainView);
            checkBox = (CheckedTextView) itemView.findViewById(R.id.checkTextUnitSelection);
            unitNameView = (TextView) itemView.findViewById(R.id.txtUnitSelection);
        }
    }


    /**
     * Replaces the shown list and takes a new snapshot of it, so a later filter() searches these
     * units.
     */
    public void setUnits(ArrayList<Unit> units) {
        this.units = units;
        allUnits.clear();
        allUnits.addAll(units);
        notifyDataSetChanged();
    }
}
