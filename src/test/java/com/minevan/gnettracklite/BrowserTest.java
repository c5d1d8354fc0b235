/*
 * Robolectric tests for the file browser that the main screen opens for a result, and for the
 * floorplan index picked in it. Each test builds files in a temporary folder and points the
 * "rootfolder" preference at it through start(). It then clicks the floorplans menu item and
 * builds the Browser from the captured intent. shown, tap and confirm read the listing, click an
 * entry by its shown name and press the dialog's positive button. tap and confirm idle the main
 * looper, so the work each click posts has run before the next assertion.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.model.GroundOverlay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * A fresh empty folder for every test, removed afterwards, so files from one test never show
     * up in another's listing.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Starts the app with its root folder ("rootfolder") in the folder made for the run. */
    private MainActivity start() throws Exception {
        // The permissions are granted before the activity is built, so its setup runs with
        // location, phone-state and notification access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // commit() writes synchronously, so the folder setting is in place when the activity is
        // set up on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rootfolder", storage.getRoot().getPath()).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads each adapter item as a FileEntry, in list order. Whole lists are compared, so the
     * order of entries is checked too.
     */
    private static List<String> shown(Browser browser) {
        List<String> names = new ArrayList<>();
        ListView list = browser.getListView();
        for (int i = 0; i < list.getCount(); i++) names.add(((FileEntry) list.getItemAtPosition(i)).name);
        return names;
    }

    private static void tap(Browser browser, String name) {
        // The row is found by its shown name, so the name must be in the current listing; the null
        // view and id 0 are not needed for an item click here.
        browser.getListView().performItemClick(null, shown(browser).indexOf(name), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The positive button of the latest dialog is the confirmation the browser shows after a file
     * is tapped.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserListsFoldersFirstGoesInAndUpAndReturnsTheChosenFile() throws Exception {
        // The browser opens in the app's log folder, appName + "_Logs" under the root.
        File logs = storage.newFolder(MainActivity.appName + "_Logs");
        new File(logs, "Zsub").mkdir();
        new File(logs, "Zsub/inner_index.txt").createNewFile();
        new File(logs, "b_index.txt").createNewFile();
        new File(logs, "a_index.txt").createNewFile();
        // notes.csv is missing from the expected listing, while the .png files in the second test
        // are listed.
        new File(logs, "notes.csv").createNewFile();
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.string.menu_floorplans);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The menu starts the browser for a result with request code 2.
        assertEquals(2, started.requestCode);
        Browser browser = Robolectric.buildActivity(Browser.class, started.intent).setup().get();
        // "../" comes first. b_index.txt was created before a_index.txt yet is listed after it, so
        // the entries are sorted by name.
        assertEquals(Arrays.asList("../", "Zsub/", "a_index.txt", "b_index.txt"), shown(browser));

        tap(browser, "Zsub/");
        assertEquals(Arrays.asList("../", "inner_index.txt"), shown(browser));
        tap(browser, "../");
        assertEquals(Arrays.asList("../", "Zsub/", "a_index.txt", "b_index.txt"), shown(browser));

        tap(browser, "b_index.txt");
        confirm();
        // Confirming finishes the browser with RESULT_OK and the full path of the file in the
        // "selectedfile" extra.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(new File(logs, "b_index.txt").getPath(), shadowOf(browser).getResultIntent().getStringExtra("selectedfile"));
    }

    @Test
    public void floorplanIndexFillsTheSpinnerAndTheChosenPlanIsShownZoomedAndWrittenAsKml() throws Exception {
        // Two names create the nested folder logs/floorplan in one call.
        File plans = storage.newFolder(MainActivity.appName + "_Logs", "floorplan");
        for (String name : new String[]{"hall.png", "yard.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(plans, name))) {
                // Each plan is a 4×3 PNG, so the overlay's bitmap width of 4 shows that the real
                // image file was decoded.
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Each row is image;north lat;west lng;south lat;east lng;transparency;z-index, as the
        // assertions for yard.png show. bad.png's first latitude does not parse as a number, and
        // the spinner count of 2 shows that row is dropped.
        Files.write(new File(plans, "site_index.txt").toPath(),
                "hall.png;60.2;24.9;60.1;25.0;0.3;2\nbad.png;61.5O1;23.9;61.1;24.0;0.5;3\nyard.png;61.2;23.9;61.1;24.0;0.5;3\n".getBytes());
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.string.menu_floorplans);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Browser browser = Robolectric.buildActivity(Browser.class, started.intent).setup().get();
        tap(browser, "floorplan/");
        assertEquals(Arrays.asList("../", "hall.png", "site_index.txt", "yard.png"), shown(browser));
        tap(browser, "site_index.txt");
        confirm();
        // Hands the browser's result back to the main activity, as the system would after the
        // browser finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        Spinner spinner = (Spinner) activity.findViewById(R.id.floorplanSpinner);
        assertEquals(2, spinner.getCount());
        // Spinner items are the image names without ".png", in index order: hall at 0, yard at 1.
        assertEquals("yard", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the chosen plan is on the map.
        assertEquals(1, MainActivity.mapController.groundOverlays.size());
        GroundOverlay shown = (GroundOverlay) MainActivity.mapController.groundOverlays.get(0);
        assertEquals(new File(plans, "yard.png").getPath(), shown.options.image.path);
        assertEquals(4, shown.options.image.bitmap.getWidth());
        // Transparency 0.5 and z-index 3 come from the last two fields of the yard.png row.
        assertEquals(0.5f, shown.options.transparency, 0f);
        assertEquals(3f, shown.options.zIndex, 0f);
        // Camera bounds from yard's row: southwest is (61.1, 23.9) from the south lat and west
        // lng, northeast is (61.2, 24.0).
        assertEquals(61.1, MainActivity.mapController.cameraBounds.southwest.latitude, 0);
        assertEquals(23.9, MainActivity.mapController.cameraBounds.southwest.longitude, 0);
        assertEquals(61.2, MainActivity.mapController.cameraBounds.northeast.latitude, 0);
        assertEquals(24.0, MainActivity.mapController.cameraBounds.northeast.longitude, 0);
        String kml = new String(Files.readAllBytes(new File(plans, "yard.kml").toPath()));
        // The KML sits beside the image. Its corners are lng,lat,0 lines joined by CRLF, in the
        // order northwest, northeast, southeast, southwest.
        assertTrue(kml, kml.contains("23.9,61.2,0\r\n24.0,61.2,0\r\n24.0,61.1,0\r\n23.9,61.1,0\r\n"));
        // A KML file is written for hall as well as for the yard plan chosen above.
        assertTrue(new File(plans, "hall.kml").exists());
    }
}
