/*
 * Checks that NotificationAdapter counts the messages added to it, binds one message's title,
 * intro and time into a row's text views, and hands that exact message to its click listener when
 * the row is tapped.
 */
package com.drabeVan.dvr.adapter;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.NotificationMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdapterTest {

    @Test
    public void bindsMessagesAndReportsTheTappedOne() {
        // A one-slot array lets the anonymous listener record the message, because a captured
        // local must be effectively final.
        final NotificationMessage[] clicked = new NotificationMessage[1];
        NotificationAdapter adapter = new NotificationAdapter(new ArrayList<NotificationMessage>(),
                RuntimeEnvironment.getApplication(), new NotificationAdapter.NotificationClickListener() {
            @Override
            public void onItemClick(View v, NotificationMessage message) {
                clicked[0] = message;
            }
        });
        // Gson parses leniently here, so the unquoted keys and single-quoted values fill the
        // fields that the row shows.
        NotificationMessage message = new Gson().fromJson("{title:'T',intro:'I',time:'10:00'}", NotificationMessage.class);
        // An empty message goes first so that the parsed one sits at position 1, which checks that
        // binding follows the position given.
        adapter.addItem(new NotificationMessage());
        adapter.addItem(message);
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("T", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("I", ((TextView) holder.itemView.findViewById(R.id.tv_intro)).getText().toString());
        assertEquals("10:00", ((TextView) holder.itemView.findViewById(R.id.tv_time)).getText().toString());
        // assertSame requires the very object that was bound, not an equal copy.
        holder.itemView.performClick();
        assertSame(message, clicked[0]);
    }
}
