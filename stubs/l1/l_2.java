// Stand-in for the Google Maps MarkerOptions under its short name: keeps the icon, position, title, anchor and draggable flag.
package l1;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class l_2 {
    public BitmapDescriptor icon;
    public LatLng position;
    public String title;
    public float anchorU = 0.5f;
    public float anchorV = 1f;
    public boolean draggable;

    /** Anchor. */
    public l_2 a(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** Draggable. */
    public l_2 e(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Icon. */
    public l_2 p(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Position. */
    public l_2 t(LatLng position) {
        this.position = position;
        return this;
    }

    /** Title. */
    public l_2 u(String title) {
        this.title = title;
        return this;
    }
}
