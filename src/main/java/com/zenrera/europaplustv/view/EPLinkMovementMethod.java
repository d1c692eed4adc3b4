/*
 * Link movement method that tracks one pressed EPClickableSpan per gesture. DOWN finds the span
 * under the finger, marks it pressed and selects its text. MOVE to another place drops the press
 * and the selection. Any other action clears the press, and the superclass sees it only if a span
 * was still pressed, so a click needs the finger to stay on the same span.
 */
package com.zenrera.europaplustv.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrera.common.tools.Log;

public class EPLinkMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed in the current gesture; null if the gesture started off a link or moved
     * away.
     */
    private EPClickableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(textView, spannable, event);
            if (mPressedSpan != null) {
                try {
                    mPressedSpan.setPressed(true);
                    // Selecting the span's range highlights the link while it is pressed.
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                } catch (IndexOutOfBoundsException e) {
                    Log.e("EPLinkMovementMethod", "Prevent crash on setSelection(indexOfBounds).", e);
                } catch (Exception e) {
                    Log.e("EPLinkMovementMethod", "Prevent crash on setSelection.", e);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            EPClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);
            // Moving onto a different span does not press it; the gesture just loses its link.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                try {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("EPLinkMovementMethod", "Prevent crash on removeSelection(indexOfBounds).", e);
                } catch (Exception e) {
                    Log.e("EPLinkMovementMethod", "Prevent crash on removeSelection.", e);
                }
            }
        } else {
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(false);
                // Only a still-pressed span reaches LinkMovementMethod, which handles the up event
                // and so the link click.
                super.onTouchEvent(textView, spannable, event);
            }
            mPressedSpan = null;
            try {
                Selection.removeSelection(spannable);
            } catch (IndexOutOfBoundsException e) {
                Log.e("EPLinkMovementMethod", "Prevent crash on removeSelection(indexOfBounds).", e);
            } catch (Exception e) {
                Log.e("EPLinkMovementMethod", "Prevent crash on removeSelection.", e);
            }
        }

        // Always consumes the event, so the TextView gets nothing else from this gesture.
        return true;
    }

    private EPClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

        // Turns view coordinates into layout coordinates: padding is subtracted and scroll added,
        // for example x=50 with left padding 16 and scrollX 0 gives 34.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        // The line and offset are the nearest ones to the point, so a touch past a line's end maps
        // to that line's last offset.
        int off = layout.getOffsetForHorizontal(line, x);

        EPClickableSpan[] link = spannable.getSpans(off, off, EPClickableSpan.class);
        EPClickableSpan touchedSpan = null;
        if (link.length > 0) {
            // If spans overlap at the offset, only the first one returned is used.
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
