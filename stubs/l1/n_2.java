// Stand-in for the Google Maps Polyline under its short name: the options it was added with; remove() takes it off the map's list.
package l1;

import java.util.List;

public class n_2 {
    public final o_2 options;
    private final List<Object> shownIn;

    public n_2(o_2 options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
    }

    public void remove() {
        shownIn.remove(this);
    }
}
