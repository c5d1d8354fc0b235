// Stand-in for the Material TextAppearanceFontCallback under its short name: told when a font fails (a) or arrives (b).
package F1;

import android.graphics.Typeface;

public abstract class f_2 {
    /** The font could not be retrieved. */
    public abstract void a(int reason);

    /** The font is ready; fontResolvedSynchronously is true when it came within the call. */
    public abstract void b(Typeface typeface, boolean fontResolvedSynchronously);
}
