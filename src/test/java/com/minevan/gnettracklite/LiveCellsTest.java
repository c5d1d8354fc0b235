/*
 * Drives MainActivity under Robolectric with shadow telephony managers for two subscriptions. Cell
 * lists are fed in through setAllCellInfo, and the tests check what reaches the SIM text views,
 * the signal-level bars, the static chartSamples list, the points the charts draw and the
 * text-to-speech output. phone() runs before each test: it grants permissions, turns on multi-SIM
 * and voice announcements, and registers sim2 as subscription 2's manager. After setup, each
 * setAllCellInfo call acts as a live cell change, and the assertions that follow see the
 * activity's reaction at once. chartSamples and chartBuffer are static, so the tests clear or
 * reset them.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live serving and neighbour cells of SIM 1 and SIM 2, the bars, the charts and the spoken cell changes (J2, J3). */
@RunWith(RobolectricTestRunner.class)
public class LiveCellsTest {
    /**
     * Application context. Settings are written to its default shared preferences before an
     * activity is built, so that the activity starts with them.
     */
    Context app;
    /**
     * sim1 is the application's own telephony manager. sim2 is a separate shadow instance
     * registered as subscription 2's manager, with its own operator name.
     */
    TelephonyManager sim1, sim2;

    /**
     * Builds a registered LTE cell with fixed MCC 001, MNC 01, TAC 77, PCI 123 and EARFCN 1300;
     * only ci and RSRP vary. The expected text 77-18-52 for ci 0x1234 is TAC 77 followed by 0x12
     * (18) and 0x34 (52).
     */
    static CellInfo lte(int ci, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("001").setMnc("01").setCi(ci).setTac(77).setPci(123).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).setRssnr(12).setTimingAdvance(0).build()).build();
    }

    /**
     * Builds a GSM cell with fixed LAC 300, BSIC 5 and ARFCN 60. With registered false it is a
     * neighbour next to the LTE serving cell; with registered true it becomes the serving cell,
     * which the second test uses to change technology.
     */
    static CellInfo gsm(boolean registered, int cid, int rssi) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("001").setMnc("01").setLac(300).setCid(cid).setBsic(5).setArfcn(60).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).setBer(0).build()).build();
    }

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // The location and phone-state permissions are granted before any activity is built, so
        // that start-up runs as it does after a person has granted them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // commit() writes synchronously, unlike apply(), so an activity built later in the test
        // already sees multisim and voice announcements switched on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("multisim", true).putBoolean("voiceannouncements", true).commit();
        sim1 = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Shadow.newInstance builds a TelephonyManager through its Context constructor with a
        // shadow attached, giving a second manager whose operator and cells are set apart from
        // sim1's.
        sim2 = Shadow.newInstance(TelephonyManager.class, new Class[]{Context.class}, new Object[]{app});
        // A lookup through sim1 for subscription id 2 now returns sim2.
        shadowOf(sim1).setTelephonyManagerForSubscriptionId(2, sim2);
        // Two active subscriptions, ids 1 and 2 in slots 0 and 1. The Gemini test empties this
        // list to make the second SIM come from the other path.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        shadowOf(sim1).setNetworkOperatorName("Alpha");
        shadowOf(sim2).setNetworkOperatorName("Beta");
        // SIM 1 starts with an unregistered GSM neighbour at -80 and the registered LTE serving
        // cell at -95 dBm.
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(false, 4321, -80), lte(0x1234, -95)));
    }

    @Test
    public void cellsOfBothSimsAreShownChartedAndAnnounced() {
        // Per-technology ranges are in force, so the min4G..max4G scale applies to the LTE sample
        // in the chart checks below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useglobalindicator", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String text1 = ((TextView) activity.findViewById(R.id.sim1Text)).getText().toString();
        TextView sim2Text = (TextView) activity.findViewById(R.id.sim2Text);
        // The text must show the operator from phone(), the LTE serving cell with its TAC and ci
        // bytes and its -95 dBm, and the unregistered GSM cell as a 2G neighbour.
        assertTrue(text1, text1.contains("Alpha") && text1.contains("4G LTE") && text1.contains("77-18-52") && text1.contains("-95 dBm") && text1.contains("2G CELL:4321"));
        assertEquals(View.VISIBLE, sim2Text.getVisibility());
        assertTrue(sim2Text.getText().toString(), sim2Text.getText().toString().startsWith("SIM2  Beta  4G LTE"));

        // bar9's colour at -95 dBm is the baseline. The rise to -45 dBm below must change it.
        View bar9 = activity.findViewById(R.id.signalLevelBar9);
        // A height above 1 shows the bar has been laid out and is not collapsed.
        assertTrue(bar9.getHeight() > 1);
        int dim = ((ColorDrawable) bar9.getBackground()).getColor();
        // chartSamples is static and may already hold samples from setup or earlier tests. It is
        // cleared so that only the sample from the next cell change is counted.
        MainActivity.chartSamples.clear();
        // Taken after setup, so it is the instance created while the activity started with voice
        // announcements on. It is checked for silence here and for an announcement at the end.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Same cell identity, with RSRP rising from -95 to -45. This is a level change without a
        // cell change: one sample is added and nothing is spoken.
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(false, 4321, -80), lte(0x1234, -45)));
        assertTrue(((ColorDrawable) bar9.getBackground()).getColor() != dim);
        assertEquals(1, MainActivity.chartSamples.size());
        assertEquals(-45, MainActivity.chartSamples.get(0).signalLevel);
        assertTrue(tts.getSpokenTextList().isEmpty());
        // Each SIM's chart draws the sample's serving and neighbour dots, the serving one in the 4G range, the mode chart SIM 1 and SIM 2.
        List<Float> points = new ArrayList<>();
        // This Canvas records the y of each drawPoint call and draws nothing, so a chart's output
        // can be checked by where its dots fall.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPoint(float x, float y, Paint paint) {
                points.add(y);
            }
        };
        LinearLayout charts = (LinearLayout) activity.findViewById(R.id.chartContainer);
        // Three children: the SIM 1 and SIM 2 signal charts, then the mode chart.
        assertEquals(3, charts.getChildCount());
        for (int i = 0; i < charts.getChildCount(); i++) {
            points.clear();
            charts.getChildAt(i).draw(canvas);
            // Exactly two points per chart means the single sample is drawn once per dot and
            // nothing from before the clear remains.
            assertEquals(2, points.size());
            // y runs down from the top, with max4G at 0 and min4G at graphHeight, so -45 dBm sits
            // at (max4G + 45) / (max4G - min4G) of the height. For example, a 100 dB range whose
            // top is 5 dB above -45 puts the dot at 5/100 of graphHeight. Only the two signal
            // charts get this check, within one pixel.
            if (i < 2) assertEquals((MainActivity.max4G + 45) * ((SignalGraphView) charts.getChildAt(i)).graphHeight / (float) (MainActivity.max4G - MainActivity.min4G), points.get(0), 1);
        }
        // The mode chart's spinner: SPEED draws the sample's speed (150 at h/12, 0 at 11h/12), ALTITUDE its altitude, TA its timing advance (0 at 11h/12).
        SignalGraphView2 modeChart = (SignalGraphView2) charts.getChildAt(2);
        MeasurementRecord sample = MainActivity.chartSamples.get(0);
        // Each mode is selected by looking up its name in graphModes, so the test does not depend
        // on the order of that array.
        String[] modes = activity.getResources().getStringArray(R.array.graphModes);
        // Expected y of the first point for each mode. Speed uses a 180-unit scale topped at 165,
        // so 150 gives 15/180 = h/12. Altitude uses a 120-unit window topped at currentAltitude /
        // 40 * 40 + 50. Timing advance uses a 60-unit scale, where the sample's 0 gives 55/60 =
        // 11h/12.
        float[] expected = {(165 - sample.speed) * modeChart.graphHeight / 180f, (MainActivity.currentAltitude / 40 * 40 + 50 - sample.altitude) * modeChart.graphHeight / 120f,
                55 * modeChart.graphHeight / 60f};
        for (int m = 0; m < 3; m++) {
            ((Spinner) activity.findViewById(R.id.graphModeSpinner)).setSelection(Arrays.asList(modes).indexOf(new String[]{"SPEED", "ALTITUDE", "TA"}[m]));
            // Running the main looper lets the spinner deliver its selection to the chart before
            // the chart is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            points.clear();
            modeChart.draw(canvas);
            assertEquals(expected[m], points.get(0), 1);
        }

        // The cell identity changes from 0x1234 to 0x1235 with no call or data state set. This is
        // announced for SIM 1 as a reselection, and 53 is 0x35, the low byte of the new ci.
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(false, 4321, -80), lte(0x1235, -90)));
        assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().contains("SIM 1. Cell reselection 53"));
    }

    @Test
    public void oneSimSaysHandoverInDataOrCallAndIratOnAnotherTechnology() {
        // Per-technology indicator ranges, a chart as long as the screen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("multisim", false).putBoolean("useglobalindicator", false).putString("chartbuffer", "-1").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        MainActivity.chartSamples.clear();
        // A connected data link with traffic both ways and no call makes the next cell change
        // count as a data handover.
        shadowOf(sim1).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(sim1).setDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
        // The serving cell moves from LTE to a registered GSM cell. That is a change of
        // technology, so it is spoken as an IRAT handover with the new CID.
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(true, 4321, -80)));
        assertEquals("IRAT handover data 4321", tts.getLastSpokenText());
        // Off-hook is set while data is still connected, and the next same-technology change to
        // CID 999 is spoken as a voice handover.
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(true, 999, -80)));
        assertEquals("Handover voice 999", tts.getLastSpokenText());
        // Each of the two cell changes added one sample, and the -1 buffer setting dropped
        // neither.
        assertEquals(2, MainActivity.chartSamples.size());
        MainActivity.chartBuffer = 100; // the statics outlive the test
        // -80 dBm in the 2G range -120..-40 lights four bars, in the global -140..-40 five.
        Activity activity = controller.get();
        int bar4 = ((ColorDrawable) activity.findViewById(R.id.signalLevelBar4).getBackground()).getColor();
        int bar5 = ((ColorDrawable) activity.findViewById(R.id.signalLevelBar5).getBackground()).getColor();
        // A lit bar has full alpha and an unlit one lower alpha, so at -80 dBm the lit bars end at
        // bar 4.
        assertTrue(Color.alpha(bar4) == 0xFF && Color.alpha(bar5) < 0xFF);

        // SIM 2 switched on takes effect at the next start; the one range again at once: -81 dBm lights five bars.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("multisim", true).putBoolean("useglobalindicator", true).commit();
        // The settings are re-read on resume. The GONE check below shows that multisim is not
        // re-applied there, while the global indicator is.
        controller.pause().resume();
        // A one-dB change is enough to redraw the bars, now on the global range.
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(true, 999, -81)));
        assertEquals(View.GONE, activity.findViewById(R.id.sim2Text).getVisibility());
        assertEquals(0xFF, Color.alpha(((ColorDrawable) activity.findViewById(R.id.signalLevelBar5).getBackground()).getColor()));
        // A newly built activity reads multisim at start, so its SIM 2 text is visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sim2Text).getVisibility());
    }

    /** A phone with the MTK dual-SIM methods, asked for SIM 2 as slot 1. */
    public static class MtkPhone extends TelephonyManager {
        public MtkPhone(Context context) {
            super(context);
        }

        public void listenGemini(PhoneStateListener listener, int events, int sim) {
        }

        public String getNetworkOperatorNameGemini(int sim) {
            return sim == 1 ? "Gamma" : "";
        }

        public String getNetworkOperatorGemini(int sim) {
            return "00102";
        }

        public boolean isNetworkRoamingGemini(int sim) {
            return false;
        }

        public int getNetworkTypeGemini(int sim) {
            return NETWORK_TYPE_EDGE;
        }

        public CellLocation getCellLocationGemini(int sim) {
            GsmCellLocation location = new GsmCellLocation();
            location.setLacAndCid(500, 6001);
            return location;
        }

        public List<NeighboringCellInfo> getNeighboringCellInfoGemini(int sim) {
            // The expected -73dBm and -76dBm match the GSM conversion -113 + 2 × 20 and the RSCP
            // conversion 40 - 116.
            return Arrays.asList(new NeighboringCellInfo(20, "01F41772", NETWORK_TYPE_EDGE), new NeighboringCellInfo(40, "1A2", NETWORK_TYPE_UMTS));
        }
    }

    @Test
    public void sim2OfAPhoneWithoutSecondSubscriptionIsReadThroughTheMtkMethods() {
        // With no active subscriptions, the second SIM cannot be reached through subscription 2,
        // which leaves the Gemini methods as its source.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext())).setSystemService(Context.TELEPHONY_SERVICE, new MtkPhone(app));
        MainActivity activity = controller.setup().get();
        // The level comes from the SignalStrength that SIM 2's listener receives; a UMTS neighbour's level is an RSCP index.
        activity.phoneListener2.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-71).setBer(2).build())).build());
        String sim2 = ((TextView) activity.findViewById(R.id.sim2Text)).getText().toString();
        // The expected text joins the Gemini operator name, network type and cell location with
        // -71 dBm and BER 2 from the signal strength passed to phoneListener2.
        assertTrue(sim2, sim2.startsWith("SIM2  Gamma  2G GSM\nCELL 500-6001") && sim2.contains("\nLEVEL -71 dBm  QUAL 2") && sim2.contains("2G CELL:6002") && sim2.contains("-73dBm")
                && sim2.contains("3G CODE:418 ARFCN:- -76dBm"));
        // The newest chart sample carries SIM 2's level in its own field.
        assertEquals(-71, MainActivity.chartSamples.get(MainActivity.chartSamples.size() - 1).sim2SignalLevel);
    }
}
