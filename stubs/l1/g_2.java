// Stand-in for the Google Maps CircleOptions under its short name: keeps the centre, radius and stroke set on it.
package l1;

import com.google.android.gms.maps.model.LatLng;

public class g_2 {
    public LatLng center;
    public double radius;
    public float strokeWidth = 10f;
    public int strokeColor = 0xff000000;

    /** Centre. */
    public g_2 a(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public g_2 n(double radius) {
        this.radius = radius;
        return this;
    }

    /** Stroke colour. */
    public g_2 o(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /** Stroke width. */
    public g_2 p(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
