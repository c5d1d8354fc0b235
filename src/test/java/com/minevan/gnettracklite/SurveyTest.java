/*
 * Puts SIM 1 on an LTE cell, optionally adds a second subscription, and opens SurveyActivity from
 * MainActivity's menu. The tests check the report fields, the upload to a local UploadServer, the
 * stored copy, the toast and the results page that opens. Once the server is stopped, a second
 * send must fail with a connection error and store nothing. The dual-SIM test checks that each SIM
 * keeps its own location code in the report text.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import server.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Survey from the main screen's menu: the phone's report, Send to the upload server, the results page (J9). */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /** SIM 1 on an LTE cell (location area 300); with dualSim, SIM 2 on its own subscription (location area 400). */
    static SurveyActivity openSurvey(boolean dualSim, String server) {
        // The survey and results servers share one base address. Passing null to putString removes
        // both keys.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("surveyserver", server).putString("resultsserver", server)
                .putBoolean("multisim", dualSim).commit();
        TelephonyManager sim1 = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator 00101 is shown as 001-01 on the survey screen.
        shadowOf(sim1).setNetworkOperator("00101");
        GsmCellLocation area = new GsmCellLocation();
        area.setLacAndCid(300, 0x1234);
        // This cell location gives SIM 1 the location area 300 that the dual-SIM report shows.
        shadowOf(sim1).setCellLocation(area);
        shadowOf(sim1).setAllCellInfo(Arrays.asList(LiveCellsTest.lte(0x1234, -95)));
        if (dualSim) {
            TelephonyManager sim2 = Shadow.newInstance(TelephonyManager.class, new Class[]{Context.class}, new Object[]{app});
            shadowOf(sim1).setTelephonyManagerForSubscriptionId(2, sim2);
            shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                    SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                    SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's phone has one cell location for every SIM: SIM 2's is set on its state.
        if (dualSim) MainActivity.secondaryMonitor.cellLocationCode = 400;
        shadowOf(main).clickMenuItem(R.string.menu_survey);
        // SurveyActivity is built from the intent the menu item started.
        return Robolectric.buildActivity(SurveyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(SurveyActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportIsSentStoredAndTheResultsPageOpens() throws Exception {
        // Port 0 lets the server choose a free port, read back through port().
        UploadServer server = UploadServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        SurveyActivity survey = openSurvey(false, base);
        assertEquals("YES", text(survey, R.id.cellidAvailable));
        assertEquals("YES", text(survey, R.id.signalAvailable));
        assertEquals("YES", text(survey, R.id.operatorCodeAvailable));
        assertEquals("001-01", text(survey, R.id.networkCode));

        Button send = (Button) survey.findViewById(R.id.sendSurveyButton);
        send.performClick();
        // Send disables itself while the upload runs and is enabled again when it finishes, so
        // waiting for isEnabled waits for the upload.
        assertFalse(send.isEnabled());
        DataTestTest.idleUntil(send::isEnabled);
        assertTrue(send.isEnabled());
        assertEquals(1, server.surveys().size());
        Map<String, String> stored = server.surveys().get(0);
        assertEquals("YES", stored.get("cellid"));
        assertEquals("YES", stored.get("level"));
        assertEquals("YES", stored.get("psc"));
        // The stored signalstring equals the report shown on screen.
        assertEquals(text(survey, R.id.cellReport), stored.get("signalstring"));
        assertEquals("Survey 1 stored: " + Build.BRAND + " " + Build.MODEL, ShadowToast.getTextOfLatestToast());
        Intent results = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, results.getAction());
        // The results page is the server base plus SURVEY_RESULTS.
        assertEquals(base + UploadServer.SURVEY_RESULTS, results.getDataString());

        server.stop();
        send.performClick();
        DataTestTest.idleUntil(send::isEnabled);
        // With the server stopped, the connection is refused. The toast names the exception class,
        // and the stored count stays at 1.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error:class java.net.ConnectException"));
        assertEquals(1, server.surveys().size());
    }

    @Test
    public void dualSimReportKeepsEachSimsLocationCode() {
        String report = text(openSurvey(true, null), R.id.cellReport);
        // SIM 1's part ends with location area 300, then a bracket that opens with asuFactor,
        // mapType and logInterval.
        assertTrue(report, report.contains(":300 [" + MainActivity.asuFactor + "," + MainActivity.mapType + "," + MainActivity.logInterval + ","));
        // SIM 2's part follows with location area 400, the value set on secondaryMonitor, and then
        // its neighbour section.
        assertTrue(report, report.contains(":400\n\nSIM2NeighboringCellInfo"));
    }
}
