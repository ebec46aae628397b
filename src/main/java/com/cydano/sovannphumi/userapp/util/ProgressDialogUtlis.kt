/*
 * A loading dialog that, each time it is shown, applies the given cancelability, a transparent
 * window background and a custom loading layout. setProgressLoading shows or dismisses it from one
 * boolean.
 */
package com.cydano.sovannphumi.userapp.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.cydano.sovannphumi.userapp.R

class ProgressDialogUtlis(private val mContext: Activity, private val isCancelable: Boolean) : AlertDialog(mContext) {
    override fun show() {
        super.show()
        setCancelable(isCancelable)
        window?.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.transparent_100))
        // Set after super.show(), so it replaces the layout AlertDialog installs when first shown.
        setContentView(R.layout.customize_view_loading)
    }

    fun setProgressLoading(loading: Boolean) {
        when {
            // When the dialog is already showing, only a false value dismisses it.
            isShowing -> if (!loading) dismiss()
            loading -> show()
            else -> dismiss()
        }
    }
}
