/*
 * Builds and shows a bottom sheet of cancel reasons from a data-bound layout and reports the
 * chosen reason through okClick. Four buttons pass a fixed English reason string to okClick and
 * then dismiss the sheet. The custom-reason button hands the same callback to a MessageUtils
 * pop-up instead, and the last button only dismisses.
 */
package com.cydano.sovannphumi.userapp.util

import android.app.Activity
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.databinding.CustomSheetDialogCancelBinding

class BottomSheetHelper {
    companion object {
        fun showBottomSheetDialogCancel(activity: Activity, okClick: (String) -> Unit) {
            val dialog = BottomSheetDialog(activity)
            dialog.setContentView(
                DataBindingUtil.inflate<CustomSheetDialogCancelBinding>(
                    activity.layoutInflater,
                    R.layout.custom_sheet_dialog_cancel,
                    null,
                    false
                ).also {
                    // okClick runs before dismiss, so the callback runs while the sheet is still
                    // on screen.
                    it.buttonFareHigh.setOnClickListener {
                        okClick("Fare is too high")
                        dialog.dismiss()
                    }
                    it.buttonDriverFar.setOnClickListener {
                        okClick("Driver is too far away")
                        dialog.dismiss()
                    }
                    it.buttonJustTryApp.setOnClickListener {
                        okClick("Just trying the app")
                        dialog.dismiss()
                    }
                    it.buttonChangeMind.setOnClickListener {
                        okClick("Changed my mind")
                        dialog.dismiss()
                    }
                    // The sheet is not dismissed here, so it stays open behind the pop-up. What
                    // the caller receives depends on how that pop-up uses okClick.
                    it.buttonCustomReason.setOnClickListener {
                        MessageUtils.instance.showPopUpCustomReason(activity, okClick)
                    }
                    // This button closes the sheet without calling okClick, so the caller gets no
                    // reason.
                    it.buttonNotCancel.setOnClickListener {
                        dialog.dismiss()
                    }
                }.root
            )
            dialog.show()
        }
    }
}
