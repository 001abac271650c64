/*
 * Shows a list of Visitor records as RecyclerView rows, one row per list entry, each inflated from
 * the same layout. The constructor keeps the caller's list and works out one image size from the
 * screen width. onBindViewHolder hands each row to bindVisitor, which shows or hides each section
 * by whether its data is present. It delegates arrival and departure times to bindInTime and
 * bindOutTime, and the units list to bindWhomToMeet. The adapter is also the click listener for
 * the attachment area: the attachment URL travels in that view's tag to onClick, which opens it in
 * ImageAndWebViewActivity.
 */
package com.mm.societyguard.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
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
import com.mm.societyguard.activities.ImageAndWebViewActivity;
import com.mm.societyguard.activities.VisitorHistoryDetailActivity;
import com.mm.societyguard.utilities.DateUtils;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.ScreenSize;

import gk.csinterface.snb.Unit;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorStatus;
import gk.csinterface.snb.VisitorType;

import java.util.ArrayList;

/**
 * The adapter registers itself as each row's attachment click listener, so one onClick and one
 * lastClickTime serve every row.
 */
public class VisitorHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private ImageUrlProvider thumbnailHelper;
    /**
     * The caller's list itself is kept, not a copy, and must not be null because getItemCount
     * calls size() on it.
     */
    private ArrayList<Visitor> visitors = null;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(); it starts at 0, which
     * lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * One value is used for both the requested width and height of every attachment thumbnail.
     */
    private int imageSize = 0;

    public VisitorHistoryAdapter(Context context, ArrayList<Visitor> visitors) {
        this.context = context;
        this.visitors = visitors;
        this.thumbnailHelper = new ImageUrlProvider(context);
        // The cast means this adapter only works when its Context is a
        // VisitorHistoryDetailActivity; any other Context throws ClassCastException here, and
        // bindVisitor relies on the same cast when it calls getImageUri.
        this.imageSize = ScreenSize.getInstance().getScreenWidth((VisitorHistoryDetailActivity) context);
        // Doubles the width from ScreenSize; for example, a width of 720 becomes 1440, and that
        // square size is then requested for each attachment.
        this.imageSize = this.imageSize*2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent gives the row correct layout params, while attachToRoot false leaves
        // attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_in_out, viewGroup, false);
        return new VisitorHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // This cast always succeeds because onCreateViewHolder only ever returns a VisitorHolder.
        VisitorHolder visitorHolder = (VisitorHolder) viewHolder;
        bindVisitor(visitorHolder, position);
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position; onCreateViewHolder ignores the type and inflates the same layout each time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does not repeat
     * findViewById calls.
     */
    private static class VisitorHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private LinearLayout statusLayout;
        private TextView statusText;
        private TextView statusCommentText;

        private LinearLayout vehicleLayout;
        private LinearLayout purposeLayout;
        private LinearLayout fromLayout;

        private TextView vehicleNumberText;
        private TextView purposeText;
        private TextView fromText;

        private LinearLayout inOutDateTimeLayout;
        private LinearLayout inLayout;
        private LinearLayout outLayout;

        private TextView inTimeText;
        private TextView outTimeText;

        private TextView inDateText;
        private TextView outDateText;

        private LinearLayout attachmentLayout;
        private SimpleDraweeView attachmentImage;

        private RecyclerView whomToMeetGrid;
        private LinearLayout whomToMeetLayout;

        /**
         * These two views sit above the in/out block and above the attachment block. bindVisitor
         * shows or hides each one together with the block below it.
         */
        private View aboveInOutView;
        private View aboveAttachmentView;
        private LinearLayout infoLayout;

        public VisitorHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.itemHistoryInOutLayoutMain);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.linStatusLayout);
            statusText = (TextView) itemView.findViewById(R.id.txtViewStatus);
            statusCommentText = (TextView) itemView.findViewById(R.id.txtViewStatusComment);

            vehicleLayout = (LinearLayout) itemView.findViewById(R.id.linVehicleLayout);
            purposeLayout = (LinearLayout) itemView.findViewById(R.id.linPurposeLayout);
            fromLayout = (LinearLayout) itemView.findViewById(R.id.linFromLayout);

            vehicleNumberText = (TextView) itemView.findViewById(R.id.txtViewVehicleNumber);
            purposeText = (TextView) itemView.findViewById(R.id.txtViewPurpose);
            fromText = (TextView) itemView.findViewById(R.id.txtViewFrom);

            inOutDateTimeLayout = (LinearLayout) itemView.findViewById(R.id.linInOutDateTimeLayout);
            inLayout = (LinearLayout) itemView.findViewById(R.id.linInLayout);
            outLayout = (LinearLayout) itemView.findViewById(R.id.linOutLayout);

            inTimeText = (TextView) itemView.findViewById(R.id.txtViewInTime);
            outTimeText = (TextView) itemView.findViewById(R.id.txtViewOutTime);

            inDateText = (TextView) itemView.findViewById(R.id.txtViewInDate);
            outDateText = (TextView) itemView.findViewById(R.id.txtViewOutDate);

            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.linAttachmentLayout);
            attachmentImage = (SimpleDraweeView) itemView.findViewById(R.id.inOutImageView);

            whomToMeetGrid = (RecyclerView) itemView.findViewById(R.id.gridViewAdd);
            whomToMeetLayout = (LinearLayout) itemView.findViewById(R.id.linWhomToMeetLayout);

            aboveInOutView = itemView.findViewById(R.id.viewAboveInOut);
            aboveAttachmentView = itemView.findViewById(R.id.viewAboveAttachment);

            infoLayout = (LinearLayout) itemView.findViewById(R.id.infoLayout);
        }
    }

    /**
     * Opens the attachment of the clicked row, reading its URL from the tag that bindVisitor
     * stored on the attachment layout.
     */
    @Override
    public void onClick(View view) {
        // Ignore clicks that follow the previous one too quickly
        if (SystemClock.elapsedRealtime() - lastClickTime < 200) {
            return;
        }
        // lastClickTime only moves on accepted clicks. For example, with clicks at 10000 ms and
        // 10150 ms, the second is dropped (gap 150) and the window still ends at 10200 ms.
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            case R.id.linAttachmentLayout:
                // The tag holds the raw attachment URL from the Visitor, not the resized thumbnail
                // URL, so the viewer gets the same value the server sent.
                String imagePath = (String)view.getTag(R.string.tag12);
                // A null or empty tag means the row has no attachment, so the click does nothing.
                if(imagePath != null && !imagePath.isEmpty()) {
                    Intent intentImage = new Intent(context, ImageAndWebViewActivity.class);
                    intentImage.putExtra("imagePath", imagePath);
                    context.startActivity(intentImage);
                }
            break;

            default:
            break;
        }
    }

    /**
     * Each optional section sets both its text and its visibility in every branch, so a rebound
     * holder never keeps values from an earlier bind. A null entry leaves the row exactly as it
     * was.
     */
    private void bindVisitor(VisitorHolder visitorHolder, int position) {
        Visitor visitor = visitors.get(position);
        if(visitor != null) {
            if (visitor.getVehicleNo() != null && !visitor.getVehicleNo().isEmpty()) {
                visitorHolder.vehicleNumberText.setText(visitor.getVehicleNo().trim());
                visitorHolder.vehicleLayout.setVisibility(View.VISIBLE);
            } else {
                visitorHolder.vehicleNumberText.setText("");
                visitorHolder.vehicleLayout.setVisibility(View.GONE);
            }

            if (visitor.getPurpose() != null && !visitor.getPurpose().isEmpty()) {
                visitorHolder.purposeText.setText(visitor.getPurpose().trim());
                visitorHolder.purposeLayout.setVisibility(View.VISIBLE);
            } else {
                visitorHolder.purposeText.setText("");
                visitorHolder.purposeLayout.setVisibility(View.GONE);
            }

            if (visitor.getVisitorFrom() != null && !visitor.getVisitorFrom().isEmpty()) {
                visitorHolder.fromText.setText(visitor.getVisitorFrom().trim());
                visitorHolder.fromLayout.setVisibility(View.VISIBLE);
            } else {
                visitorHolder.fromText.setText("");
                visitorHolder.fromLayout.setVisibility(View.GONE);
            }

            // Both date and time must be present. The missing case uses INVISIBLE rather than GONE
            // so the column still takes its space and the out block keeps its place.
            if (visitor.getInDate() != null && !visitor.getInDate().isEmpty() && visitor.getInTime() != null && !visitor.getInTime().isEmpty()) {
                visitorHolder.inLayout.setVisibility(View.VISIBLE);
                bindInTime(visitor.getInTime(), visitor.getInDate(), visitorHolder);
            } else {
                visitorHolder.inLayout.setVisibility(View.INVISIBLE);
            }

            if (visitor.getOutDate() != null && !visitor.getOutDate().isEmpty() && visitor.getOutTime() != null && !visitor.getOutTime().isEmpty()) {
                visitorHolder.outLayout.setVisibility(View.VISIBLE);
                bindOutTime(visitor.getOutTime(), visitor.getOutDate(), visitorHolder);
            } else {
                visitorHolder.outLayout.setVisibility(View.INVISIBLE);
            }

            // A status appears only for the VISITOR type. Its text is the enum constant's name and
            // its colour is chosen per status, and only REJECTED can show the visitor's comment. A
            // null or unlisted status hides the status layout.
            if (visitor.getVisitorType() != null && visitor.getVisitorType() == VisitorType.VISITOR) {
                if (visitor.getVisitorStatus() == VisitorStatus.APPROVED) {
                    visitorHolder.statusLayout.setVisibility(View.VISIBLE);
                    visitorHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_approved));
                    visitorHolder.statusText.setText(String.valueOf(VisitorStatus.APPROVED));

                    visitorHolder.statusCommentText.setVisibility(View.GONE);
                } else if (visitor.getVisitorStatus() == VisitorStatus.REJECTED) {
                    visitorHolder.statusLayout.setVisibility(View.VISIBLE);
                    visitorHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_rejected));
                    visitorHolder.statusText.setText(String.valueOf(VisitorStatus.REJECTED));
                    if (visitor.getVisitorComment() != null && !visitor.getVisitorComment().trim().isEmpty()) {
                        visitorHolder.statusCommentText.setVisibility(View.VISIBLE);
                        visitorHolder.statusCommentText.setText(visitor.getVisitorComment().trim());
                    } else {
                        visitorHolder.statusCommentText.setVisibility(View.GONE);
                    }
                } else if (visitor.getVisitorStatus() == VisitorStatus.EXPECTED) {
                    visitorHolder.statusLayout.setVisibility(View.VISIBLE);
                    visitorHolder.statusText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                    visitorHolder.statusText.setText(String.valueOf(VisitorStatus.EXPECTED));

                    visitorHolder.statusCommentText.setVisibility(View.GONE);
                } else if (visitor.getVisitorStatus() == VisitorStatus.PENDING) {
                    visitorHolder.statusLayout.setVisibility(View.VISIBLE);
                    visitorHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_pending));
                    visitorHolder.statusText.setText(String.valueOf(VisitorStatus.PENDING));

                    visitorHolder.statusCommentText.setVisibility(View.GONE);
                } else {
                    visitorHolder.statusLayout.setVisibility(View.GONE);
                }
            } else if (visitor.getVisitorType() != null && visitor.getVisitorType() == VisitorType.SERVANT) {

                    visitorHolder.statusLayout.setVisibility(View.GONE);
                    visitorHolder.statusText.setText("");

                    visitorHolder.statusCommentText.setVisibility(View.GONE);
                    visitorHolder.statusCommentText.setText("");

            } else {
                visitorHolder.statusLayout.setVisibility(View.GONE);
            }

            // A non-empty attachment URL shows the image block and its divider; otherwise both are
            // hidden.
            if (visitor.getVisitorAttachmentUrl() != null && !visitor.getVisitorAttachmentUrl().isEmpty()) {
                visitorHolder.attachmentLayout.setVisibility(View.VISIBLE);
                visitorHolder.aboveAttachmentView.setVisibility(View.VISIBLE);

                Uri uri = Uri.parse(thumbnailHelper.getImageUrl(visitor.getVisitorAttachmentUrl(), this.imageSize, this.imageSize));
                // Ask the image pipeline whether it already holds this image
                com.facebook.datasource.DataSource<Boolean> isInCache = Fresco.getImagePipeline().isInDiskCache(uri);
                if(isInCache != null && isInCache.isFinished() && isInCache.getResult()){
                    // The activity supplies the URI for the cached image, using the same doubled
                    // size as the lookup, so the request matches the entry just found.
                    Uri localUri = ((VisitorHistoryDetailActivity)context).getImageUri(visitor.getVisitorAttachmentUrl(), this.imageSize, this.imageSize, false);
                    visitorHolder.attachmentImage.setImageURI(localUri);
                } else {
                    // Builds the same sized URL as uri above and loads it through the drawee.
                    visitorHolder.attachmentImage.setImageURI(Uri.parse(thumbnailHelper.getImageUrl(visitor.getVisitorAttachmentUrl(), this.imageSize, this.imageSize)));
                }
            } else {
                visitorHolder.attachmentLayout.setVisibility(View.GONE);
                visitorHolder.aboveAttachmentView.setVisibility(View.GONE);
            }

            // Called for every visitor, including those with no units, so the grid section's
            // visibility is reset on each bind.
            bindWhomToMeet(visitor.getWhomToMeetArrayList(), visitorHolder);

            // Must stay after the status, from, purpose and vehicle sections are bound, because it
            // reads their visibility. If any one of them is visible, the info block and its
            // divider are shown; if all four are hidden, both collapse.
            if(visitorHolder.statusLayout.getVisibility() == View.VISIBLE || visitorHolder.fromLayout.getVisibility() == View.VISIBLE || visitorHolder.purposeLayout.getVisibility() == View.VISIBLE || visitorHolder.vehicleLayout.getVisibility() == View.VISIBLE) {
                visitorHolder.aboveInOutView.setVisibility(View.VISIBLE);
                visitorHolder.infoLayout.setVisibility(View.VISIBLE);
            } else {
                visitorHolder.aboveInOutView.setVisibility(View.GONE);
                visitorHolder.infoLayout.setVisibility(View.GONE);
            }

            // The listener and tag are set on every row. When there is no attachment the layout is
            // GONE, so it gets no clicks, and a null tag would be ignored by onClick anyway.
            visitorHolder.attachmentLayout.setOnClickListener(this);
            visitorHolder.attachmentLayout.setTag(R.string.tag12, visitor.getVisitorAttachmentUrl());
        }
    }

    /**
     * Fills the arrival time and date. If the date is today, only the time is shown and the date
     * text is hidden; on any other day the date is also shown, formatted by DateUtils. A date that
     * is empty after trimming changes nothing.
     */
    private void bindInTime(String inTime, String inDate, VisitorHolder visitorHolder) {
        if (inDate != null && !inDate.trim().isEmpty()) {
            // The untrimmed date goes to DateUtils.isToday, while the display text uses the
            // trimmed value.
            if (DateUtils.isToday(inDate)) {
                if (inTime != null && !inTime.isEmpty()) {
                    visitorHolder.inTimeText.setText(DateUtils.toTwelveHourTime(inTime.trim()));
                    visitorHolder.inTimeText.setVisibility(View.VISIBLE);
                } else {
                    visitorHolder.inTimeText.setVisibility(View.GONE);
                }

                visitorHolder.inDateText.setVisibility(View.GONE);
            } else {
                if (inTime != null && !inTime.isEmpty()) {
                    visitorHolder.inTimeText.setText(DateUtils.toTwelveHourTime(inTime.trim()));
                    visitorHolder.inTimeText.setVisibility(View.VISIBLE);
                } else {
                    visitorHolder.inTimeText.setVisibility(View.GONE);
                }

                visitorHolder.inDateText.setVisibility(View.VISIBLE);
                visitorHolder.inDateText.setText(DateUtils.convertDateToDisplay(inDate.trim()));
            }
        }
    }

    /**
     * Does the same for departure as bindInTime does for arrival, writing to the out-time and
     * out-date views.
     */
    private void bindOutTime(String outTime, String outDate, VisitorHolder visitorHolder) {
        if (outDate != null && !outDate.trim().isEmpty()) {
            if (DateUtils.isToday(outDate)) {
                if (outTime != null && !outTime.isEmpty()) {
                    visitorHolder.outTimeText.setText(DateUtils.toTwelveHourTime(outTime.trim()));
                    visitorHolder.outTimeText.setVisibility(View.VISIBLE);
                } else {
                    visitorHolder.outTimeText.setVisibility(View.GONE);
                }

                visitorHolder.outDateText.setVisibility(View.GONE);
            } else {
                if (outTime != null && !outTime.isEmpty()) {
                    visitorHolder.outTimeText.setText(DateUtils.toTwelveHourTime(outTime.trim()));
                    visitorHolder.outTimeText.setVisibility(View.VISIBLE);
                } else {
                    visitorHolder.outTimeText.setVisibility(View.GONE);
                }

                visitorHolder.outDateText.setVisibility(View.VISIBLE);
                visitorHolder.outDateText.setText(DateUtils.convertDateToDisplay(outDate.trim()));
            }
        }
    }

    /**
     * Each bind creates a fresh two-column GridLayoutManager and, when there are units, a fresh
     * WhomToMeetAdapter for the nested grid. An empty or null list only hides the section, leaving
     * the grid's earlier adapter in place.
     */
    private void bindWhomToMeet(ArrayList<Unit> unitList, VisitorHolder visitorHolder) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // The layout manager is set before the emptiness check, so the grid always has one even
        // while its section is hidden.
        visitorHolder.whomToMeetGrid.setLayoutManager(layoutManager);

        if (unitList != null && unitList.size() > 0) {
            visitorHolder.whomToMeetLayout.setVisibility(View.VISIBLE);
            WhomToMeetAdapter whomToMeetAdapter = new WhomToMeetAdapter(context, unitList);
            visitorHolder.whomToMeetGrid.setAdapter(whomToMeetAdapter);
        } else {
            visitorHolder.whomToMeetLayout.setVisibility(View.GONE);
        }
    }
}
