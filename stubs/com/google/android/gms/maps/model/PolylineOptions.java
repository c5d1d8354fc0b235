// Stand-in for the Google Maps PolylineOptions: keeps the points, width, z-index and colour set on it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10f;
    public float zIndex;
    public int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
