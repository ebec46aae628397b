/*
 * Shared helpers for fragments: onCreate builds a progress-dialog wrapper and a profile session
 * from the host activity, and later calls depend on both. Dialogs, toasts and error display go
 * through MessageUtils. A server error with status 401 removes the OneSignal tags, finishes the
 * activity, opens the login screen and clears the session. The network, permission and GPS checks
 * return booleans, and some of them show a message when the check fails. Most helpers dereference
 * activity with !!, so they must run while the fragment is attached.
 */
package com.cydano.sovannphumi.userapp.base

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.onesignal.OneSignal
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.enums.TypeAnimation
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.ui.activity.LoginScreenActivity
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import com.cydano.sovannphumi.userapp.util.MessageUtils
import com.cydano.sovannphumi.userapp.util.NetworkUtil
import com.cydano.sovannphumi.userapp.util.ProgressDialogUtlis

import java.net.HttpURLConnection

import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment() {

    /**
     * hasLocationPermissions checks all three together, so it returns true only when storage is
     * granted as well as location.
     */
    val mArrayPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Both lateinit fields are assigned in init during onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mProgressDialog: ProgressDialogUtlis
    lateinit var mProfileSession: ProfileSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init needs the host activity, which is already attached by the time onCreate runs.
        init()
    }

    fun showProgressDialog() {
        mProgressDialog.setProgressLoading(true)
    }

    fun dismissProgressHide(){
        mProgressDialog.setProgressLoading(false)
    }

    /**
     * When offline, this shows the connection-error dialog and returns false, while
     * isNetworkAvailable runs the same check without any message.
     */
    fun isNetworkAvailableMessage(): Boolean {
        if (!NetworkUtil.isConnected(activity!!)) {
            showDialogMessage(null, getString(R.string.error_connection_not_available), null)
            return false
        }
        return true
    }

    fun isNetworkAvailable(): Boolean {
        if (!NetworkUtil.isConnected(activity!!)) {
            return false
        }
        return true
    }

    private fun init() {
        mProgressDialog = ProgressDialogUtlis(activity!!, false)
        mProfileSession = ProfileSession(activity!!)
    }

    private fun opneActivityAnimation(type: TypeAnimation) {
        when (type) {
            TypeAnimation.SLIDE -> {
                activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            TypeAnimation.FADE -> {
                activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    fun showToast(message: String) {
        MessageUtils.instance.showToast(activity!!, message)
    }

    fun showDialogMessage(title: String?, message: String) {
        MessageUtils.instance.showDialogMessage(activity!!, title, message,
            getString(R.string.button_ok), null)
    }

    /**
     * okClick is called with a safe call, so passing null only closes the dialog.
     */
    fun showDialogMessage(title: String?, message: String, okClick: (() -> Unit)?) {
        MessageUtils.instance.showDialogMessage(activity!!, title, message,
            getString(R.string.button_ok), null) { okClick?.invoke() }
    }

    fun showErrorFromServer(errorModel: ErrorModel, okClick: (() -> Unit)?) {
        // A 500 replaces the server text with a generic message, while any other status, such as
        // 404, shows errorModel.message as it is.
        val message = if(errorModel.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            getString(R.string.error_something_were_wrong)
        } else {
            errorModel.message
        }
        showDialogMessage(null, message) {
            okClick?.invoke()
            // Unauthorized: sign the user out and return to the login screen
            if(errorModel.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // okClick runs before these steps, and the session is cleared only after the login
                // screen has been started.
                deleteTag()
                activity!!.finish()
                LoginScreenActivity.start(activity!!)
                mProfileSession.clear()
            }
        }
    }

    fun hasLocationPermissions(): Boolean {
        return EasyPermissions.hasPermissions(context!!, *mArrayPermissions)
    }

    fun checkLocationServices(): Boolean {
        val manager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        return when {
            // Only the GPS provider is checked, so a device with network-only location still gets
            // the toast and false.
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> true
            else -> {
                showToast(getString(R.string.turn_on_location))
                false
            }
        }

    }

    fun showErrorThrowable(throwable: Throwable) {
        // The empty lambda means pressing OK only closes the dialog.
        showDialogMessage(null, ExceptionUtils.getErrorThrowable(activity!!, throwable), okClick = {})
    }

    fun showErrorThrowable(throwable: Throwable, okClick: () -> Unit) {
        showDialogMessage(null, ExceptionUtils.getErrorThrowable(activity!!, throwable), okClick = okClick)
    }

    fun showHideView(isShowView: Boolean, mainLayout: ViewGroup, actionView: View ) {
        // Animates the visibility change inside mainLayout, while on older SDKs the view switches
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mainLayout)
        }
        actionView.visibility = if (isShowView) View.VISIBLE else View.GONE
    }

    @Synchronized fun deleteTag() {
        // Removes the "type" and "userId" tags, which showErrorFromServer does when it signs the
        // user out on a 401.
        OneSignal.deleteTags(arrayListOf("type", "userId"))
    }
}
