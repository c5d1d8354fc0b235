// Stand-in for the Google Maps Circle under its short name: the options it was added with; remove() takes it off the map's list.
package l1;

import java.util.List;

public class f_2 {
    public final g_2 options;
    private final List<Object> shownIn;

    public f_2(g_2 options, List<Object> shownIn) {
        this.options = options;
        this.shownIn = shownIn;
    }

    public void remove() {
        shownIn.remove(this);
    }
}
