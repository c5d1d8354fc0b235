/*
 * Draws one straight route segment in a given colour and width on the shared map through
 * MainActivity.mapController. The constructor only stores the values. draw adds the line and keeps
 * the resulting Polyline so it can be reached later.
 */
package com.minevan.gnettracklite;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/*
* line segment between two points, drawn on the map
*
* */

public class RouteLine {

    double startLat;
    double startLng;
    double endLat;
    double endLng;

    public int priority = 6;
    public int offset = -200;

    public String label;
    public String tag;
    public String colorHex;
    public int width;
    public Polyline polyline;

    //constructor
    public RouteLine(double startLat,double startLng, double endLat,double endLng,String label,String tag,String colorHex,int width){

        try {

            this.startLat=startLat;
            this.startLng=startLng;
            this.endLat=endLat;
            this.endLng=endLng;

            this.colorHex=colorHex;
            this.label=label;
            this.tag=tag;
            this.width=width;



        }catch(Exception e){

        }

    }

    /**
     * colorHex must come without "#". If Color.parseColor rejects it, or mapController is null,
     * the exception is swallowed and polyline stays null.
     */
    public void draw(){
        try {

            PolylineOptions polyOptions = new PolylineOptions()
                    .add(new LatLng(startLat,startLng))
                    .add(new LatLng(endLat,endLng))
                    .width(this.width)
                    .color(Color.parseColor("#"+ this.colorHex));



            polyline = MainActivity.mapController.addPolyline(polyOptions);


        }catch (Exception e){
        }
    }

}
