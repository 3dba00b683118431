/*
 * Stand-in for GlideSlider's BaseSliderView (not served here): one slide, an image (a URL or a drawable)
 * loaded with Glide under the given request options, a bundle the caller fills, and a click listener.
 */
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public abstract class BaseSliderView {
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private Object image;
    private RequestOptions options = new RequestOptions();
    private OnSliderClickListener listener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        image = url;
        return this;
    }

    public BaseSliderView image(int res) {
        image = res;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions options) {
        this.options = options;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public View getView() {
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(image).apply(options).into(view);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onSliderClick(this);
        });
        return view;
    }
}
