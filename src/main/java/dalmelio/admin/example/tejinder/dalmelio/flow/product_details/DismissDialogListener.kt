/*
 * A shared, stateless click listener that closes the clicked dialog, whichever button.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.product_details

import android.content.DialogInterface

object DismissDialogListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
