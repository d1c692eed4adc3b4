package com.zenrera.europaplustv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's font (assets fonts/HelveticaNeueLight.ttf, the one the screens set on
 * their other text). Without the font it keeps the system one.
 */
public class CustomFontTextView extends TextView {

    private static final String DEFAULT_FONT = "HelveticaNeueLight";

    public CustomFontTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    static void applyFont(TextView view) {
        if (view.isInEditMode())
            return;
        Typeface typeface = Typefaces.getTypeface(view.getContext(), DEFAULT_FONT);
        if (typeface != null)
            view.setTypeface(typeface);
    }
}
