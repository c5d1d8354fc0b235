// Stand-in for the Google Maps GoogleMap: keeps what is added in lists and records the camera; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import l1.f_2;
import l1.g_2;
import l1.i_2;
import l1.j_2;
import l1.k_2;
import l1.l_2;
import l1.n_2;
import l1.o_2;

public class GoogleMap {
    /** Every object on the map, by kind; each object's remove() takes it out again. */
    public final ArrayList<Object> circles = new ArrayList<>();
    public final ArrayList<Object> markers = new ArrayList<>();
    public final ArrayList<Object> polylines = new ArrayList<>();
    public final ArrayList<Object> groundOverlays = new ArrayList<>();

    /** The camera as last set by h(). */
    public LatLng cameraTarget;
    public LatLngBounds cameraBounds;
    public float cameraBearing;
    public float cameraZoom = 15;

    /** Adds a circle. */
    public f_2 a(g_2 options) {
        return new f_2(options, circles);
    }

    /** Adds a ground overlay. */
    public i_2 b(j_2 options) {
        return new i_2(options, groundOverlays);
    }

    /** Adds a marker. */
    public k_2 c(l_2 options) {
        return new k_2(options, markers);
    }

    /** Adds a polyline. */
    public n_2 d(o_2 options) {
        return new n_2(options, polylines);
    }

    /** Moves the camera. */
    public void h(CameraUpdate update) {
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
