/*
 * Models one cell site and draws it on the Google map held in MainActivity.mapController. The
 * constructor stores the cell's attributes and derives radius, line width, z-index and color from
 * its technology and rank. It then projects two points along the azimuth from the site. draw
 * places either a circle at the site or a dot at the projected point, and drawLink places either a
 * line or a dot at its second point; both can add a text label. getAngleOffset uses bearingTo,
 * which uses toLocation, to compare a device location with the azimuth. Every failure inside these
 * methods is caught and dropped.
 */
package com.minevan.gnettracklite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CellOverlay 
{
    
    /**
     * The constructor overwrites the center and end defaults, unless it throws before its last
     * lines.
     */
    double siteLat, siteLng,centerLat=10,centerLng=10,endLat=5,endLng=5;
    /**
     * colorHex holds six hex digits without '#'; each drawing call prepends '#' before
     * Color.parseColor.
     */
    String label,cellId,lac,technology,nodeId,info, colorHex="FFFFFF", psc, mcc,mnc,arfcn;
    /**
     * rank is 1-based: colorFor reads table entry rank-1, and rank also shrinks the radius and
     * widens the line.
     */
    int lineWidth=1,radius=10,azimuth,height,textSize=20, zIndex=0,rank;
    /**
     * Set only when a draw method reaches its end without an exception.
     */
    boolean drawn=false;
    /**
     * polyline and pointMarker are kept only by drawLink, circle only by draw, and labelMarker by
     * either; draw's dot marker is not stored.
     */
    Polyline polyline;
    Marker pointMarker, labelMarker;
    Circle circle;
    ArrayList entries;
    String cellListHeader="NEIGHBOR CELLS:\n";
    
    Map cache;

    public static String colorFor(String tech,int r){
        // color from the technology's per-level table, padded to six hex digits
        if (tech == null)
            return "000000";
        // A rank of 0 or one past the table end throws, and so does a null entry; the catch turns
        // each of these into "888888". Padding example: entry "F00" becomes "F00FFFFFF", cut to
        // "F00FFF".
        try {
            if (tech.equals("2G")) {

                return (MainActivity.siteColors2G[r - 1].trim()  + "FFFFFF").substring(0,6);

            } else if (tech.equals("3G")) {

                return (MainActivity.siteColors3G[r - 1].trim()  + "FFFFFF").substring(0,6);

            } else if (tech.equals("4G")) {

                return (MainActivity.siteColors4G[r - 1].trim() + "FFFFFF").substring(0,6);

            } else {
                // Technologies other than 2G, 3G and 4G are drawn white.
                return "FFFFFF";
            }
        }catch(Exception ee){
        
            return "888888";
        }
    }

 

    /**
     * With dots off, draws a circle of radius `radius` in meters at the site. With dots on, it
     * places a square bitmap lineWidth pixels wide at the projected center point. If a failure
     * comes after the circle or dot is added, that item stays on the map while drawn stays false.
     */
    public void draw(){
        try {
            if (MainActivity.showDotsForCells==false) {
                CircleOptions options = new CircleOptions()
                        .center(new LatLng(siteLat, siteLng))
                        .radius(radius)
                        .strokeWidth(lineWidth)
                        .strokeColor(Color.parseColor("#" + this.colorHex));

                this.circle = MainActivity.mapController.addCircle(options);
            }else{
                LatLng location = new LatLng(centerLat, centerLng);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#" + this.colorHex));
                paint.setStrokeWidth(this.lineWidth);

                // createBitmap needs a width and height of at least 1, so a lineWidth of 0 throws
                // here and nothing is added.
                Bitmap bitmap = Bitmap.createBitmap(this.lineWidth, this.lineWidth, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The point sits in the middle of the square: for lineWidth 5 it is drawn at (2,2)
                // with a stroke as wide as the bitmap.
                canvas.drawPoint(this.lineWidth/2, this.lineWidth/2, paint);

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .position(location)
                        .title(this.label)
                        .anchor(0.5f, 0.5f)
                        .draggable(true);

                MainActivity.mapController.addMarker(markerOptions);
                bitmap.recycle();
                
            }

            // The label is drawn at the projected center point rather than at the site, in the
            // cell's color and font size.
            if (MainActivity.showNames) {
                LatLng location = new LatLng(centerLat, centerLng);

                Paint paint = new Paint();
                
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#" + this.colorHex));
                paint.setStrokeWidth(this.lineWidth);
                paint.setTextSize(this.textSize);


                final Rect bounds = new Rect();
                // A null label throws here, so the label is skipped and drawn stays false.
                paint.getTextBounds(this.label, 0, this.label.length(), bounds);

                // The 15 extra pixels leave room for the 5-pixel left offset used by drawText:
                // text bounds 60 pixels wide give a 75-pixel bitmap.
                bounds.right+=15;

                Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The baseline sits at the bitmap's bottom edge, 5 pixels in from the left.
                canvas.drawText(this.label, 5, canvas.getHeight(), paint);

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .position(location)
                        .title(this.label)
                        .anchor(0.0f, 0.5f)
                        .draggable(false);

                this.labelMarker = MainActivity.mapController.addMarker(markerOptions);
                bitmap.recycle();
            }

            this.drawn = true;
        } catch (Exception ee) {
        }

    }

    /**
     * Same as draw, but the line mode joins the two points. The dot and label go at the second
     * point, and the dot marker is kept in pointMarker. A label that draw has placed is not added
     * again.
     */
    public void drawLink(double lat1,double lng1,double lat2,double lng2){
        try {

            if (MainActivity.showDotsForCells==false) {
                // zIndex orders overlapping lines: 2G uses 1000+rank, 3G 1100+rank and 4G
                // 1200+rank, so 4G lines draw above 2G and 3G lines.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .add(new LatLng(lat1, lng1))
                        .add(new LatLng(lat2, lng2))
                        .width(this.lineWidth)
                        .zIndex(zIndex)
                        .color(Color.parseColor("#" + this.colorHex));

                // add to map

                this.polyline = MainActivity.mapController.addPolyline(polylineOptions);
            }else{
                LatLng location = new LatLng(lat2, lng2);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#" + this.colorHex));
                paint.setStrokeWidth(this.lineWidth);

                // ARGB_8888 keeps the square around the dot transparent, as in draw.
                Bitmap bitmap = Bitmap.createBitmap(this.lineWidth, this.lineWidth, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawPoint(this.lineWidth/2, this.lineWidth/2, paint);

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .position(location)
                        .title(this.label)
                        .anchor(0.5f, 0.5f)
                        .draggable(true);

                this.pointMarker = MainActivity.mapController.addMarker(markerOptions);

                bitmap.recycle();
            }

            if (MainActivity.showNames && this.labelMarker == null) {
                LatLng location = new LatLng(lat2, lng2);

                Paint paint = new Paint();

                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#" + this.colorHex));
                paint.setStrokeWidth(this.lineWidth);
                paint.setTextSize(this.textSize);


                final Rect bounds = new Rect();
                paint.getTextBounds(this.label, 0, this.label.length(), bounds);

                bounds.right+=15;

                Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawText(this.label, 5, canvas.getHeight(), paint);

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .position(location)
                        .title(this.label)
                        .anchor(0.0f, 0.5f)
                        .draggable(false);

                this.labelMarker = MainActivity.mapController.addMarker(markerOptions);
                bitmap.recycle();
            }

            this.drawn = true;
        } catch (Exception ee) {
        }


    }

 


    // angle between the azimuth and the bearing to the location; 0 for azimuths of 360 or more
    public int getAngleOffset(Location currentLocation) {
        // 1000 is returned when the bearing can't be worked out or an exception is thrown before
        // rv is reassigned.
        int rv=1000;
        int bearing;
        try {

          bearing = bearingTo(currentLocation);
          if (bearing == 1000) return rv;

            int azi;
            azi=this.azimuth;
            
            if (azi<360) {
                // Takes the shorter way round the circle, so the result is 0 to 180. For example,
                // bearing 350 and azimuth 10 give 340, which becomes 20.
                rv = Math.abs(bearing-azi);
                if (rv > 180) 
                    rv = 360-rv;
            } else {
                // An azimuth of 360 or more is treated as pointing at every bearing, with no
                // offset.
                rv = 0;
            }

        } catch (Exception ee) {
        }

        return rv;
    }




    /**
     * The bearing runs from the site to the device, the direction a cell facing that device would
     * need.
     */
    public int bearingTo(Location currentLocation) { // returns 1000 if could not calculate
        int rv=1000;

        try {

            Location markerLocation = toLocation(this.siteLat,this.siteLng);

            // A null device location leaves the 1000 result.
            if (markerLocation !=null && currentLocation!=null) {


                // Location.bearingTo gives degrees east of north in -180 to 180; the int cast
                // truncates toward zero, so -90.7 becomes -90 and then 270, and results fall in 0
                // to 359.
                rv = (int) markerLocation.bearingTo(currentLocation);

                if (rv < 0)
                    rv+=360; // normalize negative bearings to 0..360
            }

        } catch (Exception ee) {
        }

        return rv;
    }


    public Location toLocation(double lat, double lng) {
        // The provider name is only a label; the Location is used just for its coordinates.
        Location rv = new Location("new");
        rv.setLatitude(lat );
        rv.setLongitude(lng );
        return rv;
    }

    /**
     * Radius, width and z-index are chosen per technology; other technologies keep the field
     * defaults (radius 10, width 1, z-index 0).
     */
    public CellOverlay(double lat, double lng, String cellLabel, String theCellId, String theLac, String theTechnology, int theLayer, String theNodeId,
                       int theAzimuth, String theInfo, int theHeight, String thePsc, String theMcc, String theMnc, String theArfcn) {

        try {

            this.siteLat = lat;
            this.siteLng = lng;
            this.azimuth = theAzimuth ;
            this.cellId = theCellId;
            this.label = cellLabel;
            this.lac = theLac;
            this.technology = theTechnology;
            this.rank = theLayer ;
            this.nodeId = theNodeId;
            this.info = theInfo;
            this.height = theHeight;
            this.psc = thePsc;
            this.mcc = theMcc;
            this.mnc = theMnc;
            this.arfcn = theArfcn;
            this.entries = new ArrayList<>();
            this.cache = new HashMap<>();

            this.textSize = MainActivity.cellsFontSize;

            try {
                // A null technology throws here, and the catch below sets radius 120 and width 4;
                // colorFor(null) then gives "000000".
                if (this.technology.equals("2G")) {
                    // With mapCellSize 100, rank 1 gives 180 and rank 3 gives 160. The 3G base
                    // adds 40 and 4G adds nothing, and each rank step takes away 10.
                    this.radius = (MainActivity.mapCellSize+80-((this.rank -1)*10));

                    // Small sizes or high ranks can go negative: mapCellSize 100 with 2G rank 30
                    // gives 180-290 = -110, which becomes 10.
                    if (this.radius<=0) this.radius = 10;

                    // Line width grows by one per rank and by a base of 0, 4 or 8 for 2G, 3G and
                    // 4G: thickness 2 at rank 1 gives 2, 6 and 10.
                    this.lineWidth=MainActivity.mapCellThickness+this.rank -1;
                    this.zIndex = 1000+this.rank ;
                } else {
                    if (this.technology.equals("3G")) {
                        this.radius = (MainActivity.mapCellSize+40-((this.rank -1)*10));

                        if (this.radius<=0) this.radius = 10;

                        this.lineWidth=MainActivity.mapCellThickness+4+this.rank -1;
                        this.zIndex = 1100+this.rank ;
                    } else {
                        if (this.technology.equals("4G")) {
                            this.radius = (MainActivity.mapCellSize-(this.rank -1)*10);

                            if (this.radius<=0) this.radius = 10;
                            // add extra line width depending on level
                            this.lineWidth=MainActivity.mapCellThickness+8+this.rank -1;
                            this.zIndex = 1200+this.rank ;
                        }
                    }
                }

                // These checks come after the technology branch, so they apply to every
                // technology. An azimuth above 360 sets the radius directly (400 gives 40), and
                // exactly 360 halves it.
                if (this.azimuth >360)
                    this.radius = this.azimuth -360;
                if (this.azimuth==360)
                    this.radius /=2;

            } catch (Exception ee) {
                this.radius=120;
                this.lineWidth=4;
            }

            this.colorHex = colorFor(this.technology ,this. rank);

            // points at the full and half radius along the azimuth from the site
            this. centerLat =this. siteLat +((this.radius *1.212E-5)*Math.cos(3.1415*this.siteLat   /180) * Math.cos(3.1415*this.azimuth   /180));
            this. centerLng =this.siteLng +this.radius *1.212E-5*Math.sin(3.1415*this.azimuth   /180);
            // radius/2 is integer division, so a radius of 15 uses 7 for the end point.
            this.endLat =this.siteLat +(this.radius /2*1.212E-5*Math.cos(3.1415*this.siteLat   /180) * Math.cos(3.1415*this.azimuth   /180));
            this. endLng =this.siteLng +this.radius /2*1.212E-5*Math.sin(3.1415*this.azimuth   /180);

        }catch(Exception ee){
        }

    }

}
