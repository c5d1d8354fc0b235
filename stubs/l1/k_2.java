// Stand-in for the Google Maps Marker under its short name: the options it was added with; remove() takes it off the map's list.
package l1;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class k_2 extends Shown<l_2> {
    public k_2(l_2 options, List<Object> shownIn) {
        super(options, shownIn);
    }
}
