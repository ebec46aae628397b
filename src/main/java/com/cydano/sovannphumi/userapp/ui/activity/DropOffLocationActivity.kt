/*
 * Lets the user choose a drop-off destination and returns it to the launching activity as a
 * result. It offers three ways to choose. Typing at least three characters fetches Places
 * autocomplete predictions for the country code "kh" into a list, and tapping one fetches its
 * coordinates and returns at once. Panning the map sends each resting camera centre to the
 * presenter, whose address lookup fills the field. Saved home and work shortcuts set the choice
 * without returning. mAddressDropTitle and mLatLngDrop hold the current choice, which the Done
 * button and the prediction path pass to startIntentActivity.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.maps.android.SphericalUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.adapter.PlaceAutoCompleteAdapter
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityDropoffLocationBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.listeners.PlaceCallBack
import com.cydano.sovannphumi.userapp.presentation.model.AddressDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.Locations
import com.cydano.sovannphumi.userapp.presentation.presenter.LocationSelectPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.LocationSelectView
import com.cydano.sovannphumi.userapp.util.KeyboardUtils
import com.cydano.sovannphumi.userapp.util.MapsUtils

import java.util.ArrayList

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is its own click listener, map callback and TextWatcher, so `this` is the watcher
 * that the focus, click and item handlers attach and detach.
 */
class DropOffLocationActivity : BaseActivity(), LocationSelectView, View.OnClickListener, OnMapReadyCallback, TextWatcher {

    companion object {
        private val TAG = DropOffLocationActivity::class.java.simpleName
        const val REQUEST_DROP_LOCATION = 124

        /**
         * The caller gets request code 124 back in onActivityResult, with the
         * IntentKey.ADDRESS_TITLE and IntentKey.OBJ_LATLNG extras when the result is RESULT_OK.
         */
        fun start(context: Activity) {
            val intent = Intent(context, DropOffLocationActivity::class.java)
            context.startActivityForResult(intent, REQUEST_DROP_LOCATION)
        }
    }

    private lateinit var mapFragment: SupportMapFragment
    private lateinit var mMap: GoogleMap
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private lateinit var mPresenter: LocationSelectPresenter
    lateinit var mBinding: ActivityDropoffLocationBinding
    /**
     * Last device fix from getCurrentLocation; it stays null until a fix arrives, and until then
     * the camera idle listener never shows the GPS button.
     */
    private var mCurrentLatLng: LatLng? = null
    private var mPlaceAutoCompleteAdapter: PlaceAutoCompleteAdapter? = null
    var mPlacesClient: PlacesClient? = null
    private var mResult: StringBuilder? = null
    /**
     * One session token is created per activity instance and reused for every autocomplete request
     * it makes.
     */
    private lateinit var token: AutocompleteSessionToken
    /**
     * The current selection; map lookups, prediction picks, the home and work shortcuts and device
     * fixes each overwrite it, and Done reads it.
     */
    var mAddressDropTitle: String? = null
    var mLatLngDrop: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_dropoff_location
        )
        // These calls come after setContentView because each of them uses mBinding.
        locationAndStorageTask()
        initMaps()
        init()
        setupRecyclerLocation()
        checkConditionWorkHome()
        onEditFocus()

        Places.initialize(this@DropOffLocationActivity, "YOUR_PLACES_API_KEY")
        // mPlacesClient is read with safe calls, so any autocomplete or fetch attempted before
        // this line does nothing.
        mPlacesClient = Places.createClient(this@DropOffLocationActivity)
        token = AutocompleteSessionToken.newInstance()
    }

    /**
     * On focus the map is swapped for the prediction list, old predictions are cleared and the
     * watcher is attached. On blur it is detached, so text set by map lookups while unfocused
     * starts no search.
     */
    private fun onEditFocus() {
        mBinding.editDropoffAddress.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    clearArrayPlace()
                    mBinding.containerMaps.visibility = View.GONE
                    mBinding.containerRecyclerview.visibility = View.VISIBLE
                    mBinding.editDropoffAddress.addTextChangedListener(this)
                } else mBinding.editDropoffAddress.removeTextChangedListener(this)
            }

        // A tap on a field that already has focus fires no focus change, so this handler does the
        // same switch to list mode.
        mBinding.editDropoffAddress.setOnClickListener {
            mBinding.actionClearDestination.visibility = View.VISIBLE
            mBinding.containerMaps.visibility = View.GONE
            mBinding.containerRecyclerview.visibility = View.VISIBLE
            mBinding.editDropoffAddress.setSelectAllOnFocus(true)
            // Removed first, so the watcher is never attached twice.
            mBinding.editDropoffAddress.removeTextChangedListener(this)
            mBinding.editDropoffAddress.addTextChangedListener(this)
        }
    }

    private fun init() {
        mPresenter = LocationSelectPresenter(this)
        mBinding.actionImageClose.setOnClickListener(this)
        mBinding.floatingButtonGps.setOnClickListener(this)
        mBinding.containerSetOnMap.setOnClickListener(this)
        mBinding.actionClearDestination.setOnClickListener(this)
        mBinding.buttonDone.setOnClickListener(this)
        mBinding.containerAddHome.setOnClickListener(this)
        mBinding.containerAddWork.setOnClickListener(this)
    }

    private fun initMaps() {
        // The safe cast followed by !! throws if the R.id.maps fragment is missing or is not a
        // SupportMapFragment.
        mapFragment = (supportFragmentManager.findFragmentById(R.id.maps) as? SupportMapFragment)!!
        mapFragment.getMapAsync(this)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this@DropOffLocationActivity)
    }

    /**
     * Without permission or location services the map stays unstyled and has no idle listener.
     * Running this again, from onActivityResult or through the permission callback's getMapAsync,
     * completes the setup.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap!!
        if (!hasLocationPermissions())
            return
        if (!checkLocationServices())
            return

        //set style map
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                R.raw.google_map_style
            )
        )
        mMap.uiSettings.isMyLocationButtonEnabled = false
        mMap.uiSettings.isRotateGesturesEnabled = false
        mMap.uiSettings.isTiltGesturesEnabled = false
        // The my-location layer requires the location permission, which is checked above before
        // this runs.
        mMap.isMyLocationEnabled = true
        MapsUtils.setPaddingLogoGoogle(
            mMap,
            this@DropOffLocationActivity,
            10f,
            10f,
            65f,
            65f
        )
        getCurrentLocation()
        // This fires after every camera rest, including the moveCamera in getCurrentLocation. The
        // presenter's answer reaches getDetailAddressSuccess, which replaces the title and
        // coordinates.
        mMap.setOnCameraIdleListener {
            val newLatLng = mMap.cameraPosition.target
            mPresenter.getDetailAddressRequestApi(
                mProfileSession!!.accessToken,
                newLatLng.latitude,
                newLatLng.longitude
            )

            val currentLatLng = mCurrentLatLng
            // For example, a fix at A with the camera resting 25 m away shows the GPS button,
            // while at 15 m its visibility is left as it was.
            if (currentLatLng != null && SphericalUtil.computeDistanceBetween(currentLatLng, newLatLng) > 20) {
                mBinding.floatingButtonGps.visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from REQUEST_GPS, location services are checked again and, if they are on,
        // the map is set up as when it became ready, which also recentres the camera.
        if (requestCode == REQUEST_GPS) {
            if (checkLocationServices()) onMapReady(mMap)
        }
    }

    /**
     * After a grant, EasyPermissions calls this method again, and initMaps's new getMapAsync runs
     * onMapReady now that permission is held.
     */
    @AfterPermissionGranted(REQUEST_DROP_LOCATION)
    private fun locationAndStorageTask() {
        if (hasLocationPermissions()) {
            initMaps()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                REQUEST_DROP_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * lastLocation can be null when no recent fix exists. A successful task still hides the GPS
     * button, but then the camera and selection stay unchanged.
     */
    private fun getCurrentLocation() {
        try {
            if (!hasLocationPermissions())
                return
            if (!checkLocationServices())
                return
            mFusedLocationClient.lastLocation.addOnCompleteListener(
                this
            ) { task: Task<Location?> ->
                if (task.isSuccessful) {
                    mBinding.floatingButtonGps.visibility = View.INVISIBLE
                    val location = task.result
                    if (location != null) {
                        val newLatLng = LatLng(location.latitude, location.longitude)
                        // At zoom 17 the camera centres on the fix, and the resulting camera idle
                        // event reverse-looks-up that point to set the title.
                        val cameraPosition =
                            CameraPosition.Builder().target(newLatLng) // center in the map
                                .zoom(17.0f)
                                .build()
                        mMap.moveCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition)
                        )
                        mLatLngDrop = newLatLng
                        mCurrentLatLng = newLatLng
                    }
                }
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "setMapView: $e")
        }
    }

    /**
     * Each shortcut whose saved name is empty is hidden, and the whole row is hidden when both are
     * empty. Both names must be non-null or !! throws.
     */
    private fun checkConditionWorkHome() {
        val home = mProfileSession!!.homeAddressName
        val work = mProfileSession!!.workAddressName

        if (home!!.isEmpty()) mBinding.containerAddHome.visibility = View.GONE
        if (work!!.isEmpty()) mBinding.containerAddWork.visibility = View.GONE
        if (home.isEmpty() && work.isEmpty()) mBinding.containerHomeWork.visibility =
            View.GONE
    }

    private fun setupRecyclerLocation() {
        mPlaceAutoCompleteAdapter = PlaceAutoCompleteAdapter()
        mPlaceAutoCompleteAdapter?.setLocations(null)
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this@DropOffLocationActivity)
        mBinding.recyclerView.adapter = mPlaceAutoCompleteAdapter
        mBinding.recyclerView.isNestedScrollingEnabled = false

        mPlaceAutoCompleteAdapter?.setOnItemClickListener(object :
            OnItemClickListener<Locations> {
            // The title is taken from the item now, before the coordinate fetch finishes. The
            // watcher is detached before setText so the chosen address does not start a new
            // search.
            override fun itemClick(position: Int, item: Locations) {
                KeyboardUtils.forceCloseKeyboard(mBinding.buttonDone)
                mBinding.progressBar.visibility = View.VISIBLE
                getLatLngByPlaceId(item.placeId)
                mBinding.editDropoffAddress.removeTextChangedListener(
                    this@DropOffLocationActivity
                )
                clearArrayPlace()
                mAddressDropTitle = item.placeAddress
                mBinding.editDropoffAddress.removeTextChangedListener(
                    this@DropOffLocationActivity
                )
                mBinding.editDropoffAddress.setText(item.placeAddress)
            }
        })
    }

    private fun clearArrayPlace() {
        mPlaceAutoCompleteAdapter?.setLocations(null)
    }

    /**
     * Slides the view down by its own height while fading it to transparent over 300 ms, then sets
     * it to GONE so it no longer takes layout space.
     */
    private fun animation(viewToFadeOut: View) {
        viewToFadeOut.animate()
            .translationY(viewToFadeOut.height.toFloat())
            .alpha(0.0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    viewToFadeOut.visibility = View.GONE
                }
            })
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    /**
     * With one or two characters nothing is fetched and the list keeps its entries. At three, for
     * example "abc", each further keystroke sends a new request.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val sizeTextSearch = s.length
        if (sizeTextSearch >= 3) {
            getAutoComplete(
                s,
                object : PlaceCallBack {
                    override fun onSuccess(locations: ArrayList<Locations>) {
                        mPlaceAutoCompleteAdapter?.setLocations(locations)
                    }

                    override fun onCancel() {
                        mPlaceAutoCompleteAdapter?.setLocations(null)
                    }

                    override fun onFailure(errorMessage: String) {
                        mPlaceAutoCompleteAdapter?.setLocations(null)
                        Log.e("SearchLocationActivity", "$errorMessage ")
                    }
                })
        } else if (s.isEmpty()) {
            // Clearing the field empties the list after one second, unless a new query was typed.
            Handler().postDelayed({
                // The field is read again when the delayed task runs, so text typed within that
                // second keeps its predictions.
                if (mBinding.editDropoffAddress.text.isEmpty()) mPlaceAutoCompleteAdapter?.setLocations(null)
            }, 1000)
        }
        // The clear button shows only while the field has text, and this runs for every change,
        // short or not.
        mBinding.actionClearDestination.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun afterTextChanged(s: Editable) {}

    /**
     * The empty check guards direct calls. onTextChanged only calls this with at least three
     * characters.
     */
    private fun getAutoComplete(s: CharSequence, callback: PlaceCallBack) {
        if (s.isEmpty()) {
            callback.onCancel()
            return
        }
        // setCountry("kh") limits predictions to that country, and the shared token groups these
        // requests into one session.
        val requestBuilder =
            FindAutocompletePredictionsRequest.builder().setCountry("kh")
        val request =
            requestBuilder.setSessionToken(token).setQuery(s.toString()).build()
        mPlacesClient?.findAutocompletePredictions(request)
            ?.addOnSuccessListener(OnSuccessListener { response: FindAutocompletePredictionsResponse ->
                mResult = StringBuilder()
                val placeArrayList = ArrayList<Locations>(response.autocompletePredictions.size)
                for (prediction in response.autocompletePredictions) {
                    val placeId = prediction.placeId
                    val primaryText = prediction.getPrimaryText(null).toString()
                    val secondaryText = prediction.getSecondaryText(null).toString()
                    // Coordinates start as 0.0 because predictions carry none. The real position
                    // comes later from getLatLngByPlaceId using the placeId.
                    placeArrayList.add(Locations(placeId, primaryText, secondaryText, 0.0, 0.0))
                }
                callback.onSuccess(placeArrayList)

                if (placeArrayList.size == 0) {
                    placeArrayList.clear()
                    callback.onSuccess(placeArrayList)
                }
            })?.addOnFailureListener { exception: Exception ->
                if (exception is ApiException) {
                    callback.onFailure(exception.message.toString())
                    Log.e("SearchLocationActivity", "Place not found: " + exception.message)
                }
            }
    }

    /**
     * Only the LAT_LNG field is requested. The request is posted back to the UI thread, so its
     * listeners run there too.
     */
    private fun getLatLngByPlaceId(placeId: String) {
        AsyncTask.execute {
            runOnUiThread {
                val placeFields = listOf(Place.Field.LAT_LNG)
                val fetchPlaceRequest = FetchPlaceRequest.builder(placeId, placeFields).build()
                mPlacesClient?.fetchPlace(fetchPlaceRequest)
                    ?.addOnSuccessListener { fetchPlaceResponse: FetchPlaceResponse ->
                        val place: Place = fetchPlaceResponse.place
                        // On success the activity returns at once, pairing these coordinates with
                        // the title stored when the item was tapped.
                        mLatLngDrop = place.latLng
                        mBinding.progressBar.visibility = View.INVISIBLE
                        startIntentActivity(mAddressDropTitle, mLatLngDrop!!)
                    }?.addOnFailureListener {
                        // On failure the progress bar goes and the error is shown; the activity
                        // stays open.
                        if (it is ApiException) {
                            Log.e("BaseActivity", "Place not found: " + it.statusCode)
                        }
                        mBinding.progressBar.visibility = View.INVISIBLE
                        onFailure(it)
                    }
            }
        }
    }

    /**
     * Done returns only when mLatLngDrop is set; the title may still be null. The home and work
     * shortcuts only set the selection, so Done must still be pressed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_image_close -> {
                finish()
            }
            R.id.floating_button_gps -> {
                getCurrentLocation()
            }
            R.id.button_done -> {
                mLatLngDrop?.let { startIntentActivity(mAddressDropTitle, it) }
            }
            R.id.container_set_on_map -> {
                KeyboardUtils.forceCloseKeyboard(mBinding.containerSetOnMap)
                mBinding.containerMaps.visibility = View.VISIBLE
                mBinding.containerRecyclerview.visibility = View.GONE
                getCurrentLocation()
            }
            R.id.action_clear_destination -> {
                // Setting null empties the field. With the watcher attached, this runs
                // onTextChanged with empty text, which hides this button and schedules the list
                // clear.
                mBinding.editDropoffAddress.text = null
            }
            R.id.container_add_work -> {
                // A null work name falls back to "". The home branch below instead uses !!, and
                // both branches throw if a saved coordinate is null.
                mAddressDropTitle = mProfileSession!!.workAddressName ?: ""
                mLatLngDrop = LatLng(mProfileSession!!.workLastLatitude!!.toDouble()
                    , mProfileSession!!.workLastLongitude!!.toDouble())
                KeyboardUtils.forceCloseKeyboard(mBinding.buttonDone)
            }
            R.id.container_add_home -> {
                mAddressDropTitle = mProfileSession!!.homeAddressName!!
                mLatLngDrop = LatLng(mProfileSession!!.homeLastLatitude!!.toDouble()
                    , mProfileSession!!.homeLastLongitude!!.toDouble())
                KeyboardUtils.forceCloseKeyboard(mBinding.buttonDone)
            }
            else -> Unit
        }
    }

    /**
     * Every exit, whether through the close button or startIntentActivity, goes through here and
     * plays the slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down)
    }

    override fun showButton() {
        // The Done button and the field are always enabled together here and disabled together in
        // hindButton, so while disabled nothing can be typed or confirmed.
        mBinding.buttonDone.isEnabled = true
        mBinding.editDropoffAddress.isEnabled = true
    }

    override fun hindButton() {
        mBinding.buttonDone.isEnabled = false
        mBinding.editDropoffAddress.isEnabled = false
    }

    override fun getDetailAddressSuccess(addressDetailModel: AddressDetailModel) {
        // The presenter's name and coordinate replace the current selection. A null coordinate
        // makes !! throw.
        mAddressDropTitle = addressDetailModel.name

        mLatLngDrop = LatLng(
            addressDetailModel.coordinate!!.latitude,
            addressDetailModel.coordinate!!.longitude
        )

        // This setText starts an autocomplete search only if the field has focus, because only
        // then is the watcher attached.
        mBinding.editDropoffAddress.setText(addressDetailModel.name)
    }

    override fun getDetailAddressError(errorModel: ErrorModel,) {
        showToast(errorModel.message)
    }

    /**
     * The title may be null, and the LatLng is put in the intent as a Parcelable. finish() then
     * closes the screen with the slide animation.
     */
    fun startIntentActivity(addressDrop: String?, latLngDrop: LatLng) {
        val output = Intent()
        output.putExtra(IntentKey.ADDRESS_TITLE, addressDrop)
        output.putExtra(IntentKey.OBJ_LATLNG, latLngDrop)
        setResult(RESULT_OK, output)
        finish()
    }
}
