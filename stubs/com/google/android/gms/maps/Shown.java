// Part of the Google Maps stand-in: an object on the map with the options it was added with; it
// joins the map's list when made, and remove() takes it off.
package com.google.android.gms.maps;

import java.util.List;

public class Shown<O> {
    public final O options;
    private final List<Object> shownIn;

    public Shown(O options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
        shownIn.add(this);
    }

    public void remove() {
        shownIn.remove(this);
    }
}
