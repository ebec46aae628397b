/*
 * Shows a booking confirmation screen for the pickup point and vehicle category passed to start,
 * lets the user add or clear a drop-off point, and passes the chosen points on to
 * RequestBookingActivity. A drop-off comes back through onActivityResult. When pickup, drop-off
 * and vehicle id are all set, the presenter is asked for an estimate, and the ConfirmBookingView
 * callbacks show the result. The activity registers with the ObserverActivity singleton in
 * onCreate and finishes when it is notified. onDestroy removes that registration and clears the
 * static activity field.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.model.LatLng
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityConfirmBookingBinding
import com.cydano.sovannphumi.userapp.network.param.EstimationParams
import com.cydano.sovannphumi.userapp.observer.ObserverActivity
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.presentation.presenter.ConfirmBookingPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.ConfirmBookingView
import com.cydano.sovannphumi.userapp.util.ImageUtil
import java.util.Observable
import java.util.Observer

class ConfirmBookingActivity : BaseActivity(), ConfirmBookingView, View.OnClickListener, Observer {


    private lateinit var mBinding: ActivityConfirmBookingBinding
    private var mAddressPickUpTitle: String = ""

    private var mLatLngPickUp: LatLng? = null
    private var mLatLangDropOff: LatLng? = null
    private var mObjVehicle: VehicleCategoryModel? = null

    /**
     * Built on first use, which in this class is the first estimation request.
     */
    private val mPresenter: ConfirmBookingPresenter by lazy {
        ConfirmBookingPresenter(this, this)
    }
    var mEstimationModel: EstimationModel? = null

    companion object {
        const val TAG = "ConfirmBookingActivity"
        /**
         * onActivityResult acts only on results that carry this code and RESULT_OK.
         */
        const val REQUEST_DROP_LOCATION = 124
        /**
         * Set in onCreate and cleared in onDestroy only while it still points at the same
         * instance, so a newer instance's assignment is not wiped by an older one being destroyed.
         */
        var activity: Activity? = null

        fun start(
            context: Context,
            addressTitle: String?,
            latLng: LatLng?,
            oBjVehicle: VehicleCategoryModel?
        ) {
            val intent = Intent(context, ConfirmBookingActivity::class.java)
            intent.putExtra(IntentKey.ADDRESS_TITLE, addressTitle)
            intent.putExtra(IntentKey.OBJ_LATLNG, latLng)
            intent.putExtra(IntentKey.VEHICLE_CATEGORY, oBjVehicle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initView and getIntentData run, because both write into
        // its views.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_confirm_booking)
        val toolbar = mBinding.toolbar.toolbar
        val title = getString(R.string.confirm_booking)
        setUpToolBar(toolbar, mBinding.toolbar.toolbarTitle, title)
        initView()
        getIntentData()
        activity = this
        ObserverActivity.getInstance().addObserver(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results or other request codes are ignored, so the previous drop-off state
        // stays as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_DROP_LOCATION) {
            val addressTitle = data?.extras?.getString(IntentKey.ADDRESS_TITLE)
            // The reply must carry "obj_latlng". If data or that extra is missing, the !! throws.
            mLatLangDropOff = data?.getParcelableExtra<LatLng>(IntentKey.OBJ_LATLNG)!!
            mBinding.textDropOffLocationName.visibility = View.VISIBLE
            mBinding.imageAdd.visibility = View.GONE
            mBinding.imageClear.visibility = View.VISIBLE
            mBinding.textDropOff.text = getString(R.string.dropoff_location)
            mBinding.textDropOffLocationName.text = addressTitle

            //Call Api Get pick up and drop off and vehicle Id
            if (mObjVehicle?.id != null && mLatLangDropOff != null && mLatLngPickUp != null) {
                mPresenter.requestEstimation(
                    EstimationParams(
                        mLatLngPickUp!!,
                        mLatLangDropOff!!,
                        mObjVehicle?.id.toString()
                    )
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_drop_off_location -> {
                DropOffLocationActivity.start(this)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
            // Resets the drop-off row to its empty state and hides any shown estimate, so the
            // screen matches the cleared drop-off point.
            R.id.image_clear -> {
                mBinding.textDropOffLocationName.text = ""
                mBinding.imageAdd.visibility = View.VISIBLE
                mBinding.imageClear.visibility = View.GONE
                mBinding.textDropOff.text = getString(R.string.add_drop_off)
                mBinding.textEstimation.visibility = View.GONE
                mBinding.textEstimation.text = ""
                mLatLangDropOff = null
            }
            R.id.button_confirm_booking -> {
                val intent = Intent(this, RequestBookingActivity::class.java)
                intent.putExtra(IntentKey.OBJ_LATLNG, mLatLngPickUp)
                intent.putExtra(IntentKey.VEHICLE_CATEGORY, mObjVehicle)
                // The drop-off extra is added only when a point is set, so after a clear
                // RequestBookingActivity receives no drop-off key at all.
                mLatLangDropOff?.let {
                    intent.putExtra(IntentKey.LATLNG_DROPOFF, it)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Any notification finishes this screen. The observable and argument are not inspected.
     */
    override fun update(o: Observable?, arg: Any?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deregistering lets the singleton and the static field stop referencing this destroyed
        // activity.
        ObserverActivity.getInstance().deleteObserver(this)
        if (activity === this) activity = null
    }

    /**
     * Called by the presenter after a successful estimation request. The model is kept in a public
     * field as well as being shown.
     */
    override fun getEstimationSuccess(estimationModel: EstimationModel) {
        mEstimationModel = estimationModel
        mBinding.textEstimation.visibility = View.VISIBLE
        // For example, an estimatedPrice of 15000 shows the estimated_cost string, a space, then
        // "15000 KHR".
        mBinding.textEstimation.text =
            getString(R.string.estimated_cost) + " " + estimationModel.estimatedPrice + " KHR"
    }

    /**
     * Server errors are passed to the base class handler with no extra argument.
     */
    override fun onServerError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    /**
     * Both loading callbacks toggle the same progress dialog from BaseActivity.
     */
    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    private fun initView() {
        mBinding.addDropOffLocation.setOnClickListener(this)
        mBinding.imageClear.setOnClickListener(this)
        mBinding.buttonConfirmBooking.setOnClickListener(this)
    }

    private fun getIntentData() {
        // With no extras at all, the fields keep their defaults. If extras exist but the title or
        // pickup is missing, the !! throws. A missing vehicle makes the cast throw.
        if (intent.extras != null) {
            mAddressPickUpTitle = intent.getStringExtra(IntentKey.ADDRESS_TITLE)!!
            mLatLngPickUp = intent.getParcelableExtra<LatLng>(IntentKey.OBJ_LATLNG)!!
            mObjVehicle = intent.getSerializableExtra(IntentKey.VEHICLE_CATEGORY) as VehicleCategoryModel
            mBinding.textPickupAddress.text = mAddressPickUpTitle
            // The vehicle image and name are filled only for a non-null vehicle.
            mObjVehicle?.let {
                ImageUtil.instance.downloadImage(this, it.imageUrl, mBinding.imageVehicle)
                mBinding.textVehicleName.text = it.name
            }
        }
    }
}
