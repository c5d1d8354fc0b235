// Stand-in for the Google Maps Polyline under its short name: the options it was added with; remove() takes it off the map's list.
package l1;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class n_2 extends Shown<o_2> {
    public n_2(o_2 options, List<Object> shownIn) {
        super(options, shownIn);
    }
}
