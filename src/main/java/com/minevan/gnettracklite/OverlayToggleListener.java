/*
 * Shows only the floor plan chosen in a spinner. Each plan in MainActivity.floorplans is removed;
 * the one whose name equals the selected item's text is added again, and the camera zooms to it.
 */
package com.minevan.gnettracklite;

import android.view.View;
import android.widget.AdapterView;

class OverlayToggleListener  implements AdapterView.OnItemSelectedListener {

    public OverlayToggleListener (){
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            String itemName=adapterView.getItemAtPosition(i).toString();

                    for (FloorplanOverlay fl:MainActivity.floorplans) {

                        // Removing first keeps repeat selections from stacking copies, since each
                        // addOverlay adds a new overlay.
                        fl.removeOverlay();

                        // If several plans share the selected name, each is shown, and the camera
                        // ends on the last one.
                        if (fl.name.equals(itemName)){

                            fl.addOverlay();
                            fl.zoomToBounds();

                        }else{
                            fl.removeOverlay();
                        }
                        
                    }

        }catch(Exception ee){
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
