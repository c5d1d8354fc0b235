// Stand-in for the Google Maps GroundOverlay under its short name: the options it was added with; a() (= remove()) takes it off the map's list.
package l1;

import com.google.android.gms.maps.Shown;

import java.util.List;

public class i_2 extends Shown<j_2> {
    public i_2(j_2 options, List<Object> shownIn) {
        super(options, shownIn);
    }

    /** Remove (the name the code calls). */
    public void a() {
        remove();
    }
}
