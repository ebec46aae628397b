/*
 * Shows a yes/no alert dialog whose positive button runs onConfirm and then dismisses. The
 * negative button has a null listener, so it only closes the dialog.
 */
package com.cydano.sovannphumi.userapp.util

import android.app.AlertDialog
import android.content.Context
import com.cydano.sovannphumi.userapp.R
import kotlin.jvm.JvmStatic

object DialogUtils {

    @JvmStatic
    fun showConfirmationDialog(
        context: Context,
        title: String,
        message: String,
        onConfirm: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.button_yes)) { dialog, _ ->
                onConfirm()
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.button_no), null)
            .show()
    }
}
