/*
 * WebView that claims every touch gesture for itself. On interception, and on each down, move, up
 * and cancel event, it tells both itself and its parent not to intercept, so enclosing scrolling
 * containers leave the gesture to the page.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class EPWebView extends WebView {

    public EPWebView(Context context)
    {
        super(context);
    }

    public EPWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EPWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This runs before any interception decision, so the parent chain stops intercepting from
        // the first event of the gesture.
        requestDisallowInterceptTouchEvent(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The WebView handles the event first and its result is returned unchanged; the flags set
        // afterwards only affect later events of the same gesture.
        boolean result = super.onTouchEvent(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                requestDisallowInterceptTouchEvent(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                requestDisallowInterceptTouchEvent(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                requestDisallowInterceptTouchEvent(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                requestDisallowInterceptTouchEvent(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        return result;

    }

}
