/*
 * Binds visitor entries into rows of item_home_visitor_list: photo, name, mobile, origin, entry
 * date and time, approval status and a nested horizontal unit list built with BuzzUnitAdapter. Two
 * lists are kept. `visitors` is the caller's own list; it is what gets displayed, and filter()
 * clears and refills it in place, so the caller sees those changes. `allVisitors` is a snapshot
 * taken in the constructor that filter() draws its matches from. A tap opens a check-in/out,
 * detail or servant screen depending on type and in/out state. A long press on HomeScreenActivity
 * raises a confirm dialog whose Yes button asks that activity to delete the stored visitor id. The
 * tap handler and the dialog handler share one 500 ms debounce timestamp.
 */
package com.mm.societyguard.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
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
import com.mm.societyguard.activities.BaseActivity;
import com.mm.societyguard.activities.HomeScreenActivity;
import com.mm.societyguard.activities.UniqueIdAndQrCodeServantInActivity;
import com.mm.societyguard.activities.VisitorCheckInCheckOutActivity;
import com.mm.societyguard.activities.VisitorDetailActivity;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.MessageDialog;

import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorType;

import java.util.ArrayList;
import java.util.Locale;

public class VisitorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private ImageUrlProvider imageUrlBuilder;
    private ArrayList<Visitor> visitors;
    /**
     * Nothing in this class updates the snapshot after the constructor, so filter() can only bring
     * back visitors that were present at construction.
     */
    private ArrayList<Visitor> allVisitors;
    /**
     * Shared by onClick and the dialog listener, so a dialog button pressed within 500 ms of an
     * accepted row tap is ignored, and the reverse also holds.
     */
    private long lastClickTime = 0;
    private MessageDialog dialog;
    private MessageDialog.ButtonClickListener dialogListener;
    /**
     * Id picked by the last long press, waiting for the dialog's Yes. 0 means none.
     */
    private long pendingVisitorId = 0;

    public VisitorListAdapter(Context context, ArrayList<Visitor> visitors) {
        this.context = context;
        this.visitors = visitors;
        allVisitors = new ArrayList<>();
        // A separate list is needed because filter() clears `visitors`. Without it, the first
        // filter would also empty the source of matches. Both lists still share the same Visitor
        // objects.
        allVisitors.addAll(visitors);
        imageUrlBuilder = new ImageUrlProvider(context);
        // Must run before any dialog can open, because showDeleteDialog hands dialogListener to
        // the MessageDialog.
        setupListeners();
    }

    private void bindVisitor(VisitorViewHolder viewHolder, int position) {
        final Visitor visitor = visitors.get(position);

        if(visitor != null) {

            if (visitor.getImage() != null && !visitor.getImage().trim().isEmpty()) {
                viewHolder.imageLayout.setVisibility(View.VISIBLE);

                // Both branches below request a 120x120 image. When the pipeline reports a
                // finished load with a result for this URI, the URL comes from the host activity
                // instead, the Home or expected visitors screen.
                Uri uri = Uri.parse(imageUrlBuilder.getImageUrl(visitor.getImage(), 120, 120));
                // Check whether the image is already cached by the image pipeline
                com.facebook.datasource.DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(uri);
                if(dataSource != null && dataSource.isFinished() && dataSource.getResult()) {
                    // The cast requires the host context to be a BaseActivity. Any other context
                    // throws when this branch runs.
                    viewHolder.userImage.setImageURI(((BaseActivity)context).getImageUrl(visitor.getImage(), 120, 120, false));
                }
                else {
                    viewHolder.userImage.setImageURI(Uri.parse(imageUrlBuilder.getImageUrl(visitor.getImage(), 120, 120)));
                }
            } else {
                // Clears the drawee for visitors with no photo path. imageLayout's visibility is
                // left as it was.
                viewHolder.userImage.setImageURI("");
            }

            // Emptiness is tested on the trimmed name, but the untrimmed name is what gets shown.
            // Hidden fields are also reset to "", and the mobile and origin fields below follow
            // the same pattern.
            if (visitor.getVisitorName() != null && !visitor.getVisitorName().trim().isEmpty()) {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(visitor.getVisitorName());
            } else {
                viewHolder.nameText.setVisibility(View.GONE);
                viewHolder.nameText.setText("");
            }

            if (visitor.getMobileNo() != null && !visitor.getMobileNo().trim().isEmpty()) {
                viewHolder.mobileText.setVisibility(View.VISIBLE);
                viewHolder.mobileText.setText(visitor.getMobileNo());
            } else {
                viewHolder.mobileText.setVisibility(View.GONE);
                viewHolder.mobileText.setText("");
            }

            if (visitor.getVisitorFrom() != null && !visitor.getVisitorFrom().trim().isEmpty()) {
                viewHolder.fromText.setVisibility(View.VISIBLE);
                viewHolder.fromText.setText(visitor.getVisitorFrom());
            } else {
                viewHolder.fromText.setVisibility(View.GONE);
                viewHolder.fromText.setText("");
            }

            bindDateTime(visitor.getInTime(), visitor.getInDate(), viewHolder);

            if (visitor.getWhomToMeetArrayList() != null && visitor.getWhomToMeetArrayList().size() > 0) {
                viewHolder.unitListLayout.setVisibility(View.GONE);
                // Each bind makes a fresh horizontal layout manager and BuzzUnitAdapter over this
                // visitor's own unit list. setHasFixedSize tells RecyclerView that the list's size
                // does not change with its contents.
                LinearLayoutManager layoutManager;
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder.unitList.setLayoutManager(layoutManager);
                viewHolder.unitList.setHasFixedSize(true);
                BuzzUnitAdapter listAdapter = new BuzzUnitAdapter(context, visitor.getWhomToMeetArrayList());
                viewHolder.unitList.setAdapter(listAdapter);
            } else {
                viewHolder.unitListLayout.setVisibility(View.GONE);
            }

            bindStatus(visitor, viewHolder);

            // The same Visitor is stored under two keys. onClick reads tag5 and onLongClick reads
            // tag7.
            viewHolder.mainLayout.setOnClickListener(this);
            viewHolder.mainLayout.setTag(R.string.tag5, visitor);
            viewHolder.mainLayout.setOnLongClickListener(this);
            viewHolder.mainLayout.setTag(R.string.tag7, visitor);
        }
    }

    /**
     * Colours and labels the status for VISITOR rows by approval state. SERVANT rows get a fixed
     * label, and a null status or any other type hides the status text. The divider shows only on
     * VISITOR rows.
     */
    private void bindStatus(Visitor visitor, VisitorViewHolder viewHolder) {

        // The approval styling needs both a non-null status and type VISITOR. A VISITOR row with a
        // null status falls through to the final branch, which hides everything.
        if (visitor.getVisitorStatus() != null && visitor.getVisitorType() == VisitorType.VISITOR) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            switch (visitor.getVisitorStatus()) {
                // For PENDING and APPROVED the label is the enum's string form, in its status
                // colour, and any old reject comment is cleared.
                case PENDING:
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_pending));
                    viewHolder.statusText.setText(visitor.getVisitorStatus().toString());
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.commentText.setText("");
                    viewHolder.commentText.setVisibility(View.GONE);
                    break;
                case APPROVED:
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_approved));
                    viewHolder.statusText.setText(visitor.getVisitorStatus().toString());
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.commentText.setText("");
                    viewHolder.commentText.setVisibility(View.GONE);
                    break;
                case REJECTED:
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_rejected));
                    viewHolder.statusText.setText(visitor.getVisitorStatus().toString());
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    // Only REJECTED shows a comment, and only when the comment is non-blank after
                    // trimming.
                    if (visitor.getVisitorComment() != null && !visitor.getVisitorComment().trim().isEmpty()) {
                        viewHolder.commentText.setVisibility(View.VISIBLE);
                        viewHolder.commentText.setText(visitor.getVisitorComment().trim());
                    } else {
                        viewHolder.commentText.setText("");
                        viewHolder.commentText.setVisibility(View.GONE);
                    }
                    break;
                case NONE:
                    // INVISIBLE, unlike GONE, keeps the status view's space, so rows with and
                    // without a status keep the same layout.
                    viewHolder.statusText.setTextColor(Color.TRANSPARENT);
                    viewHolder.statusText.setText("");
                    viewHolder.statusText.setVisibility(View.INVISIBLE);
                    viewHolder.commentText.setText("");
                    viewHolder.commentText.setVisibility(View.GONE);
                    break;
            }
        } else if (visitor.getVisitorStatus() != null && visitor.getVisitorType() == VisitorType.SERVANT) {
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.secondary_color));
            viewHolder.statusText.setText(context.getResources().getString(R.string.lbl_servant));
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.commentText.setVisibility(View.GONE);
        } else {
            viewHolder.statusText.setTextColor(Color.TRANSPARENT);
            viewHolder.statusText.setText("");
            viewHolder.statusText.setVisibility(View.INVISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.commentText.setVisibility(View.GONE);
        }
    }

    /**
     * Today's entries show only the 12-hour time, in the date view, and hide the time view. Older
     * entries show the formatted date with the time beside it. The time is checked only for
     * emptiness, not for being blank after trimming. A blank in-date shows neither.
     */
    private void bindDateTime(String inTime, String inDate, VisitorViewHolder viewHolder) {
        if (inDate != null && !inDate.trim().isEmpty()) {
            // Example: for an in-date that DateUtils.isToday accepts and an in-time of "14:30",
            // the date view shows toTwelveHourTime("14:30") and the time view goes INVISIBLE.
            if (DateUtils.isToday(inDate)) {
                if (inTime != null && !inTime.isEmpty()) {
                    viewHolder.dateText.setText(DateUtils.toTwelveHourTime(inTime.trim()));
                    viewHolder.dateText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dateText.setVisibility(View.INVISIBLE);
                }
                viewHolder.timeText.setVisibility(View.INVISIBLE);
            } else {
                if (inTime != null && !inTime.isEmpty()) {
                    viewHolder.timeText.setText(DateUtils.toTwelveHourTime(inTime.trim()));
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.timeText.setVisibility(View.INVISIBLE);
                }

                // The in-date goes to convertDateToDisplay untrimmed, although only its trimmed
                // form was checked for blankness.
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.dateText.setText(DateUtils.convertDateToDisplay(inDate));
            }
        } else {
            viewHolder.dateText.setVisibility(View.INVISIBLE);
            viewHolder.timeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call builds a new MessageDialog and replaces the field, so the listener always
     * dismisses the latest one. Outside touches are turned off after show(), so only a button
     * closes the dialog.
     */
    private void showDeleteDialog(String title, String info, String rejectInfo, String noText, String yesText) {
        dialog = new MessageDialog(context, dialogListener, title, info, rejectInfo, noText, yesText, true, true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Yes dismisses the dialog and passes pendingVisitorId to HomeScreenActivity.deleteVisitor
     * when it is non-zero, but it does not reset the id. No dismisses the dialog and resets the id
     * to 0. The cast to HomeScreenActivity holds because onLongClick opens the dialog only for
     * that activity.
     */
    public void setupListeners() {
        dialogListener = new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                switch (view.getId()) {
                    case R.id.txtYes:
                        dialog.dismiss();
                        if(pendingVisitorId != 0) {
                            ((HomeScreenActivity) context).deleteVisitor(pendingVisitorId);
                        }
                        break;
                    case R.id.txtNo:
                        dialog.dismiss();
                        pendingVisitorId = 0;
                        break;
                }
            }
        };
    }

    /**
     * The query is lower-cased in the default locale but not trimmed. A visitor is kept on its
     * first match, checked in this order: name, then mobile, then any unit name. The else-if chain
     * and the break mean each visitor is added at most once. Example: the query "A-1" becomes
     * "a-1" and keeps a visitor whose unit is "A-101" even when the name and mobile do not match.
     * An empty query restores the whole snapshot, and a null query throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visitors.clear();
        if (charText.length() == 0) {
            visitors.addAll(allVisitors);
        } else {
            for (Visitor visitor : allVisitors) {
                if (visitor.getVisitorName() != null && visitor.getVisitorName().toLowerCase(Locale.getDefault()).contains(charText)) { // Filter on visitor name
                    visitors.add(visitor);
                } else if (visitor.getMobileNo() != null && visitor.getMobileNo().length() > 0 && visitor.getMobileNo().toLowerCase(Locale.getDefault()).contains(charText)) { // Filter on visitor mobile number
                    visitors.add(visitor);
                } else if (visitor.getWhomToMeetArrayList() != null && visitor.getWhomToMeetArrayList().size() > 0) { // Filter on visitor unit
                    for (int i = 0; i < visitor.getWhomToMeetArrayList().size(); i++) {
                        if (visitor.getWhomToMeetArrayList().get(i).getUnitName().toLowerCase(Locale.getDefault()).contains(charText)) {
                            visitors.add(visitor);
                            break;
                        }
                    }
                }
            }
        }

        // The list was changed in place, so every row must be rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVisitor((VisitorViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // Same 500 ms debounce as the dialog buttons, using the shared lastClickTime.
        if(SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.main:
                final Visitor visitor = (Visitor) v.getTag(R.string.tag5);
                if (visitor != null) {
                    // A VISITOR marked IN goes to the check-in/out screen, and OUT or NONE go to
                    // the detail screen. A SERVANT goes to the servant screen. Every route sends
                    // the visitor as "visitorIntentObject" with screenCode 102. A null in/out
                    // state or any other type opens nothing.
                    if(visitor.getVisitorType() == VisitorType.VISITOR) {
                        if (visitor.getIsInOut() == Visitor.InOut.IN) {
                            Intent intentCheckInOut = new Intent(context, VisitorCheckInCheckOutActivity.class);
                            intentCheckInOut.putExtra("visitorIntentObject", visitor);
                            intentCheckInOut.putExtra("screenCode", 102);
                            context.startActivity(intentCheckInOut);
                        } else if (visitor.getIsInOut() == Visitor.InOut.OUT) {
                            Intent detailIntent = new Intent(context, VisitorDetailActivity.class);
                            detailIntent.putExtra("visitorIntentObject", visitor);
                            detailIntent.putExtra("screenCode", 102);
                            context.startActivity(detailIntent);
                        } else if (visitor.getIsInOut() == Visitor.InOut.NONE) {
                            Intent viewDetailIntent = new Intent(context, VisitorDetailActivity.class);
                            viewDetailIntent.putExtra("visitorIntentObject", visitor);
                            viewDetailIntent.putExtra("screenCode", 102);
                            context.startActivity(viewDetailIntent);
                        }
                    } else if(visitor.getVisitorType() == VisitorType.SERVANT) {
                        Intent viewDetailIntent = new Intent(context, UniqueIdAndQrCodeServantInActivity.class);
                        viewDetailIntent.putExtra("visitorIntentObject", visitor);
                        viewDetailIntent.putExtra("screenCode", 102);
                        context.startActivity(viewDetailIntent);
                    }
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_visitor_list, parent, false);
        return new VisitorViewHolder(view);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true for the main row consumes the long press, even when no dialog opens, so
        // no click follows it. Any other view returns false.
        switch (v.getId()) {
            case R.id.main:
                Visitor visitor = (Visitor) v.getTag(R.string.tag7);
                // Only Home can delete, so only Home offers the dialog.
                if (visitor != null && context instanceof HomeScreenActivity) {
                    // The id is stored before the dialog opens, because the Yes handler runs later
                    // and reads it from this field.
                    pendingVisitorId = visitor.getId();
                    showDeleteDialog(context.getResources().getString(R.string.header_delete_title),
                            context.getResources().getString(R.string.error_are_you_sure_you_want_to_delete),
                            "",
                            context.getResources().getString(R.string.lbl_CANCEL),
                            context.getResources().getString(R.string.lbl_OK));
                }
                return true;
        }
        return false;
    }

    private static class VisitorViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private RelativeLayout imageLayout;
        private SimpleDraweeView userImage;
        private RelativeLayout userDetailsLayout;
        private TextView nameText;
        private TextView mobileText;
        private TextView fromText;
        private TextView dateText;
        private TextView timeText;
        private TextView statusText;
        private TextView commentText;
        private View divider;
        private LinearLayout unitListLayout;
        private RecyclerView unitList;

        /**
         * Looks up each child view once per inflated row, so binding does not search the view tree
         * again.
         */
        public VisitorViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main);
            imageLayout = (RelativeLayout) view.findViewById(R.id.relUserImageView);
            userImage = (SimpleDraweeView) view.findViewById(R.id.homeListUserImageView);
            userDetailsLayout = (RelativeLayout) view.findViewById(R.id.relUserDetails);
            nameText = (TextView) view.findViewById(R.id.homeListUserName);
            mobileText = (TextView) view.findViewById(R.id.homeListUserMobileNumber);
            fromText = (TextView) view.findViewById(R.id.homeListUserFrom);
            dateText = (TextView) view.findViewById(R.id.homeListUserDate);
            timeText = (TextView) view.findViewById(R.id.homeListUserTime);
            statusText = (TextView) view.findViewById(R.id.homeListUserStatus);
            commentText = (TextView) view.findViewById(R.id.txtRejectComment);
            divider = view.findViewById(R.id.view1);
            unitListLayout = (LinearLayout) view.findViewById(R.id.homeUnitHorizontalListLayout);
            unitList = (RecyclerView) view.findViewById(R.id.homeUnitHorizontalList);
        }
    }
}
