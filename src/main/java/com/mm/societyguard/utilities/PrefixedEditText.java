/*
 * An EditText that draws fixed prefix text to the left of what the user types, and reports keys
 * before the input method handles them. setPrefix installs a PrefixDrawable as the left compound
 * drawable, so the view reserves its width and typed text starts after it. The drawable paints
 * with the view's own Paint, in the color prefixTextColors gives for the current drawable state;
 * that color defaults to the field's text colors.
 */
package com.mm.societyguard.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class PrefixedEditText extends AppCompatEditText
{
    private ColorStateList prefixTextColors;
    public PrefixedEditText(Context context) {
        this(context, null);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.prefixTextColors = getTextColors();
    }

    private KeyImeChangeListener keyImeListener;

    /**
     * Returning false leaves the event to normal handling, so the listener can observe keys, such
     * as back while the keyboard is open, but cannot consume them.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null)
            keyImeListener.onKeyIme(keyCode, event);
        return false;
    }

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeListener = listener;
    }

    public interface KeyImeChangeListener {
        void onKeyIme(int keyCode, KeyEvent event);
    }


    /**
     * Call this after the text size and typeface are set, because the prefix width is measured
     * once, when the drawable is created.
     */
    public void setPrefix(String prefix)
    {
        setCompoundDrawables(new PrefixDrawable(prefix), null, null, null);
    }
    public void setPrefixTextColor(int color)
    {
        this.prefixTextColors = ColorStateList.valueOf(color);
    }

    public void setPrefixTextColor(ColorStateList colors)
    {
        this.prefixTextColors = colors;
    }
    private class PrefixDrawable extends Drawable
    {
        private String prefix = "";
        public PrefixDrawable(String prefixText)
        {
            this.prefix = prefixText;
            // The width is the measured prefix plus 2 pixels, and the height is the text size. For
            // example, a prefix measuring 40.6 px is truncated to 40 and becomes 42 px wide.
            setBounds(0, 0, (int)PrefixedEditText.this.getPaint().measureText(this.prefix) + 2, (int)PrefixedEditText.this.getTextSize());
        }

        public void draw(Canvas canvas)
        {
            Paint paint = PrefixedEditText.this.getPaint();
            paint.setColor(PrefixedEditText.this.prefixTextColors.getColorForState(PrefixedEditText.this.getDrawableState(), 0));
            canvas.drawText(this.prefix, 0.0F, PrefixedEditText.this.getLineBounds(0, null) + canvas.getClipBounds().top, paint);
        }

        public int getOpacity()
        {
            return 1;
        }

        public void setAlpha(int alpha)
        {
        }

        public void setColorFilter(ColorFilter colorFilter)
        {
        }
    }
}
