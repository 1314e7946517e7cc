/*
 * Checks the adapter2 view holders against rows built in code rather than inflated from layouts.
 * Each row is a LinearLayout holding one view per id that the holder looks up. Every holder is
 * given a model parsed by Gson from lenient JSON and null as its second constructor argument. Text
 * holders are checked for what they write into each view, and the image holder for the drawable it
 * sets when bound.
 */
package com.drabeVan.dvr.adapter2;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.ArticleAttachment;
import com.drabeVan.dvr.model.TrafficAttachInfo;
import com.drabeVan.dvr.model.TrafficCarListInfo;
import com.drabeVan.dvr.model.TrafficQueryInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoldersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /** A row view holding one TextView per id. */
    private LinearLayout row(int... ids) {
        // Each view carries its id, so the holder's findViewById finds it. The ids come in the
        // order given.
        LinearLayout row = new LinearLayout(ctx);
        for (int id : ids) {
            TextView text = new TextView(ctx);
            text.setId(id);
            row.addView(text);
        }
        return row;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void carListRowSumsViolations() {
        View row = row(R.id.tv_choose_car_item, R.id.tv_choose_car_query_city, R.id.tv_not_deal_count,
                R.id.tv_score_count, R.id.tv_fine_count);
        CarListViewHolder holder = new CarListViewHolder(row, null);
        // Two violations, with fines of 200 and 50 and points of 3 and 1, give 2 pending, 4 points
        // and a 250 total fine. The plate must appear upper-cased and the place as province/city.
        holder.bind(0, gson.fromJson("{plateNumber:'ab123',carorgProvince:'GD',carorgCity:'SZ',trafficViolationList:["
                + "{price:'200',score:'3'},{price:'50',score:'1'}]}", TrafficCarListInfo.class));
        assertEquals("AB123", text(row, R.id.tv_choose_car_item));
        assertEquals("GD/SZ", text(row, R.id.tv_choose_car_query_city));
        assertEquals("2", text(row, R.id.tv_not_deal_count));
        assertEquals("4", text(row, R.id.tv_score_count));
        assertEquals("250", text(row, R.id.tv_fine_count));
    }

    @Test
    public void trafficDetailRowShowsViolation() {
        View row = row(R.id.car_query_time, R.id.car_query_location, R.id.car_query_content,
                R.id.car_query_score, R.id.car_query_fine);
        // Each field of the single violation must land unchanged in its own view.
        new TrafficDetailViewHolder(row, null).bind(0, gson.fromJson(
                "{time:'2020-01-01',address:'Main St',content:'speeding',score:'6',price:'200'}", TrafficAttachInfo.class));
        assertEquals("2020-01-01", text(row, R.id.car_query_time));
        assertEquals("Main St", text(row, R.id.car_query_location));
        assertEquals("speeding", text(row, R.id.car_query_content));
        assertEquals("6", text(row, R.id.car_query_score));
        assertEquals("200", text(row, R.id.car_query_fine));
    }

    @Test
    public void provinceAndCityRows() {
        // One query info feeds both holders: the province row must show the province and the city
        // row the city.
        TrafficQueryInfo info = new TrafficQueryInfo();
        info.setProvince("GD");
        info.setCity("SZ");
        View provinceRow = row(R.id.tv_choose_city_item);
        new ProvinceViewHolder(provinceRow, null).bind(0, info);
        assertEquals("GD", text(provinceRow, R.id.tv_choose_city_item));
        View cityRow = row(R.id.tv_choose_city_item);
        new CityViewHolder(cityRow, null).bind(0, info);
        assertEquals("SZ", text(cityRow, R.id.tv_choose_city_item));
    }

    @Test
    public void imageRowStartsLoadingTheAttachment() {
        LinearLayout row = new LinearLayout(ctx);
        ImageView image = new ImageView(ctx);
        image.setId(R.id.article_image_item);
        row.addView(image);
        // A path that does not exist has no image behind it, so the check looks at the drawable
        // set when the row is bound.
        new ImageViewHolder(row, null).bind(0, gson.fromJson("{imageUrl:'/nonexistent.jpg'}", ArticleAttachment.class));
        // Right after binding, the view must hold a plain ColorDrawable of this colour rather than
        // a picture.
        assertEquals(0xff555555, ((ColorDrawable) image.getDrawable()).getColor());
    }
}
