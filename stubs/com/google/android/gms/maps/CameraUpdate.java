// Stand-in for the Google Maps CameraUpdate: where the camera is asked to go (any part may be null).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    public final LatLngBounds bounds;
    public final LatLng target;
    public final Float bearing;

    public CameraUpdate(LatLngBounds bounds, LatLng target, Float bearing) {
        this.bounds = bounds;
        this.target = target;
        this.bearing = bearing;
    }
}
