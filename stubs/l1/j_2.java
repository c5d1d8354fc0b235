// Stand-in for the Google Maps GroundOverlayOptions under its short name: keeps the image, bounds, z-index and transparency.
package l1;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;

public class j_2 {
    public BitmapDescriptor image;
    public LatLngBounds bounds;
    public float zIndex;
    public float transparency;

    /** Image. */
    public j_2 m(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Position from bounds. */
    public j_2 p(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    /** Transparency, 0 (opaque) to 1. */
    public j_2 q(float transparency) {
        this.transparency = transparency;
        return this;
    }

    /** Z-index. */
    public j_2 r(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
