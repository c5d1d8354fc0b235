package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text measured with one TextPaint; e marks the cache stale.
 */
public class i_2 {
    private F1.d_2 g;
    private float d;
    private float c;
    private final TextPaint a = new TextPaint(1);
    private final F1.f_2 b = new F1.f_2() {

        @Override
        public void a(int reason) {
            i_2.this.e = true;
            b_2 callback = (b_2) i_2.this.f.get();
            if (callback != null) {
                callback.a();
            }
        }

        @Override
        public void b(Typeface typeface, boolean immediate) {
            // A synchronous typeface delivery neither invalidates the cache nor notifies; only a
            // later delivery does.
            if (immediate) {
                return;
            }
            i_2.this.e = true;
            b_2 callback = (b_2) i_2.this.f.get();
            if (callback != null) {
                callback.a();
            }
        }
    };
    private boolean e = true;
    /**
     * Held weakly, so the callback can be collected; every get() is null-checked.
     */
    private WeakReference f = new WeakReference(null);

    public interface b_2 {
        void a();

        boolean onStateChange(int[] state);

        int[] getState();
    }

    private float c(String text) {
        // Ascent is negative above the baseline, so its absolute value is kept; null text gives 0.
        return (text == null) ? 0.0f : Math.abs(a.getFontMetrics().ascent);
    }

    private float d(CharSequence charSequence) {
        return (charSequence == null) ? 0.0f : a.measureText(charSequence, 0, charSequence.length());
    }

    private void h(String text) {
        c = d(text);
        d = c(text);
        e = false;
    }

    public F1.d_2 e() {
        return g;
    }

    public TextPaint f() {
        return a;
    }

    /**
     * The cache is not keyed by text: while e is false, any text returns the last width, so call
     * k(true) when the text changes.
     */
    public float g(String text) {
        if (!e) {
            return c;
        }
        h(text);
        return c;
    }

    public void i(b_2 callback) {
        f = new WeakReference(callback);
    }

    public void j(F1.d_2 textAppearance, Context context) {
        // Passing the same appearance does nothing; null clears g and still notifies.
        if (g == textAppearance) {
            return;
        }
        g = textAppearance;
        if (textAppearance != null) {
            textAppearance.o(context, a, b);
            b_2 callback = (b_2) f.get();
            if (callback != null) {
                a.drawableState = callback.getState();
            }
            textAppearance.n(context, a, b);
            e = true;
        }
        b_2 callback2 = (b_2) f.get();
        if (callback2 != null) {
            callback2.a();
            callback2.onStateChange(callback2.getState());
        }
    }

    public void k(boolean dirty) {
        e = dirty;
    }

    public void l(Context context) {
        g.n(context, a, b);
    }

    public i_2(b_2 callback) {
        i(callback);
    }
}
