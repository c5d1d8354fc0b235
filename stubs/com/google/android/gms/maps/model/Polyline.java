// Stand-in for the Google Maps Polyline: the options it was added with; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class Polyline extends Shown<PolylineOptions> {
    public Polyline(PolylineOptions options, List<Object> shownIn) {
        super(options, shownIn);
    }
}
