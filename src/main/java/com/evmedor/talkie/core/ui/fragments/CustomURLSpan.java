/*
 * A URLSpan with a null URL that draws its text black and bold, keeping whatever alpha the paint
 * had before styling.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;

class CustomURLSpan extends URLSpan {

    private int alpha;

    @Override
    public void updateDrawState(final TextPaint ds) {
        // The alpha is read before the super call because setColor replaces alpha along with the
        // color.
        alpha = ds.getAlpha();
        super.updateDrawState(ds);
        ds.setColor(Color.argb(alpha, 0, 0, 0));
        ds.setFakeBoldText(true);
    }

    protected CustomURLSpan()
    {
        super((String) null);
    }
}
