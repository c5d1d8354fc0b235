// Stand-in for the Google Maps Marker under its short name: the options it was added with; remove() takes it off the map's list.
package l1;

import java.util.List;

public class k_2 {
    public final l_2 options;
    private final List<Object> shownIn;

    public k_2(l_2 options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
    }

    public void remove() {
        shownIn.remove(this);
    }
}
