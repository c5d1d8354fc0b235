package com.minevan.gnettracklite;

import android.view.View;
import android.widget.AdapterView;

/**
 * Maps spinner positions 0..7 to a color mode key and then refreshes the marker icons.
 */
class SortOptionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String temp=null;
        try {
            if (i==0) temp="level";
            if (i==1) temp="qual";
            if (i==2) temp="cellid";
            if (i==3) temp="tech";
            if (i==4) temp="snr";
            if (i==5) temp="dlbitrate";
            if (i==6) temp="ulbitrate";
            if (i==7) temp="speed";
            // other positions keep the current color mode
            if (temp!=null)
                MainActivity.colorMode=temp;

            // This runs for every position, including those that leave colorMode unchanged.
            MainActivity.locationGranted = true;
            MainActivity.updateMarkerIcons();
        }catch(Exception ee) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
