/*
 * A vertical strip of ten bars that is lit from the bottom bar up according to a stored signal
 * level in dBm. The level is compared against ten evenly spaced thresholds between minDbm and
 * maxDbm. Callers first store a level with setSignal, which uses the fixed -140..-40 range, or
 * with setSignalForNetwork, which may take a per-network range from MainActivity. They then call
 * updateBars to repaint, because neither setter redraws anything itself.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomStrengthIndicator extends LinearLayout {

    /**
     * Starts below any default threshold (bar 1 needs -130 or more), so every bar is dim until a
     * setter and updateBars run.
     */
    int signalDbm = -200;
    int minDbm = -140;
    int maxDbm = -40;

    int colorBar1 = 0xFFFF0000;
    int colorBar2 = 0xFFFF2000;
    int colorBar3 = 0xFFFF4000;
    int colorBar4 = 0xFFFF8000;
    int colorBar5 = 0xFFFFBF00;
    int colorBar6 = 0xFFFFFF00;
    int colorBar7 = 0xFFBFFF00;
    int colorBar8 = 0xFF80FF00;
    int colorBar9 = 0xFF40FF00;
    int colorBar10 = 0xFF00FF00;

    /**
     * Same colours as the bars above, with alpha 0x22 instead of 0xFF, so an unlit bar shows as a
     * faint copy of its lit colour.
     */
    int dimColorBar1 = 0x22FF0000;
    int dimColorBar2 = 0x22FF2000;
    int dimColorBar3 = 0x22FF4000;
    int dimColorBar4 = 0x22FF8000;
    int dimColorBar5 = 0x22FFBF00;
    int dimColorBar6 = 0x22FFFF00;
    int dimColorBar7 = 0x22BFFF00;
    int dimColorBar8 = 0x2280FF00;
    int dimColorBar9 = 0x2240FF00;
    int dimColorBar10 = 0x2200FF00;

    void updateBars() {
        // A missing bar view makes its setBackgroundColor throw. The catch then silently skips
        // that bar and every later one, and bars already painted keep their new colours.
        try {
            TextView signalLevelBar1 = findViewById(R.id.signalLevelBar1);
            TextView signalLevelBar2 = findViewById(R.id.signalLevelBar2);
            TextView signalLevelBar3 = findViewById(R.id.signalLevelBar3);
            TextView signalLevelBar4 = findViewById(R.id.signalLevelBar4);
            TextView signalLevelBar5 = findViewById(R.id.signalLevelBar5);
            TextView signalLevelBar6 = findViewById(R.id.signalLevelBar6);
            TextView signalLevelBar7 = findViewById(R.id.signalLevelBar7);
            TextView signalLevelBar8 = findViewById(R.id.signalLevelBar8);
            TextView signalLevelBar9 = findViewById(R.id.signalLevelBar9);
            TextView signalLevelBar10 = findViewById(R.id.signalLevelBar10);
            // The step is (max-min)/10, computed before multiplying, with integer division. With
            // the default range the step is 10, and bar k lights when the signal is above -140+10k
            // (bar 1 also lights at exactly -130). At -85 dBm, bars 1 to 5 light (bar 5 needs more
            // than -90) and bar 6 (-80) stays dim. Bar 10 needs a signal strictly above maxDbm. A
            // range of 95 gives a step of 9, so bar 10's threshold falls 5 below max.
            signalLevelBar1.setBackgroundColor(signalDbm>=(minDbm+(maxDbm-minDbm)/10*1)?colorBar1:dimColorBar1);
            signalLevelBar2.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*2)?colorBar2:dimColorBar2);
            signalLevelBar3.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*3)?colorBar3:dimColorBar3);
            signalLevelBar4.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*4)?colorBar4:dimColorBar4);
            signalLevelBar5.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*5)?colorBar5:dimColorBar5);
            signalLevelBar6.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*6)?colorBar6:dimColorBar6);
            signalLevelBar7.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*7)?colorBar7:dimColorBar7);
            signalLevelBar8.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*8)?colorBar8:dimColorBar8);
            signalLevelBar9.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*9)?colorBar9:dimColorBar9);
            signalLevelBar10.setBackgroundColor(signalDbm>(minDbm+(maxDbm-minDbm)/10*10)?colorBar10:dimColorBar10);
        } catch (Exception e) {}
    }

    /**
     * Always restores the default range, undoing any custom range left by setSignalForNetwork.
     */
    void setSignal(int dbm) {
        signalDbm = dbm;
        maxDbm = -40;
        minDbm = -140;
    }

    /**
     * The level is stored before the range lookup, so it takes effect even when the lookup fails.
     * With custom ranges off, or for a network other than 2G/3G/4G/5G, the previous range is kept,
     * which may be a custom one from an earlier call. A null network throws inside the try and is
     * ignored.
     */
    void setSignalForNetwork(int dbm, String network) {
        signalDbm = dbm;
        try {
            if ((MainActivity.customRangeEnabled)) {
                if (network.equals("2G")) {
                    maxDbm = MainActivity.max2G;
                    minDbm = MainActivity.min2G;
                } else if (network.equals("3G")) {
                    maxDbm = MainActivity.max3G;
                    minDbm = MainActivity.min3G;
                } else if (network.equals("4G")) {
                    maxDbm = MainActivity.max4G;
                    minDbm = MainActivity.min4G;
                } else if (network.equals("5G")) {
                    maxDbm = MainActivity.max5G;
                    minDbm = MainActivity.min5G;
                } else {
                    return;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Inflating with attachToRoot true adds the bar views as children of this layout, which is
     * where updateBars finds them by id.
     */
    public CustomStrengthIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_strength_indicator, this, true);
    }

}
