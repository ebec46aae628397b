/*
 * Shows a map where the user picks a pickup point, then passes that point on to vehicle category
 * selection. onCreateView inflates the binding, asks for fine location permission, requests the
 * map asynchronously and wires the buttons. Once the map is ready, onMapReady styles it, centres
 * it on the last known device location and starts a timer that polls for nearby vehicles. Each
 * time the camera goes idle, an address lookup runs for the camera centre, and that lookup
 * overwrites mAddressPickUpTitle and mLatLngPickUp. Those two fields, mCurrentLatLng and the two
 * boolean flags are shared between the map callbacks, the presenter callbacks and
 * onActivityResult. mMap must be set by onMapReady before any of these touch it.
 */
package com.cydano.sovannphumi.userapp.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.maps.android.SphericalUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.base.BaseFragment
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.FragmentNewHomeBinding
import com.cydano.sovannphumi.userapp.presentation.model.AddressDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.GetNearbyModel
import com.cydano.sovannphumi.userapp.presentation.presenter.HomeMapPresenter
import com.cydano.sovannphumi.userapp.presentation.presenter.LocationSelectPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.HomeMapView
import com.cydano.sovannphumi.userapp.presentation.view.target.LocationSelectView
import com.cydano.sovannphumi.userapp.ui.activity.SearchLocationActivity
import com.cydano.sovannphumi.userapp.ui.activity.VehicleCategoryActivity
import com.cydano.sovannphumi.userapp.util.MapsUtils

import java.util.Timer
import java.util.TimerTask

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class NewHomeFragment : BaseFragment(), LocationSelectView, HomeMapView,
    View.OnClickListener, OnMapReadyCallback {

    /**
     * Assigned in init(), which runs after initMaps has already requested the map. Its results
     * come back through getDetailAddressSuccess and getDetailAddressError.
     */
    private lateinit var mPresenter: LocationSelectPresenter
    /**
     * Created on first use, from getCurrentLocation's listener or a timer tick. activity!! throws
     * if the fragment is detached at that moment.
     */
    private val mPresenterHome: HomeMapPresenter by lazy {
        HomeMapPresenter(activity!!, this)
    }
    private var mapFragment: SupportMapFragment? = null
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * This title and mLatLngPickUp come from either the reverse lookup or a search result; "pick
     * me here" acts only when both are non-null.
     */
    private var mAddressPickUpTitle: String? = null
    private var mLatLngPickUp: LatLng? = null
    /**
     * Device position from the last location fix. While it is null, the camera idle logic and the
     * timer ticks do nothing.
     */
    private var mCurrentLatLng: LatLng? = null
    /**
     * Set to false right after a search result moves the camera, so the next idle keeps the
     * searched title on the pin button; it is set back to true only when mCurrentLatLng is
     * non-null.
     */
    private var mIsMoveOnMap = true
    /**
     * While true, the next successful address result leaves textPickupAddress unchanged and clears
     * the flag; every later result writes the address name into it.
     */
    private var mIsCurrentLocation = true
    /**
     * In milliseconds and used for both the delay and the period, so the first poll comes 10 s
     * after the timer starts and then every 10 s.
     */
    private var mNearbyRefreshInterval = 10000L
    private var mTimer: Timer? = null
    /**
     * Reading this before onMapReady has run throws UninitializedPropertyAccessException,
     * including from onActivityResult or presenter callbacks.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var mBinding: FragmentNewHomeBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_home, container, false)
        // When permission is already held, locationAndStorageTask calls initMaps itself, so
        // initMaps runs twice and getMapAsync is requested twice.
        locationAndStorageTask()
        initMaps()
        init()

        return mBinding.root
    }

    private fun init() {
        mPresenter = LocationSelectPresenter(this)
        mBinding.floatingButtonGps.setOnClickListener(this)
        mBinding.buttonPickMeHere.setOnClickListener(this)
        mBinding.actionPinOnMap.setOnClickListener(this)
    }

    private fun initMaps() {
        mapFragment = childFragmentManager.findFragmentById(R.id.maps) as SupportMapFragment
        mapFragment?.getMapAsync(this)
        // The location client is created only while attached to an activity; otherwise it stays
        // uninitialised.
        activity?.let {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }
    }

    private fun refreshLoadingVehicle() {

        // Stop a timer started by an earlier map callback
        mTimer?.cancel()
        mTimer = Timer()

        // TimerTask.run executes on the Timer's own background thread, so the presenter is called
        // off the main thread.
        mTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Reads the field on each tick, so polling follows the latest device fix, not the
                // camera target.
                mCurrentLatLng?.let {
                    mPresenterHome.getNearbyRequestApi(it)
                }
            }

        }, mNearbyRefreshInterval, mNearbyRefreshInterval)
    }

    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        // Check permission location
        if (!hasLocationPermissions()) {
            return
        }
        if (!checkLocationServices()) {
            return
        }

        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.google_map_style
            )
        )
        mMap.uiSettings.isMyLocationButtonEnabled = false
        mMap.uiSettings.isRotateGesturesEnabled = false
        mMap.uiSettings.isTiltGesturesEnabled = false
        mMap.isMyLocationEnabled = true

        // Set padding of the Google logo
        MapsUtils.setPaddingLogoGoogle(mMap, context!!, 10f, 10f, 65f, 65f)

        // config current location
        getCurrentLocation()

        // refresh loading vehicle nearby
        refreshLoadingVehicle()

        // Fires after every camera move, including the moveCamera calls in getCurrentLocation and
        // onActivityResult.
        mMap.setOnCameraIdleListener {
            if (mIsMoveOnMap){
                mBinding.actionPinOnMap.text = getString(R.string.pin_on_map)
            }
            mCurrentLatLng?.let {
                mIsMoveOnMap = true
                // get target latitude and longitude
                val latitude = mMap.cameraPosition.target.latitude
                val longitude = mMap.cameraPosition.target.longitude
                // Looks up the camera centre, not the device position, so dragging the map changes
                // the candidate pickup point.
                mPresenter.getDetailAddressRequestApi(mProfileSession.accessToken, latitude, longitude)
                val latLngTarget = LatLng(latitude, longitude)
                // Check is 20 meter
                if (SphericalUtil.computeDistanceBetween(it, latLngTarget) > 20) {
                    mBinding.floatingButtonGps.visibility = View.VISIBLE
                }
            }

        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SEARCH_LOCATION -> {
                    // Falls back to "Hello" when the title extra is absent.
                    mAddressPickUpTitle = data?.extras?.getString(IntentKey.LOCATION_TITLE, "Hello")
                    // Throws NullPointerException if the data or the coordinate extra is missing.
                    mLatLngPickUp = data?.extras?.getParcelable(IntentKey.LOCATION_LATLNG)!!
                    mBinding.actionPinOnMap.text = mAddressPickUpTitle
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            mLatLngPickUp!!,
                            16f
                        )
                    )
                    // Cleared after the move so the idle callback it triggers keeps the searched
                    // title.
                    mIsMoveOnMap = false
                }
                // After REQUEST_GPS returns OK, the map is set up again, but only if services now
                // report enabled.
                BaseActivity.REQUEST_GPS -> {
                    if (checkLocationServices()) {
                        // Re-runs the whole map setup with the stored map: styling, the location
                        // fetch and a restarted timer.
                        onMapReady(mMap)
                    }
                }
            }
        }
    }


    /**
     * After the user grants RC_LOCATION_CONTACTS_PERM, EasyPermissions calls this method again.
     * It only receives the result because onRequestPermissionsResult forwards it.
     */
    @AfterPermissionGranted(BaseActivity.RC_LOCATION_CONTACTS_PERM)
    private fun locationAndStorageTask() {
        if (hasLocationPermissions()) {
            initMaps()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                BaseActivity.RC_LOCATION_CONTACTS_PERM,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * Permission is checked inside, at the top of the method, before lastLocation is read.
     */
    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        try {
            // Check permission location
            if (!hasLocationPermissions()) {
                return
            }
            if (!checkLocationServices()) {
                return
            }

            // lastLocation can complete successfully with a null result when there is no recent
            // fix. The GPS button is still hidden, but the camera stays where it is.
            mFusedLocationClient.lastLocation.addOnCompleteListener(OnCompleteListener<Location> { task ->
                if (task.isSuccessful) {
                    mBinding.floatingButtonGps.visibility = View.INVISIBLE
                    val location = task.result
                    location?.let {
                        val currentLatLng = LatLng(it.latitude, it.longitude)
                        val cameraPosition = CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(17f).build()
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                        mCurrentLatLng = currentLatLng
                        // Fetches nearby vehicles at once rather than waiting for the first timer
                        // tick.
                        mPresenterHome.getNearbyRequestApi(currentLatLng)
                    }
                }
            })
        } catch (e: SecurityException) {
            Log.e(TAG, "setMapView: $e")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the background polling; without this the timer thread keeps calling the presenter
        // after the fragment is gone.
        mTimer?.cancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.floating_button_gps -> {
                getCurrentLocation()
            }
            R.id.action_pin_on_map -> {
                SearchLocationActivity.startIntentActivity(activity!!)
            }
            R.id.button_pick_me_here -> {
                // Does nothing until a lookup or a search has supplied both the title and the
                // coordinate.
                if (mAddressPickUpTitle != null && mLatLngPickUp != null) {
                    VehicleCategoryActivity.start(activity!!, mAddressPickUpTitle!!, mLatLngPickUp!!)
                }
            }
            R.id.container_set_on_map -> {
                getCurrentLocation()
            }
        }
    }

    /**
     * Re-enables the pickup controls and hides the progress bar; hindButton does the reverse.
     */
    override fun showButton() {
        mBinding.apply {
            buttonPickMeHere.isEnabled = true
            textPickupAddress.isEnabled = true
            progressBar.visibility = View.GONE
        }

    }

    override fun hindButton() {
        mBinding.apply {
            buttonPickMeHere.isEnabled = false
            textPickupAddress.isEnabled = false
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Overwrites the pickup point with the looked-up coordinate, so after a search the idle lookup
     * replaces the searched title too. coordinate!! throws if the coordinate is null.
     */
    override fun getDetailAddressSuccess(addressDetailModel: AddressDetailModel) {
        mAddressPickUpTitle = addressDetailModel.name
        mLatLngPickUp = LatLng(
            addressDetailModel.coordinate!!.latitude,
            addressDetailModel.coordinate!!.longitude
        )
        if (mIsCurrentLocation) {
            mIsCurrentLocation = false
        } else {
            mBinding.textPickupAddress.text = addressDetailModel.name
        }
    }

    override fun getDetailAddressError(errorModel: ErrorModel) {
        showToast(errorModel.message)
    }

    override fun requestNearbySuccess(arrayNearBy: List<GetNearbyModel>) {
        // Removes every marker before redrawing, so each poll replaces the whole vehicle set
        // instead of adding to it.
        mMap.clear()
        // Show vehicle nearby
        for (vehicle in arrayNearBy) {
            val vehicleLatLng = LatLng(vehicle.lastLatitude, vehicle.lastLongitude)
            mMap.addMarker(
                MapsUtils.markerOptionNormal(
                    vehicleLatLng,
                    R.drawable.ic_vehicle_shadow
                )
            )
        }
    }

    override fun onFailure(throwable: Throwable) {

    }

    override fun requestNearbyError(errorModel: ErrorModel) {

    }

    companion object {
        /**
         * Tag for the SecurityException log in getCurrentLocation.
         */
        private val TAG = NewHomeFragment::class.java.simpleName
        /**
         * Request code that onActivityResult matches for search results.
         */
        const val REQUEST_SEARCH_LOCATION = 123
    }
}
