package com.renvebex.koshergator.common.android.tools;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.ImageView;

import com.renvebex.koshergator.common.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void drawableIconShowsTheAppIcon() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        new ImageLoader(context, 1000).DisplayImage("drawable/icon", view);
        assertSame(context.getDrawable(R.drawable.icon).getConstantState(), view.getDrawable().getConstantState());
    }
}
