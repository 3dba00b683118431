/*
 * Dismisses the dialog given at construction whenever the view it listens to is clicked.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.dashboard

import android.app.Dialog
import android.view.View

class CloseDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
