/*
 * Draws one route segment on the shared map with a text label pinned at its start point. The
 * constructor only stores coordinates, label, colour, width and SIM slot. draw must be called
 * afterwards, and it keeps the returned Polyline and Marker in public fields so callers can reach
 * or remove them later.
 */
package com.minevan.gnettracklite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/*
* line segment drawn on the map, with a text marker at its start point
*
* */

public class RouteLabel {

    double startLat;
    double startLng;
    double endLat;
    double endLng;

    public int priority = 6;
    public int offset = -200;
    int simSlot;

    public String label;
    public String tag;
    public String colorHex;
    public int width;
    public Polyline polyline;
    public Marker marker;

    //constructor
    public RouteLabel(double startLat, double startLng, double endLat, double endLng, String label, String tag, String colorHex, int width, int simSlot){

        try {

            this.startLat=startLat;
            this.startLng=startLng;
            this.endLat=endLat;
            this.endLng=endLng;
            this.simSlot=simSlot;

            this.colorHex=colorHex;
            this.label=label;
            this.tag=tag;
            this.width=width;


        }catch(Exception e){

        }

    }

    /**
     * The colour is taken without a leading "#", which is added here; a value Color.parseColor
     * rejects throws before anything is added. A null label throws after the polyline is added,
     * leaving a line with no marker.
     */
    public void draw(){
        try {

            PolylineOptions polyOptions = new PolylineOptions()
                    .add(new LatLng(startLat,startLng))
                    .add(new LatLng(endLat,endLng))
                    .width(this.width)
                    .color(Color.parseColor("#"+ this.colorHex));


            this.polyline = MainActivity.mapController.addPolyline(polyOptions);

            LatLng startPos= new LatLng(this.startLat,this.startLng );

            Paint paintText = new Paint();
            paintText.setAntiAlias(true);
            paintText.setColor(Color.parseColor(MainActivity.colorBlack));
            paintText.setStrokeWidth(this.width);
            paintText.setTextSize(MainActivity.mapServingCellFontSize);
            paintText.setTypeface(Typeface.DEFAULT_BOLD);

            Rect bounds = new Rect();
            paintText.getTextBounds(this.label, 0, this.label.length(), bounds);
            bounds.right += 5;
            // The extra 40 pixels go below the text, which is drawn on the bottom edge, so with
            // the vertical anchor at 0.5 a SIM 2 label sits under the start point. For text 30
            // pixels high, SIM 1 gets a 30-pixel bitmap centred on the point. SIM 2 gets 70 pixels
            // with the text in rows 40 to 70, which is 5 to 35 pixels below the point.
            if(this.simSlot==2){bounds.bottom+=40;}
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 10, bounds.height(), conf);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(this.label, 10, canvas.getHeight(), paintText);

            MarkerOptions mp = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(startPos).anchor(0,0.5f).draggable(false);
            this.marker  = MainActivity.mapController.addMarker(mp);


        }catch (Exception e){
        }
    }



}
