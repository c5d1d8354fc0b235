// Stand-in for the Google Maps BitmapDescriptorFactory: wraps a copy of the Bitmap (callers recycle theirs after adding),
// or the image decoded from a file.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // This works at any time; the library's factory throws until the maps have been
        // initialized.
        return new BitmapDescriptor(image == null ? null : image.copy(image.getConfig(), false), null);
    }

    /**
     * The image file at absolutePath, decoded now (null bitmap if it cannot be read). Read through a
     * plain stream: BitmapFactory.decodeFile's own close fails under Robolectric on Java 17.
     */
    public static BitmapDescriptor fromPath(String absolutePath) {
        Bitmap image;
        try (InputStream in = new FileInputStream(absolutePath)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            image = null;
        }
        return new BitmapDescriptor(image, absolutePath);
    }
}
