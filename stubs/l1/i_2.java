// Stand-in for the Google Maps GroundOverlay under its short name: the options it was added with; a() (= remove()) takes it off the map's list.
package l1;

import java.util.List;

public class i_2 {
    public final j_2 options;
    private final List<Object> shownIn;

    public i_2(j_2 options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
    }

    /** Remove (the name the code calls). */
    public void a() {
        remove();
    }

    public void remove() {
        shownIn.remove(this);
    }
}
