/*
 * A base for the app's screens that applies the saved locale to the context, then creates a
 * progress dialog helper and a profile session in onCreate for subclasses to use. Failures from
 * throwables or server responses become one OK dialog; on a 401 it also removes the push tags,
 * clears the session, opens the login screen and finishes. The rest are helpers for toolbars,
 * network, permission and GPS checks, status-bar styling, push tags and a persistent alert banner.
 */
package com.cydano.sovannphumi.userapp.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.onesignal.OneSignal
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.application.SovannphumiTaxiApplication
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.ui.activity.LoginScreenActivity
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import com.cydano.sovannphumi.userapp.util.MessageUtils
import com.cydano.sovannphumi.userapp.util.NetworkUtil
import com.cydano.sovannphumi.userapp.util.ProgressDialogUtlis
import com.cydano.sovannphumi.userapp.util.Utility
import java.net.HttpURLConnection
import com.tapadoo.alerter.Alerter
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        val mBound = LatLngBounds(LatLng(0.0, 0.0), LatLng(0.0, 0.0))
        const val TAG = "BaseActivity"
        /**
         * Request codes for the location permission and GPS requests, kept distinct so result
         * callbacks can tell the two apart.
         */
        const val RC_LOCATION_CONTACTS_PERM = 124
        const val REQUEST_GPS = 125
    }

    /**
     * Both are lateinit and set by init() from onCreate, so reading them before onCreate runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mProgressDialog: ProgressDialogUtlis
    lateinit var mProfileSession: ProfileSession
    private var registerAleardy: Boolean = false
    val alerter = Alerter.Companion
    /**
     * Permission
     * */
    val mArrayPermissions: Array<String> =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun checkError() {}
    override fun attachBaseContext(base: Context) {
        // The base context is wrapped before any resources load, so every getString in this class
        // resolves against the locale the locale manager returns.
        super.attachBaseContext(SovannphumiTaxiApplication.localeManager.setLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs right after super.onCreate, so a subclass can use mProgressDialog and
        // mProfileSession once its own super.onCreate call returns.
        init()
        Utility.resetActivityTitle(this)
    }

    open fun onFailure(throwable: Throwable) {
        showErrorThrowable(throwable)
    }

    /**
     * The title goes straight into the toolbar, and tapping the navigation icon finishes the
     * activity instead of using the default up navigation.
     */
    fun setUpToolBar(toolbar: Toolbar, title: String) {
        toolbar.title = title
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

    }

    /**
     * Variant for layouts with a custom title view: the toolbar's own title is blanked so the text
     * does not appear twice, and the TextView is made visible.
     */
    fun setUpToolBar(toolbar: Toolbar, textTitle: TextView, title: String) {
        toolbar.title = ""
        textTitle.text = title
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        textTitle.visibility = View.VISIBLE
    }

    /**
     * Meant as a guard before network calls: when offline it shows the connection dialog and
     * returns false, so the caller can stop.
     */
    fun isNetworkAvailableMessage(): Boolean {
        if (!NetworkUtil.isConnected(this)) {
            showDialogMessage(null, getString(R.string.error_connection_not_available), null)
            return false
        }
        return true
    }

    private fun init() {
        mProgressDialog = ProgressDialogUtlis(this, false)
        mProfileSession = ProfileSession(this)
    }

    fun showToast(message: String) {
        MessageUtils.instance.showToast(this, message)
    }

    fun showDialogMessage(
            title: String?,
            message: String,
            okClick: (() -> Unit)?
    ) {
        MessageUtils.instance.showDialogMessage(this,
                title,
                message,
                getString(R.string.button_ok),
                null
        ) {
            okClick?.invoke()
        }
    }

    fun showErrorFromServer(errorModel: ErrorModel, okClick: (() -> Unit)?) {
        var message = ""
        // A 500 gets a generic message so internal server text is not shown; any other status, 401
        // included, shows the server's own message.
        if (errorModel.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            message = getString(R.string.error_something_were_wrong)
        } else {
            message = errorModel.message
        }
        showDialogMessage(
                null,
                message
        ) {
            // The caller's callback runs first. A 401 then logs the user out: push tags are
            // removed, login is opened, the session is cleared and this screen finishes.
            okClick?.invoke()
            when (errorModel.statusCode) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    deleteTag()
                    LoginScreenActivity.start(this)
                    mProfileSession.clear()
                    finish()
                }
            }

        }
    }

    /**
     * An empty lambda is passed so dismissing the dialog does nothing extra.
     */
    fun showErrorThrowable(throwable: Throwable) =
            showDialogMessage(null, ExceptionUtils.getErrorThrowable(this, throwable), {})

    fun showErrorThrowable(throwable: Throwable, okClick: () -> Unit) =
            showDialogMessage(
                    null,
                    ExceptionUtils.getErrorThrowable(this, throwable),
                    okClick
            )

    /**
     * Determine if the app holds all permissions listed in mArrayPermissions.
     */
    fun hasLocationPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, *mArrayPermissions)
    }

    fun checkLocationServices(): Boolean {
        // Only the GPS provider is checked, so a device with just network location turned on still
        // gets the toast and false.
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showToast(getString(R.string.turn_on_location))
            return false
        }
        return true
    }

    fun showHideView(isShowView: Boolean, mainLayout: ViewGroup, actionView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starting a delayed transition on the parent animates the visibility change below; on
            // older SDKs the change happens at once.
            TransitionManager.beginDelayedTransition(mainLayout)
        }
        actionView.visibility = if (isShowView) View.VISIBLE else View.GONE
    }


    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win: Window = window
        val winParams: WindowManager.LayoutParams = win.attributes
        if (on) {
            // OR sets only the given bits, and AND with the inverse clears only them. For example,
            // flags 0b0101 with bits 0b0100 switched off gives 0b0001. Writing the attributes back
            // applies the change.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    fun transparentStatusBar() {
        // Applied in layers by API level: KitKat gets the translucent flag, 19 and up draw the
        // layout behind the bar, 21 and up clear the translucent flag and make the bar
        // transparent, and 23 and up add dark status icons.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        //make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces the visibility set above rather than adding to it, so both layout
            // flags are repeated here.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.parseColor("#00ffffff")
        }
    }

    fun transparentLightStatusBar() {
        // The light-status-bar flag only takes effect from API 23, so on 21 and 22 the bar is
        // painted opaque grey to keep white icons readable. From 23 on it is fully transparent.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ffbdbdbd")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.parseColor("#00ffffff")
        }
    }

    fun getStatusBarHeight(): Int {
        var height = 0
        // Looks up the platform's own dimension by name. If it is not found, the id is 0 and the
        // method returns 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height
    }

    fun sendTag(userId: String) {

        // Turns the push subscription on and tags the device as a customer with this user id.
        // These are the same two keys deleteTag removes at logout.
        OneSignal.setSubscription(true)
        val tags = JSONObject()
        tags.put("type", "customer")
        tags.put("userId", userId)
        OneSignal.sendTags(tags)
    }

    /**
     * Synchronized on this activity, so overlapping calls on the same instance run one at a time.
     */
    @Synchronized
    fun deleteTag() {
        OneSignal.deleteTags(arrayListOf("type", "userId"))
    }


    fun showSnackBar(activity: Activity, message: String) {
        // The banner cannot be dismissed by the user or by outside touches, and it has no time
        // limit, so it stays until code removes it.
        alerter.create(activity)
                .setText(message)
                .setDismissable(false)
                .disableOutsideTouch()
                .enableIconPulse(false)
                .enableVibration(true)
                .enableInfiniteDuration(true)
                .setBackgroundColorRes(R.color.colorBlack)
                .showIcon(true)
                .hideIcon()
                .show()
    }
}
