/*
 * Runs the launch screen: it fetches the client config, and that result decides what the app opens
 * next. If the config requires an update that is newer than the installed version, the screen
 * stops at a dialog that opens the store. Otherwise it asks for the current booking, and a
 * returned booking opens the booking screen. A server error sends the user to home or login,
 * depending on the remembered-login flag. A network failure shows a retry button that starts the
 * config request again.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ClientConfigModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.presenter.SplashScreenPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.SplashScreenView
import com.cydano.sovannphumi.userapp.util.MessageUtils

class SplashScreenActivity : BaseActivity(), SplashScreenView, View.OnClickListener {
    private lateinit var mPresenter: SplashScreenPresenter
    private lateinit var progressBar: ProgressBar
    private lateinit var btnRetry: AppCompatImageView
    private var alertDialog: AlertDialog? = null

    companion object {
        var TAG = "SplashScreenActivity"
        fun start(context: Context) {
            val intent = Intent(context, SplashScreenActivity::class.java)
            // NEW_TASK lets callers without an activity context start the screen; CLEAR_TOP
            // removes any activities above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentStatusBar()
        setContentView(R.layout.activity_splash_screen)
        init()
        // The presenter is built after init(), so the views its callbacks touch already exist.
        mPresenter = SplashScreenPresenter(this)
        mPresenter.clientConfigApp()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_retry -> {
                // The button is hidden again so it cannot start a second request while one is
                // running.
                btnRetry.visibility = View.GONE
                mPresenter.clientConfigApp()
            }
        }
    }

    override fun getClientConfigAppSuccess(responseValue: ClientConfigModel) {
        mProfileSession.setClientConfigApp(responseValue)
        // A forced update newer than this app stops the splash here; the dialog's button opens
        // the store.
        if (mProfileSession.enableUpdateApp && checkVersionApp(mProfileSession.forceVersion.orEmpty())) {
            alertDialog = MessageUtils.instance.showDialogMessage(this, null, getString(R.string.message_update_app),
                getString(R.string.button_update), null) {
                linkDirectPlayStore()
            }
            return
        }
        // No update is needed, so the flow moves on to the booking lookup with the stored access
        // token.
        mPresenter.getCurrentBookingRequestApi(mProfileSession.accessToken)
    }

    override fun getCurrentBookingSuccess(bookingModel: BaseBookingModel) {
        // Booking status codes: 2 accepted, 5 arriving, 6 started, anything else completed
        val typeNotification  = when(bookingModel.status){
            TypeNotification.ACCEPTED.value -> TypeNotification.ACCEPTED
            TypeNotification.ARRIVING.value -> TypeNotification.ARRIVING
            TypeNotification.STARTED.value -> TypeNotification.STARTED
            else -> TypeNotification.COMPLETED
        }
        // Finishing right after the start call takes the splash off the back stack.
        runOnUiThread {
            RequestBookingActivity.start(this, bookingModel, typeNotification)
        }
        finish()
    }

    private fun init() {
        btnRetry = findViewById(R.id.button_retry)
        progressBar = findViewById(R.id.progress_bar)
        btnRetry.setOnClickListener(this)
    }

    /**
     * Left empty so that back cannot leave the splash while the startup checks run.
     */
    override fun onBackPressed() {

    }

    /**
     * Removes the dots from both versions and compares the rest as integers. For example, the
     * required "2.1.0" becomes 210 and the installed "2.0.5" becomes 205, so 210 > 205 returns
     * true and the update dialog is shown. Any segment that is not digits makes toInt throw
     * NumberFormatException.
     */
    private fun checkVersionApp(versionAvailable: String): Boolean {
        var availableVersion = ""
        versionAvailable.split("\\.".toRegex()).toTypedArray().forEach { value -> availableVersion += value }
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        var versionApp = ""
        pInfo.versionName.split("\\.".toRegex()).toTypedArray().forEach { value -> versionApp += value }
        return availableVersion.toInt() > versionApp.toInt()
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hindLoading() {
        progressBar.visibility = View.GONE
    }

    override fun onServerErrors(errorModel: ErrorModel) {
        // This branch falls back to the home screen when a remembered login exists; otherwise it
        // falls back to the login screen. Either way the splash is finished.
        if (mProfileSession.rememberLogined) {
            HomeScreenActivity.start(this)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else LoginScreenActivity.start(this)
        finish()
    }

    override fun onFailureThrowable(throwable: Throwable) {
        // Only a thrown failure shows retry; server errors navigate away instead.
        btnRetry.visibility = View.VISIBLE
        showErrorThrowable(throwable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the update dialog here keeps it from outliving the activity's window.
        if (alertDialog != null) {
            alertDialog!!.dismiss()
        }
    }

    private fun linkDirectPlayStore() {
        val packagename = packageName
        // The market URI opens the store app. If no app handles it, ActivityNotFoundException
        // falls through to the web page for the same package.
        try {
            val uri = Uri.parse("market://details?id=$packagename")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val urlPlay = "https://play.google.com/store/apps/details?id=$packagename"
            val uri = Uri.parse(urlPlay)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }
}
