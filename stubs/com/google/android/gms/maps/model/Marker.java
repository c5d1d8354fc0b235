// Stand-in for the Google Maps Marker: the options it was added with; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    public final MarkerOptions options;
    private final List<Object> shownIn;

    public Marker(MarkerOptions options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
    }

    public void remove() {
        shownIn.remove(this);
    }
}
