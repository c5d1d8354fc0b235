// Stand-in for the Google Maps CameraUpdateFactory under its short name: b(bounds, padding) = newLatLngBounds.
package j1;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {
    private b_2() {
    }

    /** The padding is not kept: nothing is drawn. */
    public static CameraUpdate b(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, null, null);
    }
}
