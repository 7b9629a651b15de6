/*
 * Shows a platform progress dialog with no title and the given message, and returns it so the
 * caller can dismiss it when the work ends.
 */
package com.jallalor.arch.ui.widget

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

/**
 * 加载提示框
 */
object LoadingDialog {

    fun show(context: Context, message: CharSequence?, indeterminate: Boolean, cancelable: Boolean,
             cancelListener: DialogInterface.OnCancelListener?): Dialog =
            ProgressDialog.show(context, null, message, indeterminate, cancelable, cancelListener)
}
