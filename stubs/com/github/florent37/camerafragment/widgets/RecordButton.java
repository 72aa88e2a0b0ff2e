// Stand-in for the camera fragment's shutter button: a white disc in its photo state.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RecordButton extends ImageButton {
    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayPhotoState() {
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(Color.WHITE);
        setImageDrawable(disc);
    }
}
