package dalmelio.admin.example.tejinder.dalmelio.flow.dashboard

import android.view.View

import pager.transform.BasePageTransformer

/**
 * Page transformer whose onTransform leaves every page view unchanged.
 */
class DashboardPageTransformer : BasePageTransformer() {

    override fun onTransform(view: View, position: Float) {
        // Pages are shown without any transformation.
    }
}
