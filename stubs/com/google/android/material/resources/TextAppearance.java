// Stand-in for the Material TextAppearance: a text size, typeface and colour applied to a TextPaint.
package com.google.android.material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextAppearance {
    public final float textSize;
    public final Typeface typeface;
    public final ColorStateList textColor;

    /** typeface null = Typeface.DEFAULT; textColor null = black. */
    public TextAppearance(float textSize, Typeface typeface, ColorStateList textColor) {
        this.textSize = textSize;
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        this.textColor = textColor;
    }

    /** The measure state, then the colour for the paint's drawableState. */
    public void updateDrawState(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        updateMeasureState(context, paint, callback);
        // Only the colour is set here; the library's version also applies the appearance's shadow
        // layer.
        paint.setColor(textColor == null ? Color.BLACK
                : textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
    }

    /** Typeface and size; the font is already at hand, so the callback hears of it at once. */
    public void updateMeasureState(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        if (callback != null) {
            callback.onFontRetrieved(typeface, true);
        }
    }
}
