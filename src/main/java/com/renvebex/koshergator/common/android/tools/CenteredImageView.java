package com.renvebex.koshergator.common.android.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows its image centred, scaled down to fit but never scaled up. */
public class CenteredImageView extends ImageView {
    public CenteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
