/*
 * Opens settings through MainActivity's menu and checks that each listed preference screen, and
 * every preference nested inside it, has a title. It then writes new values, picks a storage
 * folder through the document-tree picker, and checks that pausing and resuming MainActivity
 * applies them. Logging started from the menu must then create the log folder under the chosen
 * folder. A second test shows that a non-numeric orientation leaves MainActivity.screenOrientation
 * unchanged.
 */
package com.minevan.gnettracklite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keys of preference screens that must exist. A missing key makes findPreference return null,
     * and the cast or title check then fails.
     */
    static final String[] SCREENS = {"map", "indoor", "kmlexport", "levellegend", "logparameters", "charts", "calibration", "dualsim",
            "datasequence", "voiceannouncementsheader", "drivetab", "other"};

    @Test
    public void everyScreenHasTitlesAndChangedValuesReachTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.string.menu_settings);
        // The settings activity is built from the exact intent the menu item started.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class, started).setup().get();
        // The preferences live in a PreferenceFragment placed in the content view.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : SCREENS) {
            PreferenceScreen screen = (PreferenceScreen) fragment.findPreference(key);
            assertFalse(key, screen.getTitle().toString().trim().isEmpty());
            assertTitled(screen);
        }
        // Orientation 0, a 50-sample chart buffer and the L1 colour 123456 are each checked on the
        // main screen after resume.
        fragment.getPreferenceManager().getSharedPreferences().edit().putString("screenorientation", "0")
                .putString("chartbuffer", "50").putString("L1", "123456").commit();
        Preference folderButton = fragment.findPreference("rootfolderbutton");
        // The folder button starts a picker for a result. receiveResult answers it with the tree
        // URI for primary:Drive, which is why the log folder below is under Drive in external
        // storage.
        folderButton.getOnPreferenceClickListener().onPreferenceClick(folderButton);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Drive")));
        // Pause and resume make the main screen pick up the written values.
        main.pause().resume();
        assertEquals(0, main.get().getRequestedOrientation());
        assertEquals(50, MainActivity.chartBuffer);
        assertEquals("123456", MainActivity.levelColor1);
        shadowOf(main.get()).clickMenuItem(R.string.menu_log_start);
        File logs = new File(Environment.getExternalStorageDirectory(), "Drive/" + MainActivity.appName + "_Logs");
        // The folder may appear after the menu click returns, so it is polled up to 100 times with
        // 50 ms between checks, five seconds in all.
        for (int i = 0; i < 100 && !logs.exists(); i++) Thread.sleep(50);
        shadowOf(main.get()).clickMenuItem(R.string.menu_log_stop);
        assertTrue(logs.getPath(), logs.exists());
    }

    /**
     * Recursive check that every preference, including those in nested groups, has a non-empty
     * title. The failing preference's key is the assertion message.
     */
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
        // SettingsActivity on its own requests no fixed orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, Robolectric.buildActivity(SettingsActivity.class).setup().get().getRequestedOrientation());
    }
}
