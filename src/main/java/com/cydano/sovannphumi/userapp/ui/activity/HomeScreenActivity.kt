/*
 * Runs the signed-in home screen: a navigation drawer whose header shows the user's profile, and a
 * fragment container that gets the home fragment once location permission and location services
 * allow it. On create it checks Play services and location settings, asks the presenter for the
 * profile, requests permissions and registers a connectivity receiver. The presenter answers
 * through the HomeScreenView callbacks. Profile data also arrives through onRefresh, via the
 * static refreshListener, and from the stored session on resume; each path writes the same header
 * views. Those views are bound in initNavigationDrawer, so anything writing to them must run after
 * it.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.material.navigation.NavigationView
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.K
import com.cydano.sovannphumi.userapp.databinding.ActivityHomeScreenBinding
import com.cydano.sovannphumi.userapp.listeners.OnRefreshListener
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.presenter.HomeScreenPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.HomeScreenView
import com.cydano.sovannphumi.userapp.ui.fragment.NewHomeFragment
import com.cydano.sovannphumi.userapp.util.ConnectivityReceiver
import com.cydano.sovannphumi.userapp.util.FileUtil
import com.cydano.sovannphumi.userapp.util.ImageUtil
import com.cydano.sovannphumi.userapp.util.MessageUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as its own drawer item listener, presenter view, permission callback target, profile
 * refresh listener and connectivity listener, so every callback lands on this one instance.
 */
class HomeScreenActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    HomeScreenView, EasyPermissions.PermissionCallbacks, OnRefreshListener<ProfileModel>,
    ConnectivityReceiver.ConnectivityReceiverListener {

    private lateinit var mBinding: ActivityHomeScreenBinding
    private lateinit var mTextProfileName: TextView
    private lateinit var mTextProfilePhone: TextView
    private lateinit var mImageProfile: ImageView
    private lateinit var presenter: HomeScreenPresenter
    /**
     * Stays null until a profile arrives from the presenter or onRefresh; the avatar click does
     * nothing while it is null.
     */
    private var mProfile: ProfileModel? = null
    /**
     * One receiver instance per activity, registered in onCreate and unregistered in onDestroy;
     * the pair must stay balanced or unregisterReceiver throws.
     */
    private val mConnectivityReceiver = ConnectivityReceiver()

    companion object {
        const val TAG = "HomeScreenActivity"
        const val PLAY_SERVICES_REQUEST = 1000
        const val REQUEST_CHECK_SETTINGS = 2000

        // Static, so it outlives the activity that set it; onDestroy clears it only when it still
        // points to the dying instance, which keeps a newer instance's registration.
        private var refreshListener: OnRefreshListener<ProfileModel>? = null
        fun getRefreshListener(): OnRefreshListener<ProfileModel>? {
            return refreshListener
        }

        fun setRefreshListener(refreshListener: OnRefreshListener<ProfileModel>?) {
            this.refreshListener = refreshListener
        }

        // NEW_TASK lets a non-activity context start this, and together with CLEAR_TASK it wipes
        // the existing task so this screen becomes its only root.
        fun start(context: Context) {
            val intent = Intent(context, HomeScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentLightStatusBar()
        // Registered before the layout exists, so a caller invoking onRefresh this early would hit
        // unbound lateinit header views.
        refreshListener = this
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_home_screen
        )

        val toolbar = mBinding.contentLayout.toolbar
        // Blanks the toolbar title, which would otherwise default to the activity label.
        toolbar.title = ""

        setSupportActionBar(mBinding.contentLayout.toolbar)

        Places.initialize(this, "YOUR_PLACES_API_KEY")
        // The location settings check runs only when Play services report SUCCESS; otherwise
        // checkPlayServices has already shown a dialog or a toast.
        if (checkPlayServices()) {
            buildGoogleApiClient()
        }
        // The presenter must exist before the profile request on the next line and before
        // onResume, which also uses it.
        inti()
        // onResume follows onCreate and requests the profile again, so a fresh launch sends two
        // profile requests.
        presenter.getProfileRequestApi(mProfileSession.accessToken)

        FileUtil.instance.createFolder()


        // The home fragment is shown only when location permission is already held. Otherwise
        // permission is requested with RC_LOCATION_CONTACTS_PERM, and @AfterPermissionGranted
        // reruns this method once it is granted.
        permissionTask()
        initNavigationDrawer()
        // CONNECTIVITY_ACTION broadcasts reach mConnectivityReceiver, which reports through
        // onNetworkConnectionChanged once onResume has set this as its listener.
        registerReceiver(
            mConnectivityReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
        // Logs, at error level, whether any running task has VehicleCategoryActivity as its base
        // activity.
        Log.e(TAG, isRunning(VehicleCategoryActivity::class.java).toString())

    }


    /**
     * Walks every task getRunningTasks returns and compares the class name case-insensitively with
     * each task's base activity; a task whose base activity is null never matches.
     */
    private fun isRunning(activityClass: Class<*>): Boolean {
        val activityManager = baseContext.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        val tasks = activityManager.getRunningTasks(Integer.MAX_VALUE)

        for (task in tasks) {
            if (activityClass.name.equals(task.baseActivity?.className, ignoreCase = true)) return true
        }

        return false
    }

    override fun onRefresh(resultValue: ProfileModel) {
        mProfileSession.setProfileSession(resultValue)
        mProfile = resultValue
        // Two spaces separate first and last name, matching getProfileSuccessful and onResume.
        mTextProfileName.text = "${mProfile?.firstName}  ${mProfile?.lastName}"
        // The profile image is loaded into mImageProfile twice, first through downloadImageProfile
        // and then through downloadImage below.
        ImageUtil.instance.downloadImageProfile(
            this,
            mProfile?.profileImageUrl,
            mImageProfile
        )
        mTextProfilePhone.text = "${mProfile?.phoneNumber?.countryCode} ${mProfile?.phoneNumber?.phoneNumber}"
        ImageUtil.instance.downloadImage(this, mProfile?.profileImageUrl, mImageProfile)
        mProfileSession.setProfileSession(mProfile!!)
    }

    //perimission
    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    private fun permissionTask() {
        if (hasLocationPermissions()) {
            startDefaultFragment()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                RC_LOCATION_CONTACTS_PERM,
                *mArrayPermissions
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            permissionTask()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK triggers this, whatever the requestCode, including the location settings
        // dialog launched with REQUEST_CHECK_SETTINGS.
        if (resultCode == Activity.RESULT_OK) {
            presenter.getProfileRequestApi(mProfileSession.accessToken)
            if (checkLocationServices()) {
                changeFragment(NewHomeFragment(),K.Fragment.HOME)
            } else {
                showToast(getString(R.string.turn_on_location))
            }

        }
        // Every result, OK or not, is also passed to whichever fragment currently fills
        // fragment_container.
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container)
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun inti() {
        presenter = HomeScreenPresenter(this)
    }

    private fun initNavigationDrawer() {
        // Both description strings are app_name; the toggle ties the drawer to the toolbar's
        // hamburger icon, and syncState sets the icon to match the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.app_name,
            R.string.app_name
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {})
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<AppCompatTextView>(R.id.action_text_change_language).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            MessageUtils.instance.showDialogChangeLanguage(this)
        }
        // Header view 0 is the only header this code reads; the profile views bound from it are
        // the targets of all later profile updates.
        val navigationHeaderView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        mTextProfileName = navigationHeaderView.findViewById(R.id.text_profile_name)
        mTextProfilePhone = navigationHeaderView.findViewById(R.id.text_profile_phone)
        mImageProfile = navigationHeaderView.findViewById(R.id.image_profile)
        val viewStatusBar = navigationHeaderView.findViewById<View>(R.id.view_status_bar)
        // The spacer takes twice the status bar height, for example 24 px becomes 48 px.
        viewStatusBar.layoutParams.height =
            (getStatusBarHeight() * 2)
        mImageProfile.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            if (mProfile != null) {
                MyAccountActivity.startIntentActivity(this, mProfile!!)
            }
        }
       }

    /**
     * Reveals the drawer layout in a circle from the root view's centre, growing from radius 50 to
     * the root width over 700 ms. For a 1080x1920 root the centre is (540, 960) and the radius
     * ends at 1080. Below Lollipop nothing happens.
     */
    private fun startRevealAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val x = mBinding.rootView.measuredWidth / 2
            val y = mBinding.rootView.measuredHeight / 2
            val anim = ViewAnimationUtils.createCircularReveal(
                mBinding.drawerLayout, x, y, 50f,
                mBinding.rootView.width.toFloat()
            )
            anim.duration = 700
            anim.interpolator = AccelerateInterpolator(2f)
            anim.addListener(object : AnimatorListenerAdapter() {})
            anim.start()
        }
    }

    /**
     * Reuses a fragment already registered under the tag and only falls back to the passed
     * instance when none exists. Each call adds a back stack entry named by the tag.
     */
    private fun changeFragment(fragment: Fragment, fragmentTag : String) {

        val fm: FragmentManager = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out
        )
        val mFragment = fm.findFragmentByTag(fragmentTag)
        if (mFragment == null) {
            transaction.replace(R.id.fragment_container, fragment,fragmentTag).addToBackStack(fragmentTag)
        } else {
            transaction.replace(R.id.fragment_container, mFragment,fragmentTag).addToBackStack(fragmentTag)
        }
        // Allowing state loss lets this run after onSaveInstanceState, as from onActivityResult,
        // without throwing, at the cost of the transaction possibly being lost.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Silently shows nothing when checkLocationServices is false; onActivityResult is the path
     * that shows a toast for that case.
     */
    private fun startDefaultFragment() {
        if (checkLocationServices()) {
            changeFragment(NewHomeFragment(),K.Fragment.HOME)
        }

    }

    /**
     * Clears the remember-login flag before the login screen starts, so the next launch does not
     * skip login.
     */
    override fun onLogoutSuccess() {
        deleteTag()
        mProfileSession.rememberLogined = false
        LoginScreenActivity.start(this)
        finish()
    }


    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    /**
     * Does not call super, so the back key never pops the fragment back stack built by
     * changeFragment; it either closes an open drawer or asks to exit.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            MessageUtils.instance.showDialogMessage(
                this,
                null,
                getString(R.string.message_exit_app),
                getString(R.string.button_yes),
                getString(R.string.button_no)
            ) {
                finish()
                // After finish, the process is ended outright, so nothing else in it keeps
                // running.
                System.exit(0)
            }
        }

    }

    /**
     * Every branch falls through to closing the drawer and returning true, so the tapped item is
     * always shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_Home -> {
                startDefaultFragment()
            }
            R.id.nav_logout -> {
                MessageUtils.instance.showDialogMessage(
                    this,
                    null,
                    getString(R.string.message_logout),
                    getString(R.string.button_yes),
                    getString(R.string.button_no)
                ) {
                    // Logout is sent only after the user confirms; onLogoutSuccess then handles
                    // navigation.
                    presenter.logoutApi(mProfileSession.accessToken)
                }
            }
            R.id.nav_my_booking -> {
                MyBookingActivity.startIntentActivity(this)
                // The slide animation applies only to My Booking; Notification and Help open with
                // the default transition.
                overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up
                )
            }
            R.id.nav_notification -> NotificationActivity.startIntentActivity(this)
            R.id.nav_help -> HelpActivity.startIntentActivity(this)
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * getPackageInfo for this app's own package name throws NameNotFoundException only when the
     * package cannot be found.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getVersionName(): String {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

    override fun getProfileSuccessful(profileModel: ProfileModel) {
        mProfile = profileModel
        mTextProfileName.text = "${profileModel.firstName}  ${profileModel.lastName}"
        // Reads through mProfile, which the first line has just set to profileModel.
        mTextProfilePhone.text = "${mProfile?.phoneNumber?.countryCode} ${mProfile?.phoneNumber?.phoneNumber}"
        ImageUtil.instance
            .downloadImage(
                this,
                profileModel.profileImageUrl,
                mImageProfile
            )

        // Saving to the session lets onResume fill the header from stored values before the next
        // request returns.
        mProfileSession.setProfileSession(profileModel)
    }

    override fun getProfileError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows Google's dialog tagged
     * PLAY_SERVICES_REQUEST; any other error shows a toast.
     */
    private fun checkPlayServices(): Boolean {
        val apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode: Int = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_REQUEST).show()
            } else {
                showToast(getString(R.string.error_device_not_support_playservice))
            }
            return false
        }
        return true
    }

    /**
     * Describes a high-accuracy request (10 s interval, 5 s fastest) and asks the settings client
     * whether the device's location settings satisfy it. The check is asynchronous, and the
     * listener runs later on completion.
     */
    private fun buildGoogleApiClient() {
        val locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val result: Task<LocationSettingsResponse> =
            LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
        result.addOnCompleteListener(OnCompleteListener<LocationSettingsResponse> {
            try {
                val response: LocationSettingsResponse? =
                    result.getResult(ApiException::class.java)
                val locationSettingsStates: LocationSettingsStates =
                    response!!.locationSettingsStates
                locationSettingsStates.isLocationPresent
            } catch (ex: ApiException) {
                when (ex.statusCode) {
                    // Only RESOLUTION_REQUIRED is handled; the system settings dialog it opens
                    // returns to onActivityResult with REQUEST_CHECK_SETTINGS. Other status codes
                    // are ignored.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvableApiException = ex as ResolvableApiException
                        resolvableApiException.startResolutionForResult(
                            this,
                            REQUEST_CHECK_SETTINGS
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        Log.e(TAG, "$e ")
                    } catch (e: ClassCastException) {
                        Log.e(TAG, "$e")
                    }
                }
            }
        })
    }

    /**
     * Every finish, including those from logout and exit, ends with a fade.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }

    override fun onResume() {
        super.onResume()
        presenter.getProfileRequestApi(mProfileSession.accessToken)
        // The header is filled from the session at once; the presenter response requested just
        // above overwrites it when it arrives.
        mTextProfileName.text =
            "${mProfileSession.firstName}  ${mProfileSession.lastName}"
        ImageUtil.instance.downloadImage(
            this,
            mProfileSession.profileImageUrl!!,
            mImageProfile
        )
        mTextProfilePhone.text = "${mProfileSession.countryCode} ${mProfileSession.phoneNumber}"
        // Set on every resume, so connectivity changes reach the instance that is currently in
        // front.
        ConnectivityReceiver.setConnectivityReceiverListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mConnectivityReceiver)
        // The identity check leaves the static listener alone when a newer instance has already
        // replaced it.
        if (refreshListener === this) refreshListener = null
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            // On reconnect, only a showing alert is cleared; on disconnect a snackbar reports the
            // lost connection.
            if (alerter.isShowing)
                alerter.clearCurrent(this)
        } else {
            showSnackBar(
                this,
                getString(R.string.error_no_internet)
            )
        }
    }
}
