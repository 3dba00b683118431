package dalmelio.admin.example.tejinder.dalmelio.flow.dashboard

import android.view.View

import com.glide.slider.library.Transformers.BaseTransformer

/**
 * Page transformer whose onTransform leaves every page view unchanged.
 */
class DashboardPageTransformer : BaseTransformer() {

    override fun onTransform(view: View, position: Float) {
        // Pages are shown without any transformation.
    }
}
