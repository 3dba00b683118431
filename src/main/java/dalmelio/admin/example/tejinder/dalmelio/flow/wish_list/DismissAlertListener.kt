/*
 * Closes the alert stored in DialogHolder, not the dialog that delivered the click.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.wish_list

import android.content.DialogInterface

import app.util.DialogHolder

object DismissAlertListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        DialogHolder.alertDialog.dismiss()
    }

}
