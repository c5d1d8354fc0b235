/*
 * Places a floor-plan image on the map as a ground overlay stretched over a north, west, south and
 * east box. The constructor builds the overlay options once, from an image file path or from a
 * supplied bitmap. addOverlay shows the options on the map and keeps the result in overlay, which
 * removeOverlay later removes. zoomToBounds fits the camera to the box. writeKml saves a KML
 * GroundOverlay file for the plan in the app's floorplan log folder, then has the media scanner
 * index that file. Every method drops its own exceptions.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FloorplanOverlay
{
    /**
     * Built by the constructor and reused by each addOverlay call.
     */
    public GroundOverlayOptions options;
    Bitmap image;
    /**
     * Null until addOverlay runs, so removeOverlay does nothing before that, its exception being
     * caught.
     */
    GroundOverlay overlay;
    /**
     * name becomes the KML file name and is matched against the selected spinner text in
     * OverlayToggleListener.
     */
    String fileName, name="";
    double northLat,westLng,southLat,eastLng;
    int zIndex, imageIndex;
    /**
     * In the ground overlay options, 0 is opaque and 1 is fully transparent.
     */
    float transparency;
    Context context;
    LatLngBounds bounds;
    boolean absolutePath;


    public void addOverlay(){
        try {
            // Each call adds a new overlay and overwrites the field, so a previous one stays on
            // the map unless removeOverlay ran first.
            this.overlay = MainActivity.mapController.addGroundOverlay(this.options);
        }catch(Exception ee){
        }
    }

    public void writeKml(){

        try {
            // The floorplan folder must already exist; otherwise FileWriter throws an IOException,
            // the trace is printed, and no scan runs.
            File parentDir = new File(MainActivity.storagePath,MainActivity.appName + "_Logs/floorplan");
            File outputFile = new File(parentDir, this.name + ".kml");

            // create file writer; it is closed whether the writes succeed or not
            try (FileWriter fw = new FileWriter(outputFile, false)) {

                // write file content
                fw.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\"\r\n");
                fw.write("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"\r\n");
                fw.write("xmlns:kml=\"http://www.opengis.net/kml/2.2\"\r\n");
                fw.write("xmlns:atom=\"http://www.w3.org/2005/Atom\">\r\n");
                fw.write("<GroundOverlay>\r\n");
                fw.write("<name>" + this.name + "</name>\r\n");
                fw.write("<color>ffffffff</color>\r\n");
                fw.write("<Icon>\r\n");
                
                // In path mode the image sits in the floorplan folder, so its full path is built;
                // in bitmap mode fileName is written as given.
                if (this.absolutePath==false )
                    fw.write("<href>" + parentDir.getAbsolutePath() + "/" + this.fileName + "</href>\r\n");
                else
                    fw.write("<href>" + this.fileName + "</href>\r\n");
                    
                fw.write("<viewBoundScale>0.75</viewBoundScale>\r\n");
                fw.write("</Icon>\r\n");
                // The corners are written as north-west, north-east, south-east and south-west,
                // each as longitude, latitude, altitude 0.
                fw.write("<gx:LatLonQuad>");
                fw.write("<viewBoundScale>0.75</viewBoundScale>\r\n");
                fw.write("<coordinates>\r\n");
                fw.write(this.westLng + "," + this.northLat + ",0\r\n");
                fw.write(this.eastLng + "," + this.northLat + ",0\r\n");
                fw.write(this.eastLng + "," + this.southLat + ",0\r\n");
                fw.write(this.westLng + "," + this.southLat + ",0\r\n");
                fw.write("</coordinates>\r\n");
                fw.write("</gx:LatLonQuad>\r\n");
                fw.write("</GroundOverlay>\r\n");
                fw.write("</kml>\r\n");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Reached only after every write succeeded and the writer has closed.
            scanFile(outputFile);
            
        } catch (Exception ee) {

        }


    }

    public void removeOverlay(){
        try {
            this.overlay.remove();
        }catch(Exception ee){
        }
    }

    public void scanFile(File file) {
        try {
            String[] toBeScanned = {file.toString()};
            // Null MIME types and a null callback let the scanner infer the type and report
            // nothing back.
            MediaScannerConnection.scanFile(context, toBeScanned, null, null);
        }catch(Exception ee){
        }

    }

    public void zoomToBounds(){
        try {
            // Padding 0 fits the box to the map's edges.
            MainActivity.mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }catch(Exception ee){
        }
    }

    public FloorplanOverlay(Context context, String fileName, int i,double n,double w,double s,double e, float transparency, int zIndex,boolean useAbsolutePath,String floorplanDirPath,Bitmap image)
    {
        
        this.fileName = fileName;
        this.context=context;

        this.northLat = n;
        this. westLng  = w;
        this. southLat = s;
        this. eastLng  = e;

        this.absolutePath=useAbsolutePath;
        
        this.imageIndex=i;
        this.transparency=transparency;
        this.zIndex = zIndex;

        this.image = image;

        GroundOverlayOptions overlayOptions;
        if (useAbsolutePath==false ) {

            // The extension is cut only if a dot lies in the last five characters: "plan.jpeg"
            // gives "plan". With no dot there, the whole file name is the name.
            int dot = this.fileName.indexOf(".", this.fileName.length() - 5);
            this.name = dot < 0 ? this.fileName : this.fileName.substring(0, dot);
            String imagePath;
            // A non-empty floorplanDirPath is cut at its last '/', and the image is taken from
            // that directory: "/x/plans/list.txt" gives "/x/plans/" plus fileName. The path must
            // contain a '/'.
            if (floorplanDirPath.equals(""))
                imagePath = MainActivity.storagePath +"/"+ MainActivity.appName + "_Logs/floorplan/" + this.fileName;
            else
                imagePath = floorplanDirPath.substring(0, floorplanDirPath.lastIndexOf("/")) + "/" + this.fileName;

            // bounds from the south-west and north-east corners
            this.bounds = new LatLngBounds(
                    new LatLng(this.southLat, this.westLng), new LatLng(this.northLat, this.eastLng));


            overlayOptions = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromPath(imagePath));

        }else{
            // In bitmap mode only the last path segment is kept, extension included: "/x/plan.png"
            // gives "plan.png".
            this.name = this.fileName.substring(this.fileName.lastIndexOf("/")+1);

            this.bounds = new LatLngBounds(
                    new LatLng(this.southLat, this.westLng), new LatLng(this.northLat, this.eastLng));
                   
           overlayOptions = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromBitmap(this.image));
        }


        // The z-index, transparency and bounds apply to both image sources.
        this.options=overlayOptions.zIndex(this.zIndex)
                .transparency(this.transparency)
                .positionFromBounds(this.bounds);
    }
}
