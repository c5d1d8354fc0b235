// Stand-in for the Material TextAppearanceFontCallback: told when a font fails or arrives.
package com.google.android.material.resources;

import android.graphics.Typeface;

public abstract class TextAppearanceFontCallback {
    public abstract void onFontRetrievalFailed(int reason);

    /** fontResolvedSynchronously is true when the font came within the call. */
    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);
}
