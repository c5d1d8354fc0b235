/*
 * Tests for loading a cell file from the cellfile folder. Loading draws each site as a circle with
 * an azimuth line and counts sites per technology in the legend. It matches the serving cell to a
 * site in the SIM1 text and, while logging, appends serving cells not in the file. loadCellFile
 * writes the file, sets the root-folder preference, grants permissions, builds the main activity
 * and sends one GPS fix. load() then picks the menu item and waits on the progress dialog. The
 * tests read and set MainActivity's static state (mapController, cellOverlays, logger1, colMcc,
 * useOperatorInKey) directly.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CellFileTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /** Starts the app on a fresh storage folder holding one cell file, and loads it from the menu. */
    MainActivity loadCellFile(String name, String text) throws Exception {
        // mkdirs creates both the log folder and its cellfile subfolder under the temporary root.
        File dir = new File(root.getRoot(), MainActivity.appName + "_Logs/cellfile");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("rootfolder", root.getRoot().getPath()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fix at 52.5, 13.39, among the three sites. The route-label checks later expect it as
        // their start point, and new cells are recorded at it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.39);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        // Every caller passes a file with three data rows, so three sites are expected here.
        load(activity, 3);
        return activity;
    }

    /** Loads the cell file from the menu and waits for its sites to be drawn. */
    static void load(MainActivity activity, int sites) throws Exception {
        shadowOf(activity).clickMenuItem(R.string.menu_cellfile);
        // The menu click shows a progress dialog at once; the loading is reported through its
        // message.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The file is read on AsyncTask's own thread; its result comes back through the main looper.
        for (int i = 0; i < 1000 && !shadowOf(dialog).getMessage().toString().startsWith("Visualizing"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message carries the number of sites read, e.g. "Visualizing 3 cells" for
        // THREE_SITES.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Visualizing " + sites + " cells"));
        // A second of looper time lets the drawing finish and the dialog close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    /**
     * One registered LTE cell whose MCC 001, MNC 01 and TAC 100 match the file rows. The cell id
     * packs node and cell as node << 8 | cell, so node 5, cell 2 gives 0x502 = 1282.
     */
    static List<CellInfo> servingLte(int node, int cell) {
        return Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setMcc("001").setMnc("01").setTac(100).setCi(node << 8 | cell).setPci(7).build()).build());
    }

    /**
     * Tab-separated with a header row. Sites are node 5 cells 1 and 2 and node 6 cell 3, all 4G.
     * EAST_2's INFO holds a semicolon.
     */
    static final String THREE_SITES = "CELLNAME\tLAT\tLONG\tMCC\tMNC\tLAC\tNODE\tCELLID\tAZIMUTH\tTECH\tHEIGHT\tPSC\tLAYER\tINFO\r\n"
            + "NORTH_1\t52.51\t13.40\t001\t01\t100\t5\t1\t0\t4G\t30\t11\t1\troof\r\n"
            + "EAST_2\t52.50\t13.41\t001\t01\t100\t5\t2\t90\t4G\t30\t12\t1\tmast;gate\r\n"
            + "SOUTH_3\t52.49\t13.40\t001\t01\t100\t6\t3\t180\t4G\t30\t13\t1\ttower\r\n";

    @Test
    public void cellFileLoadsDrawsMatchesTheServingCellAndRecordsANewOne() throws Exception {
        MainActivity activity = loadCellFile("cellfile.txt", THREE_SITES);
        // One circle per site.
        assertEquals(3, MainActivity.mapController.circles.size());
        // Each site has one line (site lines lie at z-index 1000 and above, track lines at 0), from the
        // site to its azimuth point; the legend counts the sites per technology
        assertEquals(3, MainActivity.mapController.polylines.stream()
                .filter(line -> ((Polyline) line).options.zIndex >= 1000).count());
        // Each overlay's line is on the map. It starts at the site latitude and its second point
        // lies at the overlay's centerLng.
        for (CellOverlay cell : MainActivity.cellOverlays) {
            assertTrue(MainActivity.mapController.polylines.contains(cell.polyline));
            assertEquals(cell.siteLat, cell.polyline.options.points.get(0).latitude, 0);
            assertEquals(cell.centerLng, cell.polyline.options.points.get(1).longitude, 0);
        }
        TextView legend = activity.findViewById(R.id.legendText);
        // The legend prints the technology-to-count map as text.
        assertEquals("{4G=3}", legend.getText().toString());

        // Node 5, cell 2 is EAST_2 in the file.
        serve(activity, servingLte(5, 2));
        TextView sim1 = activity.findViewById(R.id.sim1Text);
        // The semicolon in EAST_2's INFO is shown as a line break.
        assertTrue(sim1.getText().toString(), sim1.getText().toString().contains("SITE EAST_2 (mast\ngate)"));
        // The route label runs from the position to the site's sector point.
        Polyline route = MainActivity.locationTracker.sim1RouteLabel.polyline;
        assertTrue(MainActivity.mapController.polylines.contains(route));
        assertEquals(52.5, route.options.points.get(0).latitude, 1e-9);
        assertEquals(13.39, route.options.points.get(0).longitude, 1e-9);
        // The end point lies within 0.001 of EAST_2's longitude 13.41.
        assertEquals(13.41, route.options.points.get(1).longitude, 0.001);

        shadowOf(activity).clickMenuItem(R.string.menu_log_start);
        // Logging starts off the main thread; waits up to five seconds for logger1.logging.
        for (int i = 0; i < 500 && !MainActivity.logger1.logging; i++) Thread.sleep(10);
        // Node 7 cell 9 is not in the file. It is served twice, with a known cell in between, yet
        // only one row is added: header plus three sites was four lines, now five.
        serve(activity, servingLte(7, 9));
        serve(activity, servingLte(5, 2));
        serve(activity, servingLte(7, 9));
        List<String> rows = Files.readAllLines(new File(root.getRoot(), MainActivity.appName + "_Logs/cellfile/cellfile.txt").toPath());
        assertEquals(5, rows.size());
        // The new row is named "79" and placed at the current fix latitude 52.5.
        assertTrue(rows.get(4), rows.get(4).startsWith("79\t52.5"));
        // The row carries the serving cell's MCC, MNC and LAC, node 7, cell 9, azimuth 360 and 4G.
        assertTrue(rows.get(4), rows.get(4).contains("\t001\t01\t100\t7\t9\t360\t4G\t"));
        // The new cell is drawn at once and counted in the legend.
        assertEquals(4, MainActivity.mapController.circles.size());
        assertEquals("{4G=4}", legend.getText().toString());
        assertTrue(sim1.getText().toString(), sim1.getText().toString().contains("SITE 7-9 (NEW CELL"));
        shadowOf(activity).clickMenuItem(R.string.menu_log_stop);

        // A second load reads the first one's _filtered file, without the new cell: only its three sites stay on the map
        load(activity, 3);
        assertEquals(3, MainActivity.mapController.circles.size());
        assertEquals("{4G=3}", legend.getText().toString());
    }

    @Test
    public void closeDuringALoadLeavesNoPartFilteredFileForTheNextLoad() throws Exception {
        MainActivity activity = loadCellFile("cellfile.txt", THREE_SITES);
        // delete() returning true shows the first load wrote the _filtered file. Removing it means
        // any copy found later was written by the cancelled load.
        File filtered = new File(root.getRoot(), MainActivity.appName + "_Logs/cellfile/cellfile_filtered.txt");
        assertTrue(filtered.delete());
        // Close is pressed before the loader, held back here, reads its first line
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        shadowOf(activity).clickMenuItem(R.string.menu_cellfile);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The loader now runs, after the close.
        loader.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(filtered.exists());
        // Restores the default executor, so the next load runs its background work on a real
        // thread again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // A normal load still finds the three sites afterwards.
        load(activity, 3);
    }

    @Test
    public void unknownGsmCellsAreRecordedOnceWithoutTheOperatorInTheKey() throws Exception {
        // A cell file without operator columns, as at a first start
        MainActivity.colMcc = MainActivity.colMnc = -1;
        // No MCC or MNC columns, and the NODE fields are empty.
        MainActivity activity = loadCellFile("cellfile.txt", "CELLNAME\tLAT\tLONG\tLAC\tNODE\tCELLID\tAZIMUTH\tTECH\r\n"
                + "G1\t52.51\t13.40\t300\t\t1\t0\t2G\r\nG2\t52.50\t13.41\t300\t\t2\t90\t2G\r\nG3\t52.49\t13.40\t300\t\t3\t180\t2G\r\n");
        assertFalse(MainActivity.useOperatorInKey);
        shadowOf(activity).clickMenuItem(R.string.menu_log_start);
        for (int i = 0; i < 500 && !MainActivity.logger1.logging; i++) Thread.sleep(10);
        File dir = new File(root.getRoot(), MainActivity.appName + "_Logs/cellfile");
        // The served GSM cell is unknown, so one row is appended: four lines become five.
        serve(activity, Collections.singletonList(LiveCellsTest.gsm(true, 4321, -80)));
        assertEquals(5, Files.readAllLines(new File(dir, "cellfile.txt").toPath()).size());

        // A CellFinder file with no cells yet: the load matches the serving cell again and adds it to the operator's file
        assertTrue(new File(dir, "cellfile.txt").delete());
        // A header-only file, so the load below reports 0 sites.
        Files.write(new File(dir, "cellfile.clf").toPath(), "MCCMNC;CELLID;LAC;NODE;LAT;LON;ACC;INFO;TECH;NAME;AZIMUTH\r\n".getBytes());
        load(activity, 0);
        // The serving cell is written to a file named by MCC and MNC, here 00101.clf. Its row
        // starts with MCCMNC, CELLID 4321 and LAC 300.
        List<String> found = Files.readAllLines(new File(dir, "00101.clf").toPath());
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).startsWith("00101;4321;300;"));
        shadowOf(activity).clickMenuItem(R.string.menu_log_stop);
    }

    @Test
    public void clfInfoTextGivesTheTechnologyColour() throws Exception {
        // The TECH column is empty, and each INFO text names the technology in parentheses.
        loadCellFile("cellfile.clf", "MCCMNC;CELLID;LAC;NODE;LAT;LON;ACC;INFO;TECH;NAME;AZIMUTH\r\n"
                + "00101;1;100;0;52.51;13.40;0;Old mast (GSM);;G1;0\r\n"
                + "00101;2;100;0;52.50;13.41;0;Old mast (WCDMA);;W2;90\r\n"
                + "00101;3;100;0;52.49;13.40;0;Old mast (LTE);;L3;180\r\n");
        // In file order, GSM gives blue, WCDMA red and LTE green.
        int[] expected = {Color.parseColor("#0000FF"), Color.parseColor("#FF0000"), Color.parseColor("#00FF00")};
        for (int i = 0; i < 3; i++)
            assertEquals(expected[i], ((Circle) MainActivity.mapController.circles.get(i)).options.strokeColor);
    }

    /** A new serving cell reaches the app through its cell-info listener. */
    static void serve(MainActivity activity, List<CellInfo> cells) {
        // Setting the cell list notifies the app's cell-info listener. Idling runs the main-thread
        // handling before the caller checks the screen.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setAllCellInfo(cells);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
