/*
 * Dismisses the dialog passed to its constructor on any click of the view it is registered on.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.dashboard

import android.app.Dialog
import android.view.View

class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
