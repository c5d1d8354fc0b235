// Stand-in for the Google Maps CircleOptions: keeps the centre, radius and stroke set on it.
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;
    public double radius;
    public float strokeWidth = 10f;
    public int strokeColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
