/*
 * Stand-in for GlideSlider's TextSliderView (not served here): a slide that shows its image; the callers
 * give it no description text.
 */
package com.glide.slider.library.SliderTypes;

import android.content.Context;

public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) {
        super(context);
    }
}
