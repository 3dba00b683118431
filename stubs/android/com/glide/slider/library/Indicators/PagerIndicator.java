/*
 * Stand-in for GlideSlider's PagerIndicator (not served here): one dot per slide, the current one in the
 * selected colour.
 */
package com.glide.slider.library.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int selectedColor = Color.WHITE, unselectedColor = Color.GRAY, count, current;

    public PagerIndicator(Context context) {
        super(context);
    }

    public void setDefaultIndicatorColor(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
        show(count, current);
    }

    public void show(int count, int current) {
        this.count = count;
        this.current = current;
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? selectedColor : unselectedColor);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            addView(view, params);
        }
    }

    @Override
    public void onPageSelected(int position) {
        show(count, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
