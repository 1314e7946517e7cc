/*
 * Checks that tapping the version row of the about screen starts VersionInformationActivity. The
 * fragment is added to a plain FragmentActivity before the click, and Robolectric records the
 * started intent rather than launching the activity.
 */
package com.drabeVan.dvr.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.activity.VersionInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void versionEntryOpensVersionInformation() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AboutFragment fragment = AboutFragment.newInstance("", "");
        // commitNow attaches the fragment synchronously, so getView() is no longer null when the
        // row is clicked below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "me").commitNow();

        fragment.getView().findViewById(R.id.rl_about_version).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VersionInformationActivity.class.getName(), next.getComponent().getClassName());
    }
}
