/*
 * A foreground color span whose drawn alpha is set apart from its color. updateDrawState paints
 * the span's RGB with the stored alpha, which starts at 0, so the text is transparent until
 * setAlpha is called.
 */
package com.ixravel.rocketvpn.customviews;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float alpha;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(getAlphaColor());
    }

    private int getAlphaColor() {
        int foregroundColor = getForegroundColor();
        // Alpha 0 to 1 maps to 0 to 255, so 0.5 gives 127; the alpha of the original color is
        // discarded.
        return Color.argb((int) (alpha * 255), Color.red(foregroundColor), Color.green(foregroundColor), Color.blue(foregroundColor));
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

}
