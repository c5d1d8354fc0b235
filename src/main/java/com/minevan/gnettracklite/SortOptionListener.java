/*
 * Turns a spinner position into a MainActivity.colorMode key, then flags the change and refreshes
 * the marker icons.
 */
package com.minevan.gnettracklite;

import android.view.View;
import android.widget.AdapterView;

class SortOptionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String mode=null;
        try {
            // Positions must follow the spinner's entry order: 0 level, 1 qual, 2 cellid, 3 tech,
            // 4 snr, 5 dlbitrate, 6 ulbitrate, 7 speed.
            if (i==0) mode="level";
            if (i==1) mode="qual";
            if (i==2) mode="cellid";
            if (i==3) mode="tech";
            if (i==4) mode="snr";
            if (i==5) mode="dlbitrate";
            if (i==6) mode="ulbitrate";
            if (i==7) mode="speed";
            // other positions keep the current color mode
            if (mode!=null)
                MainActivity.colorMode=mode;

            // The flag is set and the icons refreshed even when the position matched no mode.
            MainActivity.colorModeChanged = true;
            MainActivity.updateMarkerIcons();
        }catch(Exception ee) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
