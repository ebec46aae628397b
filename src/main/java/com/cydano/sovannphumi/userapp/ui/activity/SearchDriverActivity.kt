/*
 * Shows a waiting screen with a ripple animation while a ride request is searching for a driver. A
 * one-second timer counts down from mCount, displaying each value, and at zero it disables Cancel
 * and calls requestDriverApi. A successful request starts a second timer that shows a "no driver
 * found" dialog after the session-configured delay. The activity registers itself as the global
 * notification listener, and any incoming notification also shows that dialog. Server or network
 * failures send the user back to the home screen. onDestroy cancels the timer, dismisses the
 * dialog and clears the listener.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil

import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivitySearchDriverBinding
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.listeners.OnNotificationListener
import com.cydano.sovannphumi.userapp.notification.NotificationReceivedHandler
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel
import com.cydano.sovannphumi.userapp.presentation.presenter.SearchDriverPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.SearchDriverView
import com.cydano.sovannphumi.userapp.util.MessageUtils

import java.util.Timer
import java.util.TimerTask

class SearchDriverActivity : BaseActivity(), View.OnClickListener, SearchDriverView,
        OnNotificationListener {

    lateinit var mBinding: ActivitySearchDriverBinding
    /**
     * Holds whichever timer is current: first the countdown, then the wait-for-acceptance timer
     * once the request succeeds.
     */
    var mTimer: Timer? = null
    private var mPresenter: SearchDriverPresenter? = null
    private var mEstimationModel: EstimationModel? = null
    private var mTypeVehicle: Int = 0
    /**
     * This is the starting countdown value. With 5, ticks at 1s through 5s display 5 down to 1,
     * and the sixth tick at about 6s fires the request.
     */
    var mCount = 5
    /**
     * The default of 5000 ms is replaced in onCreate by the session value.
     */
    private var mMinuteForWaitingAccept: Long = 5000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =  DataBindingUtil.setContentView(this, R.layout.activity_search_driver)
        init()
        getIntentValue()
        // Starting the countdown before reading the session delay still works, because the first
        // tick only fires after one second and the delay is only used after a successful request.
        countDownTime()
        minWaitingFromSession()
        mBinding.ripple.startRippleAnimation()
    }

    override fun onNotificationChange(typeNotification: TypeNotification, notification: NotificationModel) {
        // Notifications arrive off the UI thread. The notification type and payload are ignored,
        // so every notification shows the not-found dialog and stops the current timer.
        runOnUiThread {
            showDialogDriverNotFound()
            mTimer?.cancel()
        }
    }


    companion object {

        const val TAG = "RequestBookingActivity"

        fun start(context: Context) {
            val intent = Intent(context, SearchDriverActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mTimer?.cancel()
        alertDialog?.dismiss()
        mBinding.ripple.stopRippleAnimation()
        // The listener is a shared static slot, so it is cleared to stop a destroyed activity from
        // receiving callbacks.
        NotificationReceivedHandler.listener = null
    }

    private var alertDialog: AlertDialog? = null

    private fun countDownTime() {
        mTimer = Timer()
        mTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Timer tasks run on a background thread, so view updates are posted to the UI
                // thread.
                runOnUiThread {
                    if (mCount == 0) {
                        mBinding.buttonCancel.isEnabled = false
                        mBinding.textCountDown.visibility = View.INVISIBLE
                        requestDriverApi()
                        // Cancelling inside the task lets the current run finish but stops any
                        // further ticks.
                        mTimer?.cancel()
                    } else {
                        mBinding.textCountDown.text = mCount.toString()
                        mCount--
                    }
                }
            }
        }, 1000, 1000)
    }

    // Back navigation is ignored while searching for a driver.
    override fun onBackPressed() {
    }

    fun requestDriverApi() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.button_cancel -> finish()
        }
    }

    override fun requestDriverSuccess() {
        showMessageDriverNotFound()
    }

    override fun onServerError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel) {
            HomeScreenActivity.start(this)
        }
    }

    override fun onFailureThrowable(throwable: Throwable) {
        showErrorThrowable(throwable) {
            HomeScreenActivity.start(this)
        }
    }

    private fun init() {
        NotificationReceivedHandler.listener = this
        mPresenter = SearchDriverPresenter(this)
        mBinding.buttonCancel.setOnClickListener(this)
    }

    private fun getIntentValue() {
        mTypeVehicle = intent.getIntExtra(IntentKey.POSITION_TYPE_VEHICLE, 0)
    }

    private fun minWaitingFromSession() {
        // The session value is multiplied by 1000 and used as a timer delay in milliseconds, so 30
        // becomes 30000. The !! throws if the session has no value.
        mMinuteForWaitingAccept = mProfileSession.minuteForWaitingAccept!! * 1000
    }

    private fun showMessageDriverNotFound() {
        mTimer = Timer()
        // Only the first run matters, because the task cancels the timer as soon as it shows the
        // dialog.
        mTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    showDialogDriverNotFound()
                    mTimer?.cancel()
                }
            }
        }, mMinuteForWaitingAccept, mMinuteForWaitingAccept)
    }

    fun showDialogDriverNotFound() {
        alertDialog = MessageUtils.instance.showDialogMessage(this,
            getString(R.string.no_driver_found), getString(R.string.message_no_driver),
            getString(R.string.button_ok) , null) {
            // Pressing OK closes this screen, returning to whatever is below it in the back stack.
            finish()
        }
    }

    private fun setValueToView(estimationModel: EstimationModel) {
    }
}
