/*
 * Lists visitor history rows, each with a photo loaded by Fresco, the visitor's name, mobile
 * number, origin, last-visit date or time and visitor type. Tapping a row opens
 * VisitorHistoryDetailActivity for that visitor. The adapter keeps the shown list, shared with the
 * caller and edited in place, beside a snapshot taken at construction; filter() rebuilds the shown
 * list from that snapshot by name, mobile number or unit name. Each bound row carries its Visitor
 * as a tag, which onClick reads back to put into the Intent, and taps within 500 ms of the last
 * accepted one are ignored. The context must be a VisitorHistoryListActivity, because binding
 * casts it to call getImageUrl.
 */
package com.mm.societyguard.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.activities.VisitorHistoryDetailActivity;
import com.mm.societyguard.activities.VisitorHistoryListActivity;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;

import gk.csinterface.snb.Visitor;

import java.util.ArrayList;
import java.util.Locale;

public class VisitorHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    private Context context;
    private ArrayList<Visitor> visitors;
    /**
     * Builds sized image URLs from a visitor's image value; rows request 120 by 120.
     */
    private ImageUrlProvider imageHelper;
    private long lastClickTime = 0;
    /**
     * The snapshot is filled only in the constructor, so filtering always searches the visitors
     * passed in at creation.
     */
    private ArrayList<Visitor> allVisitors;

    public VisitorHistoryAdapter2(Context context, ArrayList<Visitor> visitors) {
        this.context = context;
        this.visitors = visitors;
        allVisitors = new ArrayList<>();
        allVisitors.addAll(visitors);
        imageHelper = new ImageUrlProvider(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View visitorView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_visitor_history_list, parent, false);
        return new VisitorViewHolder(visitorView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVisitor((VisitorViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    private void bindVisitor(VisitorViewHolder holder, int position) {
        final Visitor visitor = visitors.get(position);
        if (visitor != null) {
            // A visitor with no image value gets an empty URI instead of a photo URL.
            if (visitor.getImage() == null || visitor.getImage().isEmpty()) {
                holder.userImage.setImageURI("");
            } else {
                holder.userImage.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(imageHelper.getImageUrl(visitor.getImage(),120,120));
                // use the cached image when it is already in the disk cache
                com.facebook.datasource.DataSource<Boolean> result = Fresco.getImagePipeline().isInDiskCache(uri);
                if (result != null && result.isFinished() && result.getResult()) {
                    // When the image is cached, the URL comes from the hosting activity; this cast
                    // throws ClassCastException if the context is any other type.
                    holder.userImage.setImageURI(((VisitorHistoryListActivity) context).getImageUrl(visitor.getImage(), 120, 120, false));
                } else {
                    holder.userImage.setImageURI(Uri.parse(imageHelper.getImageUrl(visitor.getImage(),120,120)));
                }
            }
            // Each text field is hidden and emptied when its value is null or empty, so a row
            // never shows text from an earlier binding.
            if (visitor.getVisitorName() != null && !visitor.getVisitorName().isEmpty()) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(visitor.getVisitorName());
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.nameView.setText("");
            }
            if (visitor.getMobileNo() != null && !visitor.getMobileNo().isEmpty()) {
                holder.mobileView.setVisibility(View.VISIBLE);
                holder.mobileView.setText(visitor.getMobileNo());
            } else {
                holder.mobileView.setVisibility(View.GONE);
                holder.mobileView.setText("");
            }
            if (visitor.getVisitorFrom() != null && !visitor.getVisitorFrom().isEmpty()) {
                holder.fromView.setVisibility(View.VISIBLE);
                holder.fromView.setText(visitor.getVisitorFrom());
            } else {
                holder.fromView.setVisibility(View.GONE);
                holder.fromView.setText("");
            }
            String time = null, date = null;
            if (visitor.getInTime() != null) {
                time = visitor.getInTime();
            }
            if (visitor.getInDate() != null) {
                date = visitor.getInDate();
            }
            // A null date hides the whole date and time block; see bindLastVisit.
            bindLastVisit(time, date, holder);
            if (visitor.getVisitorType() != null) {
                // VISITOR and SERVANT show their label, while NONE, like a null type, hides the
                // view.
                switch (visitor.getVisitorType()) {
                    case VISITOR:
                        holder.visitorTypeView.setVisibility(View.VISIBLE);
                        holder.visitorTypeView.setText(context.getResources().getString(R.string.lbl_visitor_type));
                        break;
                    case SERVANT:
                        holder.visitorTypeView.setVisibility(View.VISIBLE);
                        holder.visitorTypeView.setText(context.getResources().getString(R.string.lbl_servant_type));
                        break;
                    case NONE:
                        holder.visitorTypeView.setVisibility(View.GONE);
                        holder.visitorTypeView.setText("");
                        break;
                }
            } else {
                holder.visitorTypeView.setVisibility(View.GONE);
                holder.visitorTypeView.setText("");
            }

            // add click listener for item
            holder.mainLayout.setOnClickListener(this);
            // The Visitor is stored on the row so onClick can send it to the detail screen.
            holder.mainLayout.setTag(R.string.tag6, visitor);
        }
    }

    /**
     * Chooses what the last-visit field shows. A blank or missing date hides the block. For a
     * visit today that has an in-time, it shows the time converted by DateUtils.toTwelveHourTime;
     * for a visit on any other day, or one with no time, it shows only the trimmed date from
     * convertDateToDisplay.
     */
    private void bindLastVisit(String time, String date, VisitorViewHolder holder) {
        if (date == null || date.trim().isEmpty()) {
            holder.lastVisitDateView.setVisibility(View.GONE);
            holder.lastVisitDateView.setText("");
            holder.dateTimeLayout.setVisibility(View.GONE);
        } else {
            holder.dateTimeLayout.setVisibility(View.VISIBLE);
            holder.lastVisitDateView.setVisibility(View.VISIBLE);
            if (DateUtils.isToday(date)) {
                if (time == null || time.isEmpty())
                    holder.lastVisitDateView.setText(DateUtils.convertDateToDisplay(date.trim()));
                else
                    holder.lastVisitDateView.setText(DateUtils.toTwelveHourTime(time.trim()));
            } else {
                holder.lastVisitDateView.setText(DateUtils.convertDateToDisplay(date.trim()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are dropped, so a quick double tap opens the
        // detail screen only once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        switch (id) {
            case R.id.relLayItemHistoryMain:
                Visitor visitor = (Visitor) v.getTag(R.string.tag6);
                // A row bound without a visitor has no tag, so the tap does nothing.
                if (visitor == null) return;
                Intent intent = new Intent(context, VisitorHistoryDetailActivity.class);
                // The detail screen must read the visitor back under this same extra key.
                intent.putExtra("visitorIntentObject", visitor);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * A visitor matches if its name, mobile number or unit name contains the lower-cased text. For
     * example, "98" matches the mobile number "9876543210". The else-if chain adds each visitor at
     * most once even when several fields match, and empty text restores the full snapshot.
     */
    public void filter(String searchText) {

        String charText = searchText.toLowerCase(Locale.getDefault());
        visitors.clear();
        if (charText.length() == 0) {
            visitors.addAll(allVisitors);
        } else {
            for (Visitor visitor : allVisitors) {
                if (visitor.getVisitorName() != null
                        && visitor.getVisitorName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    visitors.add(visitor);
                } else if (visitor.getMobileNo() != null && visitor.getMobileNo().length() > 0
                        && visitor.getMobileNo().toLowerCase(Locale.getDefault()).contains(charText)) {
                    visitors.add(visitor);
                } else if (visitor.getUnitName() != null && visitor.getUnitName().length() > 0
                        && visitor.getUnitName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    visitors.add(visitor);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the row is inflated.
     */
    private static class VisitorViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private SimpleDraweeView userImage;
        private TextView nameView, mobileView, fromView, lastVisitDateView,
                lastVisitLabelView, visitorTypeView;
        private LinearLayout dateTimeLayout;

        public VisitorViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.relLayItemHistoryMain);
            dateTimeLayout = (LinearLayout) itemView.findViewById(R.id.dateTimeLayout);
            userImage = (SimpleDraweeView) itemView.findViewById(R.id.itemHistoryUserImageView);
            nameView = (TextView) itemView.findViewById(R.id.itemHistoryName);
            mobileView = (TextView) itemView.findViewById(R.id.itemHistoryMobileNumber);
            fromView = (TextView) itemView.findViewById(R.id.itemHistoryFrom);
            lastVisitDateView = (TextView) itemView.findViewById(R.id.itemHistoryLastVisitDate);
            lastVisitLabelView = (TextView) itemView.findViewById(R.id.itemHistoryLastVisitLbl);
            visitorTypeView = (TextView) itemView.findViewById(R.id.itemHistoryVisitorType);
        }
    }
}
