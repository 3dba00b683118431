/*
 * Closes whichever dialog delivered the click; a null dialog throws instead.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.wish_list

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}
