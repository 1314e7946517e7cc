/*
 * Fills one car row with the upper-cased plate, the province/city text, and the count, summed
 * score and summed fine of the car's violation list, each shown as text. The views are looked up
 * once in findViews, bind runs per position, and click and setup do nothing.
 */
package com.drabeVan.dvr.adapter2;

import android.view.View;
import android.widget.TextView;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.model.TrafficAttachInfo;
import com.drabeVan.dvr.model.TrafficCarListInfo;

import java.util.List;

public class CarListViewHolder extends BaseViewHolder {

    //车牌
    public TextView plateText;
    //查询城市
    public TextView cityText;
    //还未处理的违章条数
    public TextView violationCountText;
    //总分数
    public TextView scoreCountText;
    //罚款总数
    public TextView fineCountText;

    public CarListViewHolder(View itemView, List items) {
        super(itemView, items);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews(View itemView) {
        plateText = (TextView)itemView. findViewById(R.id.tv_choose_car_item);
        cityText = (TextView)itemView.findViewById(R.id.tv_choose_car_query_city);
        violationCountText = (TextView)itemView.findViewById(R.id.tv_not_deal_count);
        scoreCountText = (TextView)itemView.findViewById(R.id.tv_score_count);
        fineCountText = (TextView)itemView.findViewById(R.id.tv_fine_count);

    }

    @Override
    public void bind(int position, Object model) {
        TrafficCarListInfo info = (TrafficCarListInfo)model;
        plateText.setText(info.getPlateNumber().toUpperCase());
        // With no province the city text is cleared, so a recycled row drops the previous car's
        // city.
        if (info.getCarorgProvince() != null) {
            if (info.getCarorgCity() != null) {
                // Province "Guangdong" with city "Shenzhen" shows "Guangdong/Shenzhen"; with a
                // null city only the province shows.
                cityText.setText(info.getCarorgProvince() +"/"+ info.getCarorgCity());
            } else {
                cityText.setText(info.getCarorgProvince());
            }
        } else {
            cityText.setText("");
        }
        List violations = info.getTrafficViolationList();
        //计算违章情况
        if (violations != null) {
            // An empty list shows zero in all three views without entering the loop.
            if (violations.size() == 0) {
                violationCountText.setText("0");
                scoreCountText.setText("0");
                fineCountText.setText("0");
            } else {
                int violationCount = 0;
                int score = 0;
                int fine = 0;
                // Each entry adds one to the count and adds its price and score, taken through
                // Integer.valueOf. For example, two entries priced "200" and "50" with scores "3"
                // and "0" give count 2, fine 250 and score 3.
                for (int i = 0; i < violations.size(); i++) {
                    TrafficAttachInfo trafficAttachInfo = (TrafficAttachInfo) violations.get(i);
                    violationCount += 1;
                    fine += Integer.valueOf(trafficAttachInfo.getPrice());
                    score += Integer.valueOf(trafficAttachInfo.getScore());
                }
                // Concatenating with an empty string turns each int total into the text the view
                // shows.
                violationCountText.setText("" + violationCount);
                scoreCountText.setText("" + score);
                fineCountText.setText("" + fine);
            }
        }
    }

    @Override
    protected void setup() {

    }
}
