/*
 * Shows notification messages as rows of title, intro and time, and reports a tapped row's message
 * to an optional listener. The adapter keeps the caller's list and only appends to it, refreshing
 * every row after each append.
 */
package com.drabeVan.dvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.NotificationMessage;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NotificationMessage> items;
    private Context context;
    private NotificationClickListener clickListener;

    public NotificationAdapter(List<NotificationMessage> items, Context context, NotificationClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    private NotificationMessage getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends one message, then rebinds the whole list rather than just the new row.
     */
    public void addItem(NotificationMessage message) {
        items.add(message);
        notifyDataSetChanged();
    }

    /**
     * Appends all given messages in order, then rebinds everything once.
     */
    public void addItems(List<NotificationMessage> messages) {
        items.addAll(messages);
        notifyDataSetChanged();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click handler reports the message bound here; the next bind of the holder
        // sets a new handler.
        final NotificationMessage message = getItem(position);
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        viewHolder.titleText.setText(message.getTitle());
        viewHolder.introText.setText(message.getIntro());
        viewHolder.timeText.setText(message.getTime());
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface NotificationClickListener {
        void onItemClick(View v, NotificationMessage message);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleText;
        TextView introText;
        TextView timeText;

        public NotificationViewHolder(View v) {
            super(v);
            rootView = v;
            titleText = (TextView) v.findViewById(R.id.tv_title);
            introText = (TextView) v.findViewById(R.id.tv_intro);
            timeText = (TextView) v.findViewById(R.id.tv_time);
        }
    }
}
