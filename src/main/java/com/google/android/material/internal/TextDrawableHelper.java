/*
 * Measures text for a drawable that draws with one TextPaint, and tells a weakly held delegate
 * when that measurement may have changed. setTextAppearance writes an appearance's measure and
 * draw state into the paint and marks the cached size stale. Fonts that arrive later through the
 * font callback also mark it stale. getTextWidth measures again only while the cache is stale, so
 * a delegate that hears onTextSizeChange must ask again to get the new width.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text measured with one TextPaint; textSizeDirty marks the cache
 * stale.
 */
public class TextDrawableHelper {
    private TextAppearance textAppearance;
    private float textHeight;
    private float textWidth;
    /**
     * Handed out by getTextPaint and filled with font, size and colours by the appearance; a
     * change made to it outside this class is not seen by the width cache until it is marked
     * dirty.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {

        // A failed load is handled like a late success: the cache is marked stale and the delegate
        // is asked to measure again.
        @Override
        public void onFontRetrievalFailed(int reason) {
            textSizeDirty = true;
            TextDrawableDelegate callback = delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean immediate) {
            // A synchronous typeface delivery neither invalidates the cache nor notifies; only a
            // later delivery does.
            if (immediate) {
                return;
            }
            textSizeDirty = true;
            TextDrawableDelegate callback = delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
            }
        }
    };
    /**
     * Starts true, so the first getTextWidth call measures instead of returning the initial 0.
     */
    private boolean textSizeDirty = true;
    /**
     * Held weakly, so the callback can be collected; every get() is null-checked.
     */
    private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

    public interface TextDrawableDelegate {
        void onTextSizeChange();

        boolean onStateChange(int[] state);

        int[] getState();
    }

    private float calculateTextHeight(String text) {
        // Ascent is negative above the baseline, so its absolute value is kept; null text gives 0.
        return (text == null) ? 0.0f : Math.abs(textPaint.getFontMetrics().ascent);
    }

    private float calculateTextWidth(CharSequence charSequence) {
        return (charSequence == null) ? 0.0f : textPaint.measureText(charSequence, 0, charSequence.length());
    }

    /**
     * Width and ascent are refreshed together from the same paint state, and only here is the flag
     * cleared.
     */
    private void refreshTextDimens(String text) {
        textWidth = calculateTextWidth(text);
        textHeight = calculateTextHeight(text);
        textSizeDirty = false;
    }

    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The cache is not keyed by text: while textSizeDirty is false, any text returns the last
     * width, so call setTextSizeDirty(true) when the text changes.
     */
    public float getTextWidth(String text) {
        if (!textSizeDirty) {
            return textWidth;
        }
        refreshTextDimens(text);
        return textWidth;
    }

    public void setDelegate(TextDrawableDelegate callback) {
        delegate = new WeakReference<>(callback);
    }

    /**
     * Order matters: the measure state is applied first, then the delegate's drawable state is
     * copied into textPaint.drawableState before updateDrawState, so state-dependent colours
     * resolve against the current state. The delegate is notified only after the paint is updated.
     */
    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Passing the same appearance does nothing; null clears it and still notifies.
        if (this.textAppearance == textAppearance) {
            return;
        }
        this.textAppearance = textAppearance;
        if (textAppearance != null) {
            textAppearance.updateMeasureState(context, textPaint, fontCallback);
            TextDrawableDelegate callback = delegate.get();
            if (callback != null) {
                textPaint.drawableState = callback.getState();
            }
            textAppearance.updateDrawState(context, textPaint, fontCallback);
            textSizeDirty = true;
        }
        TextDrawableDelegate callback = delegate.get();
        if (callback != null) {
            callback.onTextSizeChange();
            callback.onStateChange(callback.getState());
        }
    }

    public void setTextSizeDirty(boolean dirty) {
        textSizeDirty = dirty;
    }

    /**
     * Applies the appearance's draw state again using whatever drawableState the paint already
     * holds; unlike setTextAppearance, it does not copy the delegate's state.
     */
    public void updateTextPaintDrawState(Context context) {
        textAppearance.updateDrawState(context, textPaint, fontCallback);
    }

    /**
     * The delegate goes through setDelegate, so it is held weakly from construction on.
     */
    public TextDrawableHelper(TextDrawableDelegate callback) {
        setDelegate(callback);
    }
}
