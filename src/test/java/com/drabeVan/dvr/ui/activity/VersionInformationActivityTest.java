/*
 * Starts VersionInformationActivity and checks that its title bar shows the version_no_blank
 * string and its version field shows the build's VERSION_NAME.
 */
package com.drabeVan.dvr.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drabeVan.dvr.BuildConfig;
import com.drabeVan.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionInformationActivityTest {

    @Test
    public void showsVersionNameUnderItsTitle() {
        VersionInformationActivity activity = Robolectric.buildActivity(VersionInformationActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        TextView version = activity.findViewById(R.id.tv_app_version);
        assertEquals(activity.getString(R.string.version_no_blank), title.getText().toString());
        // Compared with BuildConfig, so the test holds for any version name.
        assertEquals(BuildConfig.VERSION_NAME, version.getText().toString());
    }
}
