// Stand-in for the Google Maps GroundOverlayOptions: keeps the image, bounds, z-index and transparency.
package com.google.android.gms.maps.model;

public class GroundOverlayOptions {
    public BitmapDescriptor image;
    public LatLngBounds bounds;
    public float zIndex;
    public float transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    /** Transparency, 0 (opaque) to 1. */
    public GroundOverlayOptions transparency(float transparency) {
        // There is no range check here; the library throws for a value outside 0..1.
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
