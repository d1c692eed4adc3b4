/*
 * Image view that hands drag moves to a listener instead of handling them itself, so that a
 * sliding parent can drive the drag. Within one gesture, the first move is rewritten as
 * ACTION_DOWN, so the listener sees a start. mMoveDetected marks that a move has been seen and is
 * reset on UP or CANCEL.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class EPImageView extends ImageView {
    
    /**
     * False until the first move of a gesture, which makes only that move turn into a DOWN.
     */
    private boolean mMoveDetected = false;
    
    public EPImageView(Context context) {
        super(context);
    }

    public EPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves return true without calling super, so the image view's own handling never sees
        // them.
        boolean result = true;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        }
        
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Lets the parent intercept touches again, in case a child asked it not to earlier.
            getParent().requestDisallowInterceptTouchEvent(false);
            
            if (!mMoveDetected) {
                // фиксируем первое движение, чтоб сымитировать событие ACTION_DOWN.
                
                event.setAction(MotionEvent.ACTION_DOWN);
            }
            mMoveDetected = true;
            if (mListener != null) {
                mListener.shouldInterceptTouchEventWithParent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Reset here so the first move of the next gesture is converted again.
            mMoveDetected = false;
            result = super.onTouchEvent(event);
        } else {
            result = super.onTouchEvent(event);
        }
        
        return result;
    }
    
    public void setListener(EPImageViewListener listener) {
        mListener = listener;
    }
    
    private EPImageViewListener mListener;
    
    /**
     * Делегат для реализации метода события.
     */
    public interface EPImageViewListener {

        /**
         * делегат будет в курсе касаний к вьюхе. Таким образом, для перетаскивания можно реализовать логику
         * для sliding view внутри.
         */
        public void shouldInterceptTouchEventWithParent(MotionEvent event);
    }
}
