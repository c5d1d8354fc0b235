package com.minevan.gnettracklite;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String[] SCREENS = {"map", "indoor", "kmlexport", "levellegend", "logparameters", "charts", "calibration", "dualsim",
            "datasequence", "voiceannouncementsheader", "drivetab", "other"};

    @Test
    public void everyScreenHasTitlesAndChangedValuesReachTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.string.menu_settings);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class, started).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : SCREENS) {
            PreferenceScreen screen = (PreferenceScreen) fragment.findPreference(key);
            assertFalse(key, screen.getTitle().toString().trim().isEmpty());
            assertTitled(screen);
        }
        fragment.getPreferenceManager().getSharedPreferences().edit().putString("screenorientation", "0")
                .putString("chartbuffer", "50").putString("L1", "123456").commit();
        main.pause().resume();
        assertEquals(0, main.get().getRequestedOrientation());
        assertEquals(50, MainActivity.chartBuffer);
        assertEquals("123456", MainActivity.levelColor1);
    }

    static void assertTitled(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            assertTrue(group.getPreference(i).getKey(), group.getPreference(i).getTitle() != null && group.getPreference(i).getTitle().length() > 0);
            if (group.getPreference(i) instanceof PreferenceGroup) assertTitled((PreferenceGroup) group.getPreference(i));
        }
    }

    @Test
    public void anOrientationThatIsNotANumberLeavesTheOrientation() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int before = MainActivity.screenOrientation;
        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString("screenorientation", "sideways").commit();
        main.pause().resume();
        assertEquals(before, MainActivity.screenOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, Robolectric.buildActivity(SettingsActivity.class).setup().get().getRequestedOrientation());
    }
}
