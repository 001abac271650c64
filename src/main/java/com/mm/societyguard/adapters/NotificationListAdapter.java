/*
 * Binds notifications into rows of item_notification_list, each with a 120x120 thumbnail, a
 * trimmed remark, a message rendered from HTML and, for visitor approval or rejection, a coloured
 * status naming the acting user. Binding stores the notification's unique id and username as tags
 * on the row's main layout. The adapter is itself the click listener: it reads those tags back and
 * opens NotificationDetailActivity. setNotifications swaps the backing list and redraws every row.
 * Taps that come within 500 ms of the last accepted tap are dropped.
 */
package com.mm.societyguard.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.activities.NotificationDetailActivity;
import com.mm.societyguard.activities.NotificationListActivity;
import com.mm.societyguard.utilities.ImageUrlProvider;

import gk.csinterface.snb.Notification;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Turns a stored image path into a sized URL; every call here asks for 120x120.
     */
    private ImageUrlProvider imageUrlBuilder;
    private ArrayList<Notification> notifications;
    /**
     * SystemClock.elapsedRealtime() of the last accepted tap. It starts at 0, so the first tap
     * after boot time is well past the 500 ms window and is accepted.
     */
    private long lastClickTime = 0;

    public NotificationListAdapter(Context context, ArrayList<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        imageUrlBuilder = new ImageUrlProvider(context);
    }

    private void bindNotification(NotificationViewHolder viewHolder, int position) {
        Notification notification = notifications.get(position);

        if(notification != null) {

            if (notification.getImageUrl() != null && !notification.getImageUrl().trim().isEmpty()) {
                // This URI is used only to ask the image pipeline whether the thumbnail is already
                // on disk.
                Uri uri = Uri.parse(imageUrlBuilder.getImageUrl(notification.getImageUrl(), 120, 120));
                // Check whether the image is already cached by the image pipeline
                com.facebook.datasource.DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(uri);
                // isInDiskCache returns a data source that may still be loading. The cached branch
                // runs only when that source has finished and reported true, so a lookup still in
                // progress counts as not cached.
                if(dataSource != null && dataSource.isFinished() && dataSource.getResult()) {
                    // The cached branch casts the context to NotificationListActivity, so that
                    // branch throws ClassCastException if the adapter was built with any other
                    // context.
                    viewHolder.image.setImageURI(((NotificationListActivity)context).getImageUrl(notification.getImageUrl(), 120, 120, false));
                }
                else {
                    viewHolder.image.setImageURI(Uri.parse(imageUrlBuilder.getImageUrl(notification.getImageUrl(), 120, 120)));
                }
                // The data source is closed on both branches once its result has been read, which
                // releases it back to the pipeline.
                if(dataSource != null) {
                    dataSource.close();
                }
            } else {
                // An empty URI string clears the drawee for notifications with no image path, or
                // with a blank one.
                viewHolder.image.setImageURI("");
            }

            // A blank remark hides the comment view with GONE, so the view takes no space in the
            // row.
            if (notification.getRemark() != null && !notification.getRemark().trim().isEmpty()) {
                viewHolder.commentText.setText(notification.getRemark().trim());
                viewHolder.commentText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentText.setVisibility(View.GONE);
            }

            if (notification.getMessage() != null && !notification.getMessage().trim().isEmpty()) {
                // Html.fromHtml turns any markup in the trimmed message into styled text before
                // display.
                viewHolder.messageText.setText(Html.fromHtml(notification.getMessage().trim()));
                viewHolder.messageText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.messageText.setVisibility(View.GONE);
            }

            // A null type leaves the status view's text, colour and visibility as they were. For
            // example, VISITOR_APPROVED with username " ab " shows the lbl_approved_by string,
            // then a space, then "ab", in color_approved. With a blank username it shows
            // lbl_approved alone.
            if(notification.getNotificationType() != null) {
                switch (notification.getNotificationType()) {
                    case "VISITOR_APPROVED":
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        if(notification.getUsername() != null && !notification.getUsername().trim().isEmpty()) {
                            viewHolder.statusText.setText(context.getResources().getString(R.string.lbl_approved_by) + " " + notification.getUsername().trim());
                        }
                        else {
                            viewHolder.statusText.setText(context.getResources().getString(R.string.lbl_approved));
                        }
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_approved));
                        break;
                    case "VISITOR_REJECTED":
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        if(notification.getUsername() != null && !notification.getUsername().trim().isEmpty()) {
                            viewHolder.statusText.setText(context.getResources().getString(R.string.lbl_rejected_by) + " " + notification.getUsername().trim());
                        }
                        else {
                            viewHolder.statusText.setText(context.getResources().getString(R.string.lbl_reject));
                        }
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_rejected));
                        break;
                    // VISITOR_ADD and every unlisted type hide the status view.
                    case "VISITOR_ADD":
                        viewHolder.statusText.setVisibility(View.GONE);
                        break;
                    default:
                        viewHolder.statusText.setVisibility(View.GONE);
                        break;
                }
            }

            // The tags are keyed by string resource ids. onClick reads them back under the same
            // keys, tag11 for the id and tag13 for the username, so the keys here and there must
            // match.
            viewHolder.mainLayout.setOnClickListener(this);
            viewHolder.mainLayout.setTag(R.string.tag11, notification.getUniqueId());
            viewHolder.mainLayout.setTag(R.string.tag13, notification.getUsername());
        }
    }

    /**
     * Replace the notifications in the data source
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        // Holds the new list by reference. notifyDataSetChanged then rebinds every visible row
        // against it.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotification((NotificationViewHolder) holder, position);
    }

    /**
     * Example: with accepted taps at 1000 ms, a tap at 1300 ms gives 300 < 500 and is ignored. A
     * tap at 1600 ms gives 600 and is accepted. Ignored taps do not move lastClickTime.
     */
    @Override
    public void onClick(View v) {
        if(SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.relNotificationMainLayout:
                // The tag is unboxed to a long. An id of 0 opens nothing, and the username may be
                // null when passed on.
                long id = (long) v.getTag(R.string.tag11);
                String notifiedBy = (String) v.getTag(R.string.tag13);
                if (id != 0) {
                    Intent intent = new Intent(context, NotificationDetailActivity.class);
                    // The detail screen receives the id under "id" and the username under
                    // "userBy".
                    intent.putExtra("id", id);
                    intent.putExtra("userBy", notifiedBy);
                    context.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_list, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private RelativeLayout imageLayout;
        private TextView messageText;
        private TextView commentText;
        private TextView statusText;
        private SimpleDraweeView image;
        private TextView dateText;

        public NotificationViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.relNotificationMainLayout);
            imageLayout = (RelativeLayout) view.findViewById(R.id.relImageView);
            messageText = (TextView) view.findViewById(R.id.txtPushMessage);
            commentText = (TextView) view.findViewById(R.id.txtPushComment);
            statusText = (TextView) view.findViewById(R.id.txtPushStatus);
            image = (SimpleDraweeView) view.findViewById(R.id.notificationListImageView);
            dateText = (TextView) view.findViewById(R.id.txtPushDate);
        }
    }
}
