package com.zenrera.europaplustv.view.SegmentedControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The segmented control of the search screen: a RadioGroup whose radio buttons are the segments;
 * the checked segment is the checked button. The segments' look comes from their layout.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
