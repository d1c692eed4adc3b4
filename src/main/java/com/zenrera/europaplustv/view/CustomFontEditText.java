package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app's font, as CustomFontTextView.
 */
public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context) {
        super(context);
        CustomFontTextView.applyFont(this);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontTextView.applyFont(this);
    }
}
