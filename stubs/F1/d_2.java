// Stand-in for the Material TextAppearance under its short name: a text size, typeface and colour applied to a TextPaint.
package F1;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

public class d_2 {
    public final float textSize;
    public final Typeface typeface;
    public final ColorStateList textColor;

    /** typeface null = Typeface.DEFAULT; textColor null = black. */
    public d_2(float textSize, Typeface typeface, ColorStateList textColor) {
        this.textSize = textSize;
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        this.textColor = textColor;
    }

    /** Update draw state: the measure state, then the colour for the paint's drawableState. */
    public void n(Context context, TextPaint paint, f_2 callback) {
        o(context, paint, callback);
        paint.setColor(textColor == null ? Color.BLACK
                : textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
    }

    /** Update measure state: typeface and size; the font is already at hand, so the callback hears of it at once. */
    public void o(Context context, TextPaint paint, f_2 callback) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        if (callback != null) {
            callback.b(typeface, true);
        }
    }
}
