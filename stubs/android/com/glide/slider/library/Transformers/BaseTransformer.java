/*
 * Stand-in for GlideSlider's BaseTransformer (not served here): a page transformer that hands each page and
 * its position to onTransform.
 */
package com.glide.slider.library.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        // Skips GlideSlider's pre- and post-transform steps; only onTransform runs.
        onTransform(view, position);
    }
}
