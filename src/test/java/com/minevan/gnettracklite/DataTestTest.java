/*
 * Runs the whole data test against a local UploadServer started on a free port before each test
 * and stopped after it. The main menu opens TestDataActivity, and Start runs ping, download and
 * upload tasks on background threads, ending in a result row posted to the server. Two shadows
 * make the measurements real. SystemClock.sleep blocks for real time, and TrafficStats reports the
 * loopback byte counters from /proc/net/dev, so speeds reflect actual transfers. idleUntil pumps
 * the main looper, because the tasks post their results to it.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data test from the main screen's menu: ping, download, upload, then the result row sent to the upload server (J8). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DataTestTest.RealSleep.class, DataTestTest.LoopbackTraffic.class})
public class DataTestTest {
    /** The speed tasks time their phases with SystemClock.sleep, which Robolectric only adds to its clock: here it takes that long, as on a phone. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, so the caller of sleep can still see the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The speed tasks count the phone's bytes with TrafficStats, which Robolectric answers with -1: here they are the machine's loopback bytes, which carry the transfers to the stand-in server. */
    @Implements(TrafficStats.class)
    public static class LoopbackTraffic extends ShadowTrafficStats {
        @Implementation
        protected static long getTotalRxBytes() {
            // Column 0 after "lo:" is received bytes.
            return loopback(0);
        }

        @Implementation
        protected static long getTotalTxBytes() {
            // Column 8 is the first transmit field, sent bytes, after the eight receive fields.
            return loopback(8);
        }

        /** A column of the lo line of /proc/net/dev: 0 the received bytes, 8 the sent ones. */
        static long loopback(int column) {
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/net/dev")))
                    if (line.trim().startsWith("lo:")) return Long.parseLong(line.trim().substring(3).trim().split("\\s+")[column]);
                // Without a lo line the result is -1.
                return -1;
            } catch (IOException e) {
                // A missing /proc/net/dev, as on systems without it, fails with an unchecked
                // exception from inside the shadow.
                throw new UncheckedIOException(e);
            }
        }
    }

    UploadServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, read back with port().
        server = UploadServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the data test from the main menu with the ping host given and the other addresses on the stand-in, and presses Start. */
    TestDataActivity startDataTest(String pingHost) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // Download, upload and survey addresses all point at the local server.
        String base = "http://127.0.0.1:" + server.port();
        // Ping runs for one second, download and upload for one second each, with result upload on
        // and two threads per direction.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pingurl", pingHost).putString("pingseconds", "1")
                .putString("datatestdltime", "1").putString("datatestultime", "1").putString("dltesturl", base + UploadServer.DOWNLOAD)
                .putString("ultesturl", base + UploadServer.UPLOAD).putString("surveyserver", base).putBoolean("datatestupload", true)
                .putBoolean("datatestmultithread", true).putString("datatestthreads", "2").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix is sent before Start; the result row carries it as longitude then latitude with
        // six decimals.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.5);
        fix.setLongitude(23.25);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(main).clickMenuItem(R.string.menu_item_test);
        // Builds the test screen from the intent the menu item started.
        TestDataActivity test = Robolectric.buildActivity(TestDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        test.findViewById(R.id.startTestButton).performClick();
        return test;
    }

    /** The tasks run on AsyncTask's real threads and post to the main looper: run it until done, for at most a minute. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 × 50 ms, about a minute.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static String text(TestDataActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pingDownloadUploadAndTheResultRow() throws Exception {
        TestDataActivity test = startDataTest("127.0.0.1");
        // Start stays disabled while the test runs.
        assertFalse(test.findViewById(R.id.startTestButton).isEnabled());
        // The total task count follows datatestthreads.
        assertEquals("2", text(test, R.id.textViewDataTasksTotal));
        // Waits both for the test to finish and for the row to reach the server.
        idleUntil(() -> test.findViewById(R.id.startTestButton).isEnabled() && !server.measurements().isEmpty());

        for (int id : new int[]{R.id.pingMin, R.id.pingAvg, R.id.pingMax, R.id.pingMdev})
            assertTrue(text(test, id), text(test, id).matches("\\d+ ms"));
        assertEquals("0 %", text(test, R.id.pingLoss));
        for (int id : new int[]{R.id.txt_speed_download, R.id.txt_speed_upload, R.id.down, R.id.up})
            assertTrue(text(test, id), text(test, id).matches("[1-9]\\d* kbps"));
        assertEquals(TestDataActivity.downloadSpeed + " kbps", text(test, R.id.txt_speed_download));
        assertEquals(TestDataActivity.uploadSpeed + " kbps", text(test, R.id.down));
        assertTrue(server.uploadedBytes() > 0);

        List<String> rows = server.measurements();
        assertEquals(1, rows.size());
        // Longitude 23.25 and latitude 42.5, each with six decimals.
        assertTrue(rows.get(0), rows.get(0).contains("\t23.250000\t42.500000\t"));
        assertTrue(rows.get(0), rows.get(0).contains("\t" + TestDataActivity.downloadSpeed + "\t" + TestDataActivity.uploadSpeed + "\t\t-1\t\t"));
        assertTrue(rows.get(0), rows.get(0).contains("\t" + TestDataActivity.pingMax + "\t" + TestDataActivity.pingMin + "\t"
                + TestDataActivity.pingAvg + "\t" + TestDataActivity.pingDeviation + "\t0\t"));
        // The row leaves MainActivity.entries once it has been sent.
        idleUntil(() -> MainActivity.entries.isEmpty());
        assertTrue(MainActivity.entries.isEmpty());
    }

    @Test
    public void unreachableTestServerIsShownOnceATaskAndTheTestEnds() throws Exception {
        // With the server gone, every connection is refused.
        server.stop();
        TestDataActivity test = startDataTest("127.0.0.1");
        idleUntil(() -> test.findViewById(R.id.startTestButton).isEnabled());
        // Two download and two upload tasks, each ended by its first refused connection
        String output = text(test, R.id.dataTestOutput);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences: four for two download and two upload tasks.
        assertEquals(output, 4, output.split("ConnectException", -1).length - 1);
        MainActivity.entries.clear(); // the row that could not be sent outlives the test
    }

    @Test
    public void unresolvedPingHostShowsTheErrorLine() throws Exception {
        // The .invalid name is reserved and never resolves.
        TestDataActivity test = startDataTest("nohost.invalid");
        String error = test.getString(R.string.ping_proc_min_avg_max_mdev_error);
        idleUntil(() -> text(test, R.id.bottomViewLog).contains(error));
        test.onBackPressed();
        // The log holds only the min/avg/max/mdev error line and the loss line, and pingMin keeps
        // its placeholder.
        assertEquals("\n" + error + "\n" + test.getString(R.string.ping_proc_loss_not_detected), text(test, R.id.bottomViewLog));
        assertEquals("...", text(test, R.id.pingMin));
    }
}
