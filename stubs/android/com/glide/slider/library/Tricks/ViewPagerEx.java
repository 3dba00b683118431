/*
 * Stand-in for GlideSlider's ViewPagerEx (GlideSlider is not served here): the support ViewPager, with the
 * page listener type that the slider's callers implement.
 */
package com.glide.slider.library.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class ViewPagerEx extends ViewPager {
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
