/*
 * A TextView that draws its text in the Roboto-Bold font bundled in the app's assets.
 */
package dalmelio.admin.example.tejinder.dalmelio.helper

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class MyAppBold : TextView {
    /**
     * The only constructor, matching the signature that layout inflation calls.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val font = Typeface.createFromAsset(context.assets, "font/Roboto-Bold.ttf")
        typeface = font
    }
}
