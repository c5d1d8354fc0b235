// Stand-in for the Google Maps GoogleMap: keeps what is added in lists and records the camera; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GoogleMap {
    /** Every object on the map, by kind; each object's remove() takes it out again. */
    public final ArrayList<Object> circles = new ArrayList<>();
    public final ArrayList<Object> markers = new ArrayList<>();
    public final ArrayList<Object> polylines = new ArrayList<>();
    public final ArrayList<Object> groundOverlays = new ArrayList<>();

    /** The camera as last set by moveCamera(). */
    public LatLng cameraTarget;
    public LatLngBounds cameraBounds;
    public float cameraBearing;
    public float cameraZoom = 15;

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(options, groundOverlays);
    }

    public void moveCamera(CameraUpdate update) {
        // With bounds, only the target moves, to their centre, and cameraZoom keeps its value; the
        // real map also picks a zoom that fits the bounds.
        if (update.bounds != null) {
            cameraBounds = update.bounds;
            cameraTarget = update.bounds.getCenter();
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.bearing != null) {
            cameraBearing = update.bearing;
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }
}
