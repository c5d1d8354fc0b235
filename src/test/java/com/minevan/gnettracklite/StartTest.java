/*
 * Grants the runtime permissions before each test, then starts MainActivity and checks the first
 * screen: SIM 1 text, eight colour modes, the static instance and helpers set, and no other
 * activity started. Marking the application debuggable instead makes the activity launch an
 * ACTION_VIEW intent at start.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grant() {
        // Granting before setup makes start-up run as it does after a person accepts the
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void theMainScreenShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.sim1Text)).getText().toString().startsWith("SIM1"));
        assertEquals(8, ((Spinner) activity.findViewById(R.id.colorModeSpinner)).getCount());
        assertEquals(activity, MainActivity.instance);
        assertTrue(MainActivity.locationTracker != null && MainActivity.logger1 != null && MainActivity.mapController != null);
        // A normal start opens nothing else, which is the contrast with the debuggable case below.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDebuggableBuildIsStopped() {
        // The flag is set on the shared ApplicationInfo before the activity is built, so it is in
        // place when the activity starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Only the action is checked, not the address the intent opens.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }
}
