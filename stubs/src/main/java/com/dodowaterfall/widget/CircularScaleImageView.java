// Stand-in for the dodowaterfall CircularScaleImageView: a plain ScaleImageView (no circular crop).
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CircularScaleImageView extends ScaleImageView {

    public CircularScaleImageView(Context context) {
        super(context);
    }

    public CircularScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
