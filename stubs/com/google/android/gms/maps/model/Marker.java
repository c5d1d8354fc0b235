// Stand-in for the Google Maps Marker: the options it was added with; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class Marker extends Shown<MarkerOptions> {
    public Marker(MarkerOptions options, List<Object> shownIn) {
        super(options, shownIn);
    }
}
