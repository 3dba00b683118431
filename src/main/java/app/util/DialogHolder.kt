/*
 * Keeps one shared progress dialog so any screen can build, show and later reach it. Each
 * showProgressDialog call replaces the stored dialog, and every alias and getter below routes to
 * that single field, so a dialog must be built before any getter is read.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import com.production.qtsouq.R

//  This class stores the progress dialog and alert dialog objects

class DialogHolder  {

    companion object {

        /**
         * Renames the property's JVM getter so it does not clash with getProgressDialog below;
         * reading it before the first build throws, because the field is lateinit.
         */
        @get:JvmName("progressDialogField")
        lateinit var progressDialog: Dialog
        val progessDailog get() = progressDialog
        lateinit var alertDialog: AlertDialog


        fun showProgressDialog(context: Context, isStart: Boolean) {
            // The context must be an Activity or the cast throws; for a finishing Activity nothing
            // is built and any earlier dialog stays stored.
            if (!((context as Activity).isFinishing)) {

                // A dialog still showing from an earlier call is dismissed before it is replaced.
                if (::progressDialog.isInitialized && progressDialog.isShowing) {
                    progressDialog.dismiss()
                }

                progressDialog = Dialog(context)
                progressDialog.setContentView(R.layout.dialog_progressbar)
                progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                progressDialog.setCanceledOnTouchOutside(false)

                // With false, the dialog is stored but not shown, so a caller can show it later
                // through a getter.
                if (isStart) {
                    progressDialog.show()
                }
            }
        }

        fun showProgress(context: Context, isStart: Boolean) = showProgressDialog(context, isStart)

        fun show(context: Context, isStart: Boolean) = showProgressDialog(context, isStart)

        fun showLoader(context: Context, isStart: Boolean) = showProgressDialog(context, isStart)

        fun showDialog(context: Context, isStart: Boolean) = showProgressDialog(context, isStart)

        fun getProgressDialog() = progressDialog

        fun getLoader() = progressDialog

        fun getDialog() = progressDialog
    }
}
