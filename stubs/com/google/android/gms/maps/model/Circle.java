// Stand-in for the Google Maps Circle: the options it was added with; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class Circle extends Shown<CircleOptions> {
    public Circle(CircleOptions options, List<Object> shownIn) {
        super(options, shownIn);
    }
}
