package com.minevan.gnettracklite;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live serving and neighbour cells of SIM 1 and SIM 2, the bars, the charts and the spoken cell changes (J2, J3). */
@RunWith(RobolectricTestRunner.class)
public class LiveCellsTest {
    Context app;
    TelephonyManager sim1, sim2;

    static CellInfo lte(int ci, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("001").setMnc("01").setCi(ci).setTac(77).setPci(123).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).setRssnr(12).build()).build();
    }

    static CellInfo gsm(boolean registered, int cid, int rssi) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("001").setMnc("01").setLac(300).setCid(cid).setBsic(5).setArfcn(60).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).setBer(0).build()).build();
    }

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("multisim", true).putBoolean("voiceannouncements", true).commit();
        sim1 = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        sim2 = Shadow.newInstance(TelephonyManager.class, new Class[]{Context.class}, new Object[]{app});
        shadowOf(sim1).setTelephonyManagerForSubscriptionId(2, sim2);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        shadowOf(sim1).setNetworkOperatorName("Alpha");
        shadowOf(sim2).setNetworkOperatorName("Beta");
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(false, 4321, -80), lte(0x1234, -95)));
    }

    @Test
    public void cellsOfBothSimsAreShownChartedAndAnnounced() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String text1 = ((TextView) activity.findViewById(R.id.sim1Text)).getText().toString();
        TextView sim2Text = (TextView) activity.findViewById(R.id.sim2Text);
        assertTrue(text1, text1.contains("Alpha") && text1.contains("4G LTE") && text1.contains("77-18-52") && text1.contains("-95 dBm") && text1.contains("2G CELL:4321"));
        assertEquals(View.VISIBLE, sim2Text.getVisibility());
        assertTrue(sim2Text.getText().toString(), sim2Text.getText().toString().startsWith("SIM2  Beta  4G LTE"));

        View bar9 = activity.findViewById(R.id.signalLevelBar9);
        int dim = ((ColorDrawable) bar9.getBackground()).getColor();
        MainActivity.pendingNeighbors.clear();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(false, 4321, -80), lte(0x1234, -45)));
        assertTrue(((ColorDrawable) bar9.getBackground()).getColor() != dim);
        assertEquals(1, MainActivity.pendingNeighbors.size());
        assertEquals(-45, MainActivity.pendingNeighbors.get(0).signalLevel);
        assertTrue(tts.getSpokenTextList().isEmpty());
        // Each SIM's chart draws the sample's serving and neighbour dots, the mode chart SIM 1 and SIM 2.
        List<Float> points = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPoint(float x, float y, Paint paint) {
                points.add(y);
            }
        };
        LinearLayout charts = (LinearLayout) activity.findViewById(R.id.chartContainer);
        assertEquals(3, charts.getChildCount());
        for (int i = 0; i < charts.getChildCount(); i++) {
            points.clear();
            charts.getChildAt(i).draw(canvas);
            assertEquals(2, points.size());
        }

        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(false, 4321, -80), lte(0x1235, -90)));
        assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().contains("SIM 1. Cell reselection 53"));
    }

    @Test
    public void oneSimSaysHandoverInDataOrCallAndIratOnAnotherTechnology() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("multisim", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(sim1).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(sim1).setDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(true, 4321, -80)));
        assertEquals("IRAT handover data 4321", tts.getLastSpokenText());
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(sim1).setAllCellInfo(Arrays.asList(gsm(true, 999, -80)));
        assertEquals("Handover voice 999", tts.getLastSpokenText());
    }
}
