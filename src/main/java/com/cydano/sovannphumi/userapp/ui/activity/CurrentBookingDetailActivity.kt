/*
 * Shows a current booking opened from a notification and lets the user close it or ask to cancel
 * it. start() puts the NotificationModel and the TypeNotification into the intent. onCreate then
 * sets up the binding, creates the presenter and wires the buttons, and only after that reads the
 * extras. The cancel button is enabled only for ACCEPTED or ARRIVING bookings and opens a yes/no
 * confirmation dialog. The presenter reports back through the CurrentBookingView callbacks, which
 * toggle the progress dialog, go home on success or show the server error.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityCurrentBookingDetailBinding
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.presentation.model.BookingDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel
import com.cydano.sovannphumi.userapp.presentation.presenter.CurrentBookingPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.CurrentBookingView
import com.cydano.sovannphumi.userapp.util.MessageUtils

class CurrentBookingDetailActivity : BaseActivity(), View.OnClickListener, CurrentBookingView {

    private lateinit var mBinding: ActivityCurrentBookingDetailBinding
    private lateinit var mPresenter: CurrentBookingPresenter
    private var mObjNotification: NotificationModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_current_booking_detail)
        init()
        getValueFromIntent()
    }

    private fun init() {
        mPresenter = CurrentBookingPresenter(this)
        mBinding.actionImageClose.setOnClickListener(this)
        mBinding.actionTextCancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Setup on click listener
        when (v!!.id) {
            R.id.action_image_close -> {
                finish()
            }
            R.id.action_text_cancel -> {
                MessageUtils.instance.showDialogMessage(this, getString(R.string.title_cancel_booking),
                    getString(R.string.message_cancel_booking),
                    getString(R.string.button_yes),
                    getString(R.string.button_no)) {
                }
            }
        }
    }

    /**
     * Applies the fade transition on every exit, including close and a successful cancel.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    override fun requestCancelBookingSuccess(bookingDetailResponse: BookingDetailModel) {
        // This screen closes first, then the home screen is opened using this activity as context.
        finish()
        HomeScreenActivity.start(this)
    }

    override fun requestCancelBookingError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    private fun getValueFromIntent() {
        // With no extras, mObjNotification stays null and the cancel button keeps its state from
        // the layout.
        if (intent.extras == null) return
        // Any intent that has extras must also carry the notification, because the non-null cast
        // throws if it is missing.
        mObjNotification = intent.getSerializableExtra(IntentKey.OBJ_NOTIFICATION) as NotificationModel
        val typeNotification = intent.getSerializableExtra(IntentKey.TYPE_NOTIFICATION)
        // For example, ARRIVING enables cancel, while any other type or a missing type disables
        // it.
        mBinding.actionTextCancel.isEnabled = typeNotification == TypeNotification.ACCEPTED ||
                typeNotification == TypeNotification.ARRIVING
    }

    companion object {
        /**
         * Inside the companion, this refers to the companion object itself, so getActivity returns
         * the Companion and not an activity instance.
         */
        private val activity = this

        fun getActivity(): Companion {
            return activity
        }

        fun start(context: Context, mObjNotification: NotificationModel, mTypeNotification: TypeNotification){
            val intent = Intent(context, CurrentBookingDetailActivity::class.java)
            intent.putExtra(IntentKey.OBJ_NOTIFICATION, mObjNotification)
            intent.putExtra(IntentKey.TYPE_NOTIFICATION, mTypeNotification)
            context.startActivity(intent)
        }
    }
}
