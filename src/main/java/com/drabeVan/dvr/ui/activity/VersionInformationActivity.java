/*
 * Displays the app's version on a titled screen. initData does nothing; initView sets the title,
 * fills tv_app_version from StorageUtils.getAppVersion, and looks up the two check-version views.
 */
package com.drabeVan.dvr.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.utils.StorageUtils;

/**
 * 版本信息
 */
public class VersionInformationActivity extends BaseActivity{
    private TextView versionText;
    private TextView checkVersionText;
    private TextView checkDvrVersionText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_version_infomation);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initTitle(true, getString(R.string.version_no_blank));
        versionText = (TextView) findViewById(R.id.tv_app_version);
        // With "%s", String.format prints "null" rather than throwing when the version is null.
        versionText.setText(String.format("%s",StorageUtils.getAppVersion(this)));
        checkVersionText = (TextView) findViewById(R.id.tv_check_version);
        checkDvrVersionText = (TextView)findViewById(R.id.tv_check_dvr_version);
    }
}
