/*
 * Shows the recorder's settings as a plain list and, when the launching intent reports newer
 * firmware along with its path, a line naming that firmware file. initView relies on the two
 * values that initData reads from the intent. It binds an ArrayAdapter over the settings list,
 * then asks the camera for its settings and fills the list from the reply.
 */
package com.drabeVan.dvr.ui.device;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.constant.Constant;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * The camera's settings as it reports them (one "key=value" line each), and the newer firmware
 * file that DeviceActivity found in BASE_DIR, when it found one.
 */
public class DvrSettingActivity extends BaseActivity {

    /**
     * False when the intent carries no such extra; the firmware line is shown only when this is
     * true and firmwarePath is non-null.
     */
    private boolean hasNewFirmware;
    private String firmwarePath;
    private ArrayList<String> settings = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initLayout() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        setContentView(R.layout.activity_dvr_setting);
    }

    @Override
    protected void initData() {
        hasNewFirmware = getIntent().getBooleanExtra(Constant.IntentParameter.PARAM_NEW_DVR, false);
        firmwarePath = getIntent().getStringExtra(Constant.IntentParameter.PARAM_NEW_DVR_PATH);
    }

    @Override
    protected void initView() {
        initTitle(true, getString(R.string.dvr_setting));
        if (hasNewFirmware && firmwarePath != null) {
            TextView firmware = (TextView) findViewById(R.id.tv_new_dvr);
            // Only the file name is shown, e.g. "/sdcard/dvr/FW.bin" gives "FW.bin".
            firmware.setText(getString(R.string.dvr_new_firmware, new File(firmwarePath).getName()));
            firmware.setVisibility(View.VISIBLE);
        }
        // The adapter shares the settings list itself, so changing settings and then calling
        // notifyDataSetChanged refreshes the ListView.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, settings);
        ((ListView) findViewById(R.id.lv_dvr_setting)).setAdapter(adapter);
        DvrApi.getInstance().getSettings(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                // A reply without the OK marker leaves the list as it was.
                if (!response.contains(WifiStateTracker.RESPONSE_OK)) {
                    return;
                }
                // Cleared first so that a second reply replaces the lines rather than adding them
                // twice.
                settings.clear();
                // The optional \r handles both "\n" and "\r\n" line endings.
                for (String line : response.split("\\r?\\n")) {
                    // Only key=value lines are kept, so status lines and blank lines are dropped.
                    if (line.contains("=")) {
                        settings.add(line.trim());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
