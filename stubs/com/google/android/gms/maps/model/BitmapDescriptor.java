// Stand-in for the Google Maps BitmapDescriptor: holds the image (and the file it came from, if any).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    /** The image; null when a path could not be decoded. */
    public final Bitmap bitmap;
    /** The file the image was read from; null for an image given as a Bitmap. */
    public final String path;

    public BitmapDescriptor(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }
}
