// Stand-in for the Google Maps Polyline: the options it was added with; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    public final PolylineOptions options;
    private final List<Object> shownIn;

    public Polyline(PolylineOptions options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
    }

    public void remove() {
        shownIn.remove(this);
    }
}
