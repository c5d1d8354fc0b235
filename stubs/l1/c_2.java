// Stand-in for the Google Maps BitmapDescriptorFactory under its short name: a(Bitmap) = fromBitmap, b(String) = fromPath.
package l1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class c_2 {
    private c_2() {
    }

    public static BitmapDescriptor a(Bitmap image) {
        return BitmapDescriptorFactory.fromBitmap(image);
    }

    /**
     * The image file at absolutePath, decoded now (null bitmap if it cannot be read). Read through a
     * plain stream: BitmapFactory.decodeFile's own close fails under Robolectric on Java 17.
     */
    public static BitmapDescriptor b(String absolutePath) {
        Bitmap image;
        try (InputStream in = new FileInputStream(absolutePath)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            image = null;
        }
        return new BitmapDescriptor(image, absolutePath);
    }
}
