// Stand-in for the ViewPagerIndicator library's LinePageIndicator (com.viewpagerindicator).
// AdditionalBannersView only looks it up in its layout (inside a container it keeps hidden) and
// calls none of its members, so it is a plain view that draws nothing.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LinePageIndicator extends View {

    public LinePageIndicator(Context context) {
        super(context);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
