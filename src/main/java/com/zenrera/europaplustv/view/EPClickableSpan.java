package com.zenrera.europaplustv.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span that EPLinkMovementMethod marks as pressed while a finger is on it; a pressed link
 * is drawn on a highlight.
 */
public abstract class EPClickableSpan extends ClickableSpan {

    private static final int PRESSED_BACKGROUND_COLOR = 0x33000000;

    private boolean mIsPressed;

    public void setPressed(boolean isPressed) {
        mIsPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.bgColor = mIsPressed ? PRESSED_BACKGROUND_COLOR : 0;
    }
}
