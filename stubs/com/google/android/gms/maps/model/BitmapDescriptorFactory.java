// Stand-in for the Google Maps BitmapDescriptorFactory: wraps a copy of the Bitmap (callers recycle theirs after adding).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image == null ? null : image.copy(image.getConfig(), false), null);
    }
}
