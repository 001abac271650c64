package com.mm.societyguard.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An edit text that tells its listener of the keys the keyboard sees before the IME, such as back.
 */
public class CustomEditText extends AppCompatEditText {

    private ImeChangeListener imeChangeListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (imeChangeListener != null)
            imeChangeListener.onKeyImeChange(keyCode, event);
        return false;
    }

    public void setKeyImeChangeListener(ImeChangeListener listener) {
        imeChangeListener = listener;
    }

    public interface ImeChangeListener {
        void onKeyImeChange(int keyCode, KeyEvent event);
    }
}
