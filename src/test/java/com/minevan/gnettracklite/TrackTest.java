/*
 * Robolectric tests that drive the main activity with simulated GPS fixes and phone cell data,
 * then check its static state, the stub map's object lists and the on-screen text. start() grants
 * permissions, turns on the GPS provider, makes AsyncTasks run inline and empties the static track
 * before it builds the activity. serveSiteA() loads one cell site and makes a given telephony
 * manager report that cell. fix() moves the looper clock on by 2 s, delivers one fix and drains
 * the main looper. Each test writes its settings first, then calls start(), and only then serves
 * the site and sends fixes.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /**
     * Moves the paused main looper's clock on by millis and runs every task that falls due in that
     * time; idle(0) runs only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the points from the stub Polyline's options, because the stub keeps the
     * PolylineOptions it was added with.
     */
    static LatLng point(Polyline line, int i) {
        return line.options.points.get(i);
    }

    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The location, phone-state and notification permissions are granted before the activity
        // exists, so its permission checks already pass when it is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // AsyncTasks now run at once on the calling thread, so their results are in place without
        // waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // trackPoints is static and outlives a single activity within the test JVM, so it is
        // emptied here and each test starts with no points.
        MainActivity.trackPoints.clear();
        // setup() takes the activity through create, start and resume, and on until it is visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A GPS fix 2 s after the last: 10 m/s, 500 m altitude, 5 m accuracy. */
    static Location fix(double latitude) {
        // The clock moves first, so fixes taken one after another are 2 s apart on the Robolectric
        // clock.
        idle(2000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(16.3700);
        // 10 m/s is 36 km/h, the speed the first test expects to see on screen.
        fix.setSpeed(10f);
        fix.setAccuracy(5f);
        fix.setAltitude(500);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp comes from the same clock that idle() advances.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // Runs the tasks the fix posted, so the activity has handled the fix by the time this
        // returns.
        idle(0);
        return fix;
    }

    /** A loaded site (as CellLoadTask enters it) for 2G cell 5678, LAC 1234, which the phone now serves; azimuth 360: the route ends at the site. */
    static void serveSiteA(TelephonyManager phone) {
        MainActivity.cellOverlays.add(new CellOverlay(48.2200, 16.3700, "SITE A", "op", "232", "2G", 1, "5678", 360, "roof", 0, "", "", "", ""));
        // Stores the index of the overlay just added, as a string, under the key 12345678, which
        // is LAC 1234 and cell 5678 written together.
        MainActivity.cellIndexByNode.put("12345678", String.valueOf(MainActivity.cellOverlays.size() - 1));
        // The cell list holds one registered GSM cell with that LAC and cell id, so a lookup by
        // the served cell finds SITE A.
        shadowOf(phone).setAllCellInfo(Collections.singletonList((CellInfo) CellInfoGsmBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(1234).setCid(5678).build()).build()));
        idle(0);
    }

    @Test
    public void threeFixesDrawTheColouredTrackAndTheRouteToTheServingSite() {
        // A 2G colour of the settings, for the technology colour mode
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("2Gcolors", "A0B0C0,0080FF").commit();
        MainActivity activity = start().get();
        serveSiteA(activity.getSystemService(TelephonyManager.class));
        // The cell name is already set from the served cell before any fix arrives.
        assertEquals("SITE A", MainActivity.sim1CellName);
        TextView sim1 = activity.findViewById(R.id.sim1Text);
        // This is the text before any fix; it is used below to show that the distance and speed
        // appear only after fixes.
        String before = sim1.getText().toString();
        // The count is taken after the site is served and before any fix, so the later check
        // measures exactly what the fixes add.
        int polylinesBefore = MainActivity.mapController.polylines.size();

        fix(48.2000);
        fix(48.2010);
        Location last = fix(48.2020);

        // Three track points, each a marker on the map at its fix; the camera follows
        assertEquals(3, MainActivity.trackPoints.size());
        for (int i = 0; i < 3; i++) {
            TrackPoint point = MainActivity.trackPoints.get(i);
            assertTrue(MainActivity.mapController.markers.contains(point.marker));
            // Point i lies at 48.2000 + i × 0.0010; for example, i = 1 gives 48.2010.
            assertEquals(48.2000 + i * 0.0010, point.marker.options.position.latitude, 1e-9);
        }
        assertEquals(48.2020, MainActivity.mapController.cameraTarget.latitude, 1e-9);
        // Route label from the last position to the site; distance and speed on screen
        RouteLabel route = MainActivity.locationTracker.sim1RouteLabel;
        assertTrue(MainActivity.mapController.polylines.contains(route.polyline));
        assertEquals(48.2020, point(route.polyline, 0).latitude, 1e-9);
        assertEquals(48.2200, point(route.polyline, 1).latitude, 1e-9);
        Location site = new Location(last);
        site.setLatitude(48.2200);
        // The expected distance runs from the last fix to the site: 0.018° of latitude, about 2
        // km, cut to whole metres and followed by " m".
        String distance = (int) last.distanceTo(site) + " m";
        assertEquals(distance, MainActivity.sim1DistanceText);
        String after = sim1.getText().toString();
        assertTrue(after, after.contains("SITE A") && after.contains(distance) && after.contains("SPEED 36 km/h"));
        assertFalse(before, before.contains(distance) || before.contains("SPEED 36 km/h"));
        // Track line: point 1 to 2 and 2 to 3, each in the colour of its later point (level mode, no signal: colour 8)
        List<Polyline> track = new ArrayList<>();
        // The first point has no line, since there is no earlier point to join it to.
        for (TrackPoint point : MainActivity.trackPoints) if (point.line != null) track.add(point.line);
        assertEquals(2, track.size());
        // The +3 is the two track segments plus the route line.
        assertEquals(polylinesBefore + 3, MainActivity.mapController.polylines.size());
        // track.get(1) is the segment that joins the second point to the third.
        assertEquals(48.2010, point(track.get(1), 0).latitude, 1e-9);
        assertEquals(48.2020, point(track.get(1), 1).latitude, 1e-9);
        assertEquals(Color.parseColor("#" + MainActivity.levelColor8), track.get(1).options.color);

        // Colour mode "speed": 36 km/h on the 0..130 scale takes level colour 6; markers and lines are redrawn
        Object oldMarker = MainActivity.trackPoints.get(2).marker;
        ((Spinner) activity.findViewById(R.id.colorModeSpinner)).setSelection(7);
        idle(0);
        // The old marker has left the stub map's list, so a redraw replaces markers instead of
        // stacking new ones.
        assertFalse(MainActivity.mapController.markers.contains(oldMarker));
        assertTrue(MainActivity.mapController.markers.contains(MainActivity.trackPoints.get(2).marker));
        // The count is still +3, so the lines were replaced rather than added.
        assertEquals(polylinesBefore + 3, MainActivity.mapController.polylines.size());
        assertEquals(Color.parseColor("#" + MainActivity.levelColor6), MainActivity.trackPoints.get(2).line.options.color);
        // Colour mode "tech", no cell file loaded: the 2G colour of the settings
        ((Spinner) activity.findViewById(R.id.colorModeSpinner)).setSelection(3);
        idle(0);
        // A0B0C0 is the first of the two colours in the 2Gcolors setting written at the top of the
        // test.
        assertEquals(Color.parseColor("#A0B0C0"), MainActivity.trackPoints.get(2).line.options.color);
        // The map refresh has run and given its buttons back
        assertTrue(activity.findViewById(R.id.zoomInButton).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.mapStatus)).getText().toString().startsWith("Showing map"));
    }

    @Test
    public void secondSimsSiteTextIsTheDistanceAndBearingOfTheLastFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up two active subscriptions, ids 1 and 2 in slots 0 and 1, with a separate
        // TelephonyManager for id 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("multisim", true).commit();
        // A fresh TelephonyManager built through its Context constructor, so SIM 2's cell list
        // stays apart from SIM 1's.
        TelephonyManager sim2 = Shadow.newInstance(TelephonyManager.class, new Class[]{Context.class}, new Object[]{app});
        shadowOf(app.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(2, sim2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        MainActivity activity = start().get();
        // Only SIM 2 reports the site's cell.
        serveSiteA(sim2);
        fix(48.2000);
        Location last = fix(48.2010);
        // The site is 0.019° of latitude from the last fix, about 2.1 km.
        Location site = new Location(last);
        site.setLatitude(48.2200);
        assertEquals((int) last.distanceTo(site) + " m", MainActivity.sim2DistanceText);
        String text = ((TextView) activity.findViewById(R.id.sim2Text)).getText().toString();
        // "roof" is the text given to CellOverlay in serveSiteA().
        assertTrue(text, text.contains("SITE A (roof)  " + MainActivity.sim2DistanceText + "  " + MainActivity.sim2BearingText));
        // Each SIM numbers its own points: the second fix's point of each SIM is one up from its first
        List<TrackPoint> points = MainActivity.trackPoints;
        // Two fixes with two SIMs make four points, one per SIM for each fix.
        assertEquals(4, points.size());
        for (int i = 2; i < 4; i++) {
            // Points 2 and 3 belong to slots 1 and 2 (i % 2 + 1). Each is compared with the point
            // two places earlier, which is the same SIM's point from the first fix.
            assertEquals(i % 2 + 1, points.get(i).simSlot);
            assertEquals(points.get(i - 2).id + 1, points.get(i).id);
        }
    }

    @Test
    public void barometerSettingTakesAltitudeFromPressureAndFallsBackToGpsWithoutTheSensor() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usebarometer", true).commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(barometer);
        ActivityController<MainActivity> first = start();
        // A reading of 1000 hPa arrives before the fix; by the standard-atmosphere formula that is
        // about 110 m, well apart from the 500 m every fix carries.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, new float[]{1000f}).build());
        fix(48.2000);
        int pressureAltitude = (int) SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 1000f);
        assertEquals(pressureAltitude, MainActivity.currentAltitude);

        // The same setting on a phone without a barometer: switched off, the GPS altitude is used
        first.pause().stop().destroy();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, false);
        start();
        fix(48.2010);
        // useBarometer is static; the setting is still on, yet it reads false on a phone without
        // the barometer feature.
        assertFalse(MainActivity.useBarometer);
        assertEquals(500, MainActivity.currentAltitude);
    }
}
