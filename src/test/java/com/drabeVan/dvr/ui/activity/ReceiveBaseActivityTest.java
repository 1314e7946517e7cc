/*
 * Tests ReceiveBaseActivity through a small subclass that supplies its adapter, footer, data and
 * click handler. The base class is expected to call createAdapter, setupViews and loadData during
 * creation, and the tests check the resulting RecyclerView rows. setUp measures and lays out the
 * list at 480×800 so its rows exist as children before any assertion.
 */
package com.drabeVan.dvr.ui.activity;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter.PraiseAdapter;
import com.drabeVan.dvr.model.PraiseInfo;
import com.drabeVan.dvr.utils.TimeUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiveBaseActivityTest {

    /**
     * Fills in each hook the base class calls, backing a PraiseAdapter with a plain list and
     * recording the last clicked position.
     */
    public static class PraiseListActivity extends ReceiveBaseActivity {
        final List<PraiseInfo> praises = new ArrayList<>();
        int clicked = -1;
        TextView footer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so the base layout inflates with AppTheme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void createAdapter() {
            // Built on mRecView, so the base class must create the RecyclerView before it calls
            // this hook.
            adapter = new PraiseAdapter(mRecView, praises);
        }

        @Override
        public void setupViews() {
            footer = new TextView(this);
            footer.setText("more");
            // Assigned to the base class's footerView. The list shows it as the row after the
            // adapter's items.
            footerView = footer;
        }

        @Override
        protected void loadData() {
            Gson gson = new Gson();
            // Gson's fromJson reader accepts single quotes and unquoted names. The first praise
            // has every field, including time 86400000 ms and a zono badge.
            praises.add(gson.fromJson("{title:'Trip',nickname:'Ann',zono:'badge_qld',time:86400000,coverImage:'/c.jpg'}", PraiseInfo.class));
            // The second praise has no zono and no time, for testing how missing fields are shown.
            praises.add(gson.fromJson("{title:'Road',nickname:'Bo'}", PraiseInfo.class));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(View view, int position) {
            clicked = position;
        }
    }

    private PraiseListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PraiseListActivity.class).setup().get();
        list = activity.mRecView;
        // RecyclerView creates no child views until it is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAdapterRowsAndThenTheFooter() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_view).getVisibility());
        // Three children: the two praise rows plus the footer.
        assertEquals(3, list.getChildCount());
        assertEquals("Trip", text(0, R.id.praise_tv_title));
        assertEquals("Road", text(1, R.id.praise_tv_title));
        assertSame(activity.footer, list.getChildAt(2));
    }

    @Test
    public void praiseRowsAreBoundAndTapsReported() {
        View first = list.getChildAt(0);
        assertEquals("Ann", text(0, R.id.praise_tv_name));
        // The row's time is the model's millisecond value passed through TimeUtils.formatTime.
        assertEquals(TimeUtils.formatTime(86400000L), text(0, R.id.praise_tv_time));
        assertEquals(View.VISIBLE, first.findViewById(R.id.praise_iv_zono).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.praise_tv_cancel).getVisibility());
        // The badge shows only when zono is set, and the cancel button stays hidden on these rows.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.praise_iv_zono).getVisibility());
        list.getChildAt(1).performClick();
        // Tapping the second row reports adapter position 1 to onItemClick.
        assertEquals(1, activity.clicked);
    }
}
