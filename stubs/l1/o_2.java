// Stand-in for the Google Maps PolylineOptions under its short name: keeps the points, width, z-index and colour.
package l1;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class o_2 {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10f;
    public float zIndex;
    public int color = 0xff000000;

    /** Adds a point. */
    public o_2 a(LatLng point) {
        points.add(point);
        return this;
    }

    /** Colour. */
    public o_2 e(int color) {
        this.color = color;
        return this;
    }

    /** Width. */
    public o_2 q(float width) {
        this.width = width;
        return this;
    }

    /** Z-index. */
    public o_2 r(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
