/*
 * Edit text with a custom font that clears its focus when Back arrives before the input method
 * handles it; the key event is still passed on to the superclass.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class EPEditText extends CustomFontEditText {

	public EPEditText(Context context) {
		super(context);
	}
	
	public EPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
    }
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
	}
}
