/*
 * Shows the driver and trip details of a booking passed in through the intent, and closes itself
 * when the shared ObserverActivity notifies it. onCreate binds the layout, reads the serialized
 * BaseBookingModel and fills the views, wires the close button, then registers as an observer.
 * onDestroy unregisters it again. The close button and the observer notification both go through
 * finish, which plays a slide-down transition.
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
import com.cydano.sovannphumi.userapp.databinding.ActivityDriverInfoBinding
import com.cydano.sovannphumi.userapp.observer.ObserverActivity
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.util.ImageUtil
import java.util.Observable
import java.util.Observer

class DriverInfoActivity : BaseActivity(), View.OnClickListener, Observer {
    private lateinit var mBinding: ActivityDriverInfoBinding
    /**
     * Assigned only when the intent has extras; setValueToView, its only reader, runs in that same
     * branch.
     */
    private lateinit var mBookingModel: BaseBookingModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_driver_info)
        getIntentData()
        initView()
        // Registered after the views are filled, and paired with deleteObserver in onDestroy so
        // the shared instance holds no reference to a destroyed activity.
        ObserverActivity.getInstance().addObserver(this)
    }

    /**
     * Any notification closes the screen; the observable and argument are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        ObserverActivity.getInstance().deleteObserver(this)
    }

    private fun getIntentData() {
        if (intent.extras != null) {
            // Reads the model that startIntentActivity stored under the same key.
            mBookingModel = (intent.getSerializableExtra(IntentKey.PROFILE_OBJ_KEY)) as BaseBookingModel
            setValueToView()
        }
    }

    private fun setValueToView() {
        with (mBookingModel) {
            // A missing driver or profile gives an empty URL, which is passed to ImageUtil as is.
            val url = driver?.profile?.profileImageUrl.orEmpty()
            ImageUtil.instance.downloadImage(this@DriverInfoActivity, url, mBinding.imageProfile)

            mBinding.textVehicleName.text = driver?.vehicle?.model
            mBinding.textVehicleNumber.text = driver?.vehicle?.plateNumber
            // If driver or clientId is null, the chain yields null and the TextView shows empty
            // text.
            mBinding.textPhoneNumber.text = driver?.clientId?.fullPhoneNumber()
            mBinding.textPickupAddress.text = pickupAddress
            // Only drop-off has a fallback string; a null pickupAddress leaves that field empty.
            mBinding.textDropoffAddress.text = dropoffAddress ?: getString(R.string.no_destination)
        }
    }

    companion object {
        fun startIntentActivity(context: Context, bookingModel: BaseBookingModel?) {
            val intent = Intent(context, DriverInfoActivity::class.java)

            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities
            // above an existing instance of this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            intent.putExtra(IntentKey.PROFILE_OBJ_KEY, bookingModel)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_close -> {
                finish()
            }
        }
    }

    private fun initView() {
        mBinding.imageClose.setOnClickListener(this)
    }

    /**
     * Overridden so every finish call, from the close button or the observer, applies the
     * slide-down animation pair.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down)
    }
}
