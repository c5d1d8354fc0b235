/*
 * Tests the drive-test log: start from the menu, simulated fixes, pause, resume and stop. It then
 * checks the files in the log folder: the main .txt table, one KML per enabled measure,
 * _cellfind.kml, _data.txt and _cellinfo.txt, plus the spoken announcements. open() sets the
 * preferences before the activity is built: LEVEL and Technology on, SPEED off, which decides
 * which KML files appear. The logger writes on its own threads, so every file check goes through
 * waitFor.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drive-test log from the main screen's menu: start, fixes, pause, resume, stop (J5). */
@RunWith(RobolectricTestRunner.class)
public class DriveLogTest {
    @Rule public TemporaryFolder root = new TemporaryFolder();

    Context app = RuntimeEnvironment.getApplication();
    /**
     * The same TelephonyManager the activity uses, so operator name and cell list set through its
     * shadow reach the app.
     */
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    MainActivity open(File folder) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rootfolder", folder.getPath())
                .putBoolean("LEVEL", true).putBoolean("Technology", true).putBoolean("SPEED", false).commit();
        // The operator name appears in log rows with its space replaced, as "Alpha_Net".
        shadowOf(phone).setNetworkOperatorName("Alpha Net");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startPauseResumeStopWritesTheLogFiles() throws Exception {
        MainActivity activity = open(root.getRoot());
        // A static flag, set to false again at the end of the test.
        MainActivity.cellFileReady = true;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        File dir = startLog(activity);
        String base = dir.getName();
        // CI 0x1234 = 4660 splits into node 4660 >> 8 = 18 and cell 4660 & 0xFF = 52, as the
        // _cellinfo row shows; TAC 77 appears there as LAC.
        shadowOf(phone).setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("001").setMnc("01").setCi(0x1234).setTac(77).setPci(123).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build()));
        // Fix 1 is at latitude 20.001, longitude 10.001.
        fix(locations, LocationManager.GPS_PROVIDER, 1);
        waitFor(new File(dir, base + ".txt"), "Alpha_Net\t");
        fix(locations, LocationManager.GPS_PROVIDER, 2);
        waitFor(new File(dir, base + ".txt"), "\t20.002000\t");
        // A network fix during a GPS log. It is left out of the main table but written to
        // _data.txt.
        fix(locations, LocationManager.NETWORK_PROVIDER, 9);
        shadowOf(activity).clickMenuItem(R.string.menu_log_pause);
        // Fix 3 comes while paused and is never written.
        fix(locations, LocationManager.GPS_PROVIDER, 3);
        shadowOf(activity).clickMenuItem(R.string.menu_log_resume);
        fix(locations, LocationManager.GPS_PROVIDER, 4);
        waitFor(new File(dir, base + ".txt"), "\t20.004000\t");
        shadowOf(activity).clickMenuItem(R.string.menu_log_stop);

        String[] rows = read(new File(dir, base + ".txt")).split("\r\n");
        assertEquals("Timestamp\tLongitude\tLatitude\tOperatorname\tNetworkTech\tLevel\tSpeed\tAltitude\tFilemark", rows[0]);
        // Header plus fixes 1, 2 and 4.
        assertEquals(4, rows.length);
        assertFalse(read(new File(dir, base + ".txt")).contains("\t20.003000\t"));
        // One placemark for each of the three logged fixes.
        for (String kind : new String[]{"_rxlev", "_technology"})
            assertEquals(3, waitFor(new File(dir, base + kind + ".kml"), "</kml>").split("<Placemark>").length - 1);
        // Each placemark names the provider of its fix
        assertEquals(3, read(new File(dir, base + "_rxlev.kml")).split("<Data name=\"PROVIDER\"><value>GPS</value>").length - 1);
        assertFalse(new File(dir, base + "_speed.kml").exists());
        // The cell-find KML holds two placemarks.
        assertEquals(2, waitFor(new File(dir, base + "_cellfind.kml"), "</kml>").split("<Placemark>").length - 1);
        String data = read(new File(dir, base + "_data.txt"));
        // _data.txt holds one line: the network fix's longitude 10.009, latitude 20.009 and
        // accuracy 5.0.
        assertTrue(data, data.split("\r\n").length == 1 && data.contains("\t10.009\t20.009\t5.0\t"));
        String[] cells = read(new File(dir, base + "_cellinfo.txt")).split("\r?\n");
        assertEquals("Lat\tLon\tNode\tCell\tTechnology\tLAC\tState", cells[0]);
        // No position is known for the cell ("--"), and its node, cell, technology and LAC come
        // from the LTE identity set above.
        assertEquals("--\t--\t18\t52\t4G\t77\tunknown", cells[1]);
        assertEquals(Arrays.asList("Log start", "Log pause", "Log resume", "Log end"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        // Reached only when every assertion passes.
        MainActivity.cellFileReady = false;
    }

    @Test
    public void aLogWithoutGpsWritesTheNetworkFixesAndTheirCellFinds() throws Exception {
        // Set before open(), so the activity starts with logging without GPS on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("logwithoutgps", true).commit();
        MainActivity activity = open(root.getRoot());
        File dir = startLog(activity);
        String base = dir.getName();
        // With logging without GPS on, the network fix at latitude 20.009 reaches the main table.
        fix((LocationManager) app.getSystemService(Context.LOCATION_SERVICE), LocationManager.NETWORK_PROVIDER, 9);
        waitFor(new File(dir, base + ".txt"), "\t20.009000\t");
        shadowOf(activity).clickMenuItem(R.string.menu_log_stop);
        assertEquals(2, waitFor(new File(dir, base + "_cellfind.kml"), "</kml>").split("<Placemark>").length - 1);
        assertTrue(read(new File(dir, base + "_data.txt")).contains("\t10.009\t20.009\t5.0\t"));
        assertTrue(read(new File(dir, base + ".txt")).contains("\t20.009000\t"));
    }

    @Test
    public void aLogThatCannotBeWrittenIsReportedOnTheMainThread() throws Exception {
        // A plain file given as the root, so the log folder cannot be created in it.
        MainActivity activity = open(root.newFile("not-a-folder"));
        shadowOf(activity).clickMenuItem(R.string.menu_log_start);
        // The failure toast is posted from the logger's thread. Polls up to 100 × 50 ms while
        // idling the looper so it appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("LogWriter.StartLog:IOException:"));
        shadowOf(activity).clickMenuItem(R.string.menu_log_stop);
    }

    /** Starts a log from the menu and returns its folder once its files are open. */
    File startLog(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.string.menu_log_start);
        File logs = new File(root.getRoot(), "GNetTrackLite_Logs");
        // Waits up to five seconds for the first log folder. Its name is also the base name of
        // every file inside it.
        for (int i = 0; i < 100 && logs.list().length == 0; i++) Thread.sleep(50);
        File dir = logs.listFiles()[0];
        // The empty text matches any content, so this only waits for _data.txt to exist.
        waitFor(new File(dir, dir.getName() + "_data.txt"), "");
        return dir;
    }

    static void fix(LocationManager locations, String provider, int n) {
        Location location = new Location(provider);
        // n thousandths are added, e.g. n = 2 gives 20.002, 10.002; the table writes latitude with
        // six decimals, as 20.002000.
        location.setLatitude(20 + n / 1000.0);
        location.setLongitude(10 + n / 1000.0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The listeners ask for one fix a second (timeinterval).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Set after the clock moves on, so the fix's elapsed time matches the advanced clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String read(File file) throws Exception {
        // A missing file reads as empty, so waitFor can poll before the logger creates it.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /** The logger writes on its own threads: waits up to five seconds for the text. */
    static String waitFor(File file, String text) throws Exception {
        // Up to 100 × 50 ms, about five seconds; the last read is returned even if the text never
        // appeared.
        for (int i = 0; i < 100 && !(file.exists() && read(file).contains(text)); i++) Thread.sleep(50);
        return read(file);
    }
}
