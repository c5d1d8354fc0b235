// Stand-in for the Google Maps Circle under its short name: the options it was added with; remove() takes it off the map's list.
package l1;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class f_2 extends Shown<g_2> {
    public f_2(g_2 options, List<Object> shownIn) {
        super(options, shownIn);
    }
}
