/*
 * Stand-in for GlideSlider's DescriptionAnimation (not served here). It would animate a slide's description;
 * the slides here carry none, so it has nothing to move.
 */
package com.glide.slider.library.Animations;

public class DescriptionAnimation {
}
