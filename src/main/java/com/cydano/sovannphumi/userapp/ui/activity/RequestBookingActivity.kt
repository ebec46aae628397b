/*
 * Shows a customer's ride request on a map and follows it from waiting for a driver through
 * acceptance, arrival and start until completion. It has two entry paths: a new request, whose
 * extras carry the pickup, the vehicle category and an optional drop-off, and a resumed ride
 * launched by start() with a booking and a notification type. Both paths run only after the map is
 * ready, because onMapReady calls getIntentData and drawPins needs mMap. Status changes from
 * NotificationReceivedHandler and from the resume path go through checkConditionStatus, which
 * updates the driver panel and reopens a socket. That socket's "location" events move a car marker
 * and the camera.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.util.Property
import android.view.View
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityRequestRideBinding
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.listeners.OnNotificationListener
import com.cydano.sovannphumi.userapp.network.param.CancelParams
import com.cydano.sovannphumi.userapp.network.param.EstimationParams
import com.cydano.sovannphumi.userapp.network.param.RequestDriverParams
import com.cydano.sovannphumi.userapp.network.socket.SocketManager
import com.cydano.sovannphumi.userapp.notification.NotificationReceivedHandler
import com.cydano.sovannphumi.userapp.observer.ObserverActivity
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel
import com.cydano.sovannphumi.userapp.presentation.model.RequestBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.presentation.presenter.RequestBookingPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.RequestBookingView
import com.cydano.sovannphumi.userapp.util.BottomSheetHelper
import com.cydano.sovannphumi.userapp.util.ImageUtil
import com.cydano.sovannphumi.userapp.util.MapsUtils
import com.cydano.sovannphumi.userapp.util.MessageUtils
import com.cydano.sovannphumi.userapp.util.RideUtil
import io.socket.client.Socket
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class RequestBookingActivity : BaseActivity(), OnMapReadyCallback, RequestBookingView, OnNotificationListener,
        View.OnClickListener {

    private var mIsCurrentRide = false
    private lateinit var mBinding: ActivityRequestRideBinding
    private var alertDialog: AlertDialog? = null
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var mObjVehicle: VehicleCategoryModel
    private lateinit var mMap: GoogleMap

    private var mLatLngPickUp: LatLng? = null
    private var mLatLangDropOff: LatLng? = null
    /**
     * This is in milliseconds, so 40000 is 40 seconds. The timer in showDriverNotFound uses it as
     * both the delay and the period.
     */
    private var mMinuteForWaitingAccept: Long = 40000
    private var mTimer: Timer? = null
    private var mEstimationModel: EstimationModel? = null
    /**
     * Holds the booking id from onRequestBookingSuccess. The cancel call needs it and unwraps it
     * with !!.
     */
    private var mId: String? = null
    /**
     * Built lazily on first use, with this activity as both its context and its view.
     */
    private val mPresenter: RequestBookingPresenter by lazy {
        RequestBookingPresenter(this, this)
    }

    //Socket
    private var mSocket: Socket? = null
    private lateinit var mTypeNotification: TypeNotification
    /**
     * Stays null until the second location update outside ARRIVING, when updateMarker creates it.
     */
    private var marker: Marker? = null
    /**
     * Both are lateinit. handler is created in onMapReady, and moveThread only when the first car
     * marker is created.
     */
    lateinit var handler: Handler
    lateinit var moveThread: MoveThread
    /**
     * The first location outside ARRIVING is only stored here, so the car marker appears from the
     * second update on.
     */
    private var mOldLatLng: LatLng? = null
    private var mCurrentRide: BaseBookingModel? = null



    /**
     * initMaps starts the asynchronous map load, and initView registers this activity for
     * notifications before any status can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentLightStatusBar()
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_request_ride)
        initMaps()
        initView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The bottom sheet passes back the value that is wrapped in CancelParams, and the
            // booking id must already be set.
            R.id.button_cancel -> BottomSheetHelper.showBottomSheetDialogCancel(this) {
                mPresenter.cancelBookingApi(mId!!, CancelParams(it))
            }
            R.id.button_detail -> {
                DriverInfoActivity.startIntentActivity(this, mCurrentRide)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        }
    }

    /**
     * The booking is stored before the UI thread runs, so the detail button opens the latest ride
     * data.
     */
    override fun onNotificationChange(typeNotification: TypeNotification, notification: NotificationModel) {
        mCurrentRide = notification.data
        runOnUiThread { checkConditionStatus(typeNotification, notification.data) }
    }

    /**
     * If permissions or location services are missing, mMap, handler and mapLoaded are never set
     * and the intent data is never read. The screen then stays empty.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (hasLocationPermissions() && checkLocationServices()) {
            mMap = googleMap!!
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style));
            mMap.uiSettings.isMyLocationButtonEnabled = false
            mMap.uiSettings.isRotateGesturesEnabled = false
            mMap.uiSettings.isTiltGesturesEnabled = false
            mMap.isMyLocationEnabled = false
            mapLoaded = true
            handler = Handler()
            val LEFT = 10F
            val TOP = 10F
            val RIGHT = 400f
            val BOTTOM = 10f
            // The right padding of 400 is reduced to 200 by drawRoute once a route exists.
            MapsUtils.setPaddingLogoGoogle(mMap, this, LEFT, RIGHT, TOP, BOTTOM)
            getIntentData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps the dialog from firing after the activity is gone, and
        // clearing the listeners stops notifications and socket events from reaching it.
        mTimer?.cancel()
        alertDialog?.dismiss()
        NotificationReceivedHandler.listener = null
        mSocket?.disconnect()?.off()
        RideUtil.stopAnimation()
    }

    /**
     * Shows cancel, keeps the booking id and starts the 40-second timeout for a driver to accept.
     */
    override fun onRequestBookingSuccess(response: RequestBookingModel) {
            mBinding.buttonCancel.visibility = View.VISIBLE
            mId = response.id
            showDriverNotFound()
    }

    /**
     * The route is drawn 1000 ms later from a new main-thread Handler, and this model is not
     * stored in mEstimationModel.
     */
    override fun getEstimationSuccess(estimationModel: EstimationModel) {
        Handler().postDelayed({
           drawRoute(estimationModel)
        }, 1000)
    }

    override fun onCancelSuccess(response: BaseBookingModel) {
        finish()
    }

    override fun onServerError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    //region maps

    private fun initMaps() {
        // The !! throws if the fragment is missing or is not a SupportMapFragment.
        mapFragment = (supportFragmentManager.findFragmentById(R.id.maps) as? SupportMapFragment)!!
        mapFragment.getMapAsync(this)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    /**
     * With a drop-off, the camera is fitted by MapsUtils.cameraUpdate. Without one, it centres on
     * the pickup at zoom 16.
     */
    private fun drawPins(pickup: LatLng, dropOff: LatLng?) {
        mMap.addMarker(MapsUtils.markerOptionCenter(pickup, R.drawable.ic_pick_up))
        if (dropOff != null) {
            mMap.addMarker(MapsUtils.markerOptionNormal(dropOff, R.drawable.ic_drop_off))
            mMap.moveCamera(MapsUtils.cameraUpdate(this, pickup, dropOff))
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickup, 16f))
        }
    }

    /**
     * Does nothing when the model or its drop-off coordinate is null. Once past that, a null
     * routes or points throws.
     */
    private fun drawRoute(estimationModel: EstimationModel?) {

        estimationModel?.dropoffCoordinate?.let {
            val LEFT = 10F
            val TOP = 10F
            val RIGHT = 200f
            val BOTTOM = 10f
            MapsUtils.setPaddingLogoGoogle(mMap, this, LEFT, RIGHT, TOP, BOTTOM)


            val routes = estimationModel.routes
            RideUtil.decodingPoint(mMap, routes?.points!!)
        }
    }
    //endregion


    private fun showDriverNotFound() {
        // The task cancels its own timer on its first run, so despite the fixed rate the dialog
        // appears only once, after 40 s. An ACCEPTED status cancels it earlier.
        mTimer = Timer()
        mTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    showDialogDriverNotFound()
                    mTimer?.cancel()
                }
            }
        }, mMinuteForWaitingAccept, mMinuteForWaitingAccept)
    }


    internal fun showDialogDriverNotFound() {
        // The reference is kept so that onDestroy can dismiss the dialog. Pressing OK closes the
        // screen.
        alertDialog = MessageUtils.instance.showDialogMessage(this,
                getString(R.string.no_driver_found),
                getString(R.string.message_no_driver),
                getString(R.string.button_ok), null) {
            finish()
        }
    }


    private fun initView() {
        NotificationReceivedHandler.listener = this

        mBinding.buttonCancel.setOnClickListener(this)
        mBinding.buttonDetail.setOnClickListener(this)
    }


    /**
     * CANCELED_BY_DRIVER reuses the no-driver dialog. ACCEPTED stops the timeout. ARRIVING and
     * STARTED hide cancel. COMPLETED closes the screen and signals ObserverActivity.
     */
    private fun checkConditionStatus(type: TypeNotification, bookingObj: BaseBookingModel?) {
        when (type) {
            TypeNotification.CANCELED_BY_DRIVER -> showDialogDriverNotFound()
            TypeNotification.ACCEPTED -> {
                mTimer?.cancel()
                changeView(bookingObj, getString(R.string.current_ride_status_accept))
            }
            TypeNotification.ARRIVING -> {
                mBinding.buttonCancel.visibility = View.INVISIBLE
                changeView(bookingObj, getString(R.string.current_ride_status_arriving))
            }
            TypeNotification.STARTED -> {
                mBinding.buttonCancel.visibility = View.INVISIBLE
                changeView(bookingObj, getString(R.string.current_ride_status_start))
            }
            TypeNotification.COMPLETED -> {
                finish()
                ObserverActivity.getInstance().setToUpdate()
            }
            else -> Unit
        }
        // This runs after every status, including COMPLETED, and sets up a fresh socket each time,
        // closing the one before.
        initSocket()
        // The listener captures this type, so location updates are filtered by the latest status.
        onEventLocationUpdate(type)
    }


    /**
     * The waiting indicator is hidden and the panel is shown even when ride or driver is null. In
     * that case only the status text is filled in.
     */
    private fun changeView(ride: BaseBookingModel?, statusTitle: String) {
        val driverObj = ride?.driver
        mBinding.textRequestDiver.text = statusTitle
        mBinding.container.visibility = View.VISIBLE
        mBinding.buttonDetail.visibility = View.VISIBLE
        mBinding.ballPulseIndicator.hide()
        driverObj?.let {
            ImageUtil.instance.downloadImage(this,driverObj.profile?.profileImageUrl,mBinding.imageProfile)
            mBinding.textVehicleName.text = it.vehicle?.model
            mBinding.textVehicleNumber.text = it.vehicle?.plateNumber
        }
    }

    //region customer side

    private fun getIntentData() {
        if (intent?.extras != null) {
            if (intent?.extras!!.containsKey(IntentKey.TYPE_NOTIFICATION)) {
                mIsCurrentRide = true
                mCurrentRide = intent?.extras!!.getSerializable(IntentKey.CURRENT_RIDE_KEY) as BaseBookingModel
                mTypeNotification = intent?.extras!!.getSerializable(IntentKey.TYPE_NOTIFICATION) as TypeNotification
                // Missing coordinates fall back to 0.0. The drop-off is built only when
                // dropoffAddress is non-null. For example, with a null address mLatLangDropOff
                // stays null, no estimation is requested, and drawPins zooms to 16 on the pickup.
                mLatLngPickUp = LatLng(mCurrentRide?.pickupLatitude ?: 0.0, mCurrentRide?.pickupLongitude ?: 0.0)

                if (mCurrentRide?.dropoffAddress != null) {
                    mLatLangDropOff = LatLng(mCurrentRide?.dropoffLatitude ?: 0.0,
                            mCurrentRide?.dropoffLongitude ?: 0.0)
                }
                mLatLangDropOff?.let {
                    // vehicleCategoryId is unwrapped with !!, so a resumed ride with a drop-off
                    // must carry a category.
                    val vehicleCategoryId = mCurrentRide?.vehicleCategoryId!!
                    mPresenter.requestEstimation(EstimationParams(mLatLngPickUp!!, mLatLangDropOff!!, vehicleCategoryId))
                }

                // This runs the same status handling as a live notification, including opening the
                // socket.
                checkConditionStatus(mTypeNotification, mCurrentRide)
            } else {
                mLatLngPickUp = intent?.extras!!.getParcelable<Parcelable>(IntentKey.OBJ_LATLNG) as LatLng
                mObjVehicle = intent?.extras!!.getSerializable(IntentKey.VEHICLE_CATEGORY) as VehicleCategoryModel
                if (intent!!.extras!!.containsKey(IntentKey.LATLNG_DROPOFF)) {
                    mLatLangDropOff = intent?.getParcelableExtra<Parcelable>(IntentKey.LATLNG_DROPOFF) as LatLng
                    // The estimate is read from the activity held in
                    // ConfirmBookingActivity.activity, which must still be an instance of that
                    // class.
                    mEstimationModel = (ConfirmBookingActivity.activity as ConfirmBookingActivity).mEstimationModel
                    drawRoute(mEstimationModel)
                }
                // Without a drop-off, toLatitude and toLongitude are null in the request params.
                val fromLatitude = mLatLngPickUp?.latitude
                val fromLongitude = mLatLngPickUp?.longitude
                val toLatitude = mLatLangDropOff?.latitude
                val toLongitude = mLatLangDropOff?.longitude
                val vehicleCategoryId = mObjVehicle.id.toString()
                mPresenter.getRequestRideApi(RequestDriverParams(fromLatitude, fromLongitude, toLatitude, toLongitude,
                        vehicleCategoryId))
            }
            // Pins are drawn after the request is started, and for both paths.
            drawPins(mLatLngPickUp!!, mLatLangDropOff)
        }
    }

    //endregion

    //region socket

    private fun initSocket() {
        // Disconnecting the old socket and calling off() removes its listeners, so events from the
        // previous status stop arriving.
        mSocket?.disconnect()?.off()
        // The user id from the profile session is unwrapped with !!.
        mSocket = SocketManager.instance.initSocket(mProfileSession.userId!!)
        mSocket?.connect()
        connectSocket()
    }

    private fun connectSocket() {
        // On each connect, the socket sends "join" with the user id and the type "customer" so the
        // server can address location events to this customer.
        mSocket?.on(Socket.EVENT_CONNECT) {
            if (mSocket!!.connected()) {
                val data = JSONObject()
                val typeUser: String = "customer"
                data.put("userId", mProfileSession.userId)
                data.put("userType", typeUser)
                mSocket!!.emit("join", data)
            }
        }
    }

    private fun onEventLocationUpdate(typeNotification: TypeNotification) {
        mSocket?.on("location") {
            runOnUiThread {
                val objLatlng = it[0] as JSONObject
                val latitude = objLatlng.getString("latitude").toDouble()
                val longitude = objLatlng.getString("longitude").toDouble()
                val latLng = LatLng(latitude, longitude)
                // During ARRIVING the updates are ignored and mOldLatLng is left unchanged.
                if (typeNotification != TypeNotification.ARRIVING) {
                    if (mOldLatLng != null) {
                        updateMarker(latLng)
                        Log.e(TAG, "Car move on maps $latLng")
                    }
                    mOldLatLng = latLng
                }

            }
        }
    }

    /**
     * Set only in onMapReady, and it gates updateMarker against a map that is not ready.
     */
    private var mapLoaded: Boolean = false
    /**
     * The first call creates a flat marker anchored at its centre and pans the camera. Later calls
     * animate the marker, and the camera follows when the animation ends.
     */
    internal fun updateMarker(latLng: LatLng) {
        if (mapLoaded) {
            val ZOOM = 15f
            if (marker == null) {
                val option = MarkerOptions()
                option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vehicle_shadow))
                option.anchor(0.5F, 0.5F)
                option.flat(true)
                option.position(latLng)
                marker = mMap.addMarker(option)
                moveThread = MoveThread()
                // Zoom 15 is stored here, but MoveThread.run builds its update from newPoint
                // alone, so the camera keeps its current zoom.
                moveThread.setNewPoint(latLng, ZOOM)
                handler.post(this.moveThread)
            } else {
                moveThread.setNewPoint(latLng, mMap.cameraPosition.zoom)
                animateMarkerToICS(marker!!, latLng)
            }
        } else {
            Log.e("map null or not loaded", "")
        }
    }

    /**
     * This is a Runnable posted to handler, not a separate thread. It holds the latest point and
     * pans the camera to it.
     */
    inner class MoveThread : Runnable {
        lateinit var newPoint: LatLng
        var zoom: Float = 16f

        internal fun setNewPoint(latLng: LatLng, zoom: Float) {
            this.newPoint = latLng
            this.zoom = zoom
        }

        override fun run() {
            val update = CameraUpdateFactory.newLatLng(newPoint)
            runOnUiThread {
                mMap.animateCamera(update)
            }
        }
    }


    /**
     * Property.of reaches the marker's getPosition and setPosition by reflection. ObjectAnimator
     * then steps the position through interpolate over 1500 ms before the camera pans.
     */
    private fun animateMarkerToICS(marker: Marker, finalPosition: LatLng) {
        val typeEvaluator = TypeEvaluator<LatLng> { fraction, startValue, endValue ->
            interpolate(fraction, startValue, endValue)
        }

        val property = Property.of(Marker::class.java, LatLng::class.java, "position")
        val animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition)
        animator.duration = 1500
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                handler.post(this@RequestBookingActivity.moveThread)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animator.start()
    }

    /**
     * Latitude is linear: from 11.5 to 11.6, a fraction of 0.5 gives 11.55.
     */
    private fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
        val lat = (b.latitude - a.latitude) * fraction + a.latitude
        var lngDelta = b.longitude - a.longitude

        // Take the shorter way across the 180th meridian
        if (Math.abs(lngDelta) > 180) {
            // For example, 179 to -179 gives a delta of -358, which becomes 2. At fraction 0.5 the
            // longitude is 180, which LatLng wraps to -180.
            lngDelta -= Math.signum(lngDelta) * 360
        }

        val lng = lngDelta * fraction + a.longitude
        return LatLng(lat, lng)
    }

    /**
     * Back does nothing, so the screen closes only through cancel, the no-driver dialog or
     * completion.
     */
    override fun onBackPressed() {}
    //endregion

    companion object {
        /**
         * Used as the log tag for car movement.
         */
        const val TAG = "RequestBookingActivity"

        /**
         * Opens the resume path. The TYPE_NOTIFICATION extra is what getIntentData checks to
         * choose it.
         */
        fun start(context: Context, currentRide: BaseBookingModel, type: TypeNotification) {
            val intent = Intent(context, RequestBookingActivity::class.java)
            intent.putExtra(IntentKey.CURRENT_RIDE_KEY, currentRide)
            intent.putExtra(IntentKey.TYPE_NOTIFICATION, type)
            context.startActivity(intent)
        }
    }
}
