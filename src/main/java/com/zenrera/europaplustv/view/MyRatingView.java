/*
 * Rating bar whose constructors and getRating override only forward to AppCompatRatingBar, so it
 * behaves as the superclass does.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

public class MyRatingView extends AppCompatRatingBar {
    public MyRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingView(Context context) {
        super(context);
    }

    public float getRating() {
        return super.getRating();
    }
}
