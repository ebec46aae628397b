/*
 * Shows the receipt for one booking. A caller passes a BaseBookingModel to startIntentActivity,
 * which stores it as a serializable extra. onCreate inflates the data-bound layout and toolbar,
 * then reads the model back and fills each text view from it. Missing model fields fall back to
 * "0" or empty text, so no view is left unset.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityBookingDetailBinding
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.util.ConvertUtils

class BookingDetailActivity : BaseActivity() {

    private var mBookingModel: BaseBookingModel? = null
    private lateinit var mBinding: ActivityBookingDetailBinding

    companion object {
        fun startIntentActivity(context: Context, bookingModel: BaseBookingModel) {
            val intent = Intent(context, BookingDetailActivity::class.java)
            // NEW_TASK lets a non-activity Context start this screen. CLEAR_TOP removes activities
            // above an existing instance of this screen in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(IntentKey.PROFILE_OBJ_KEY, bookingModel)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_booking_detail)
        setUpToolBar(mBinding.toolbar.toolbar, mBinding.toolbar.toolbarTitle, getString(R.string.receipt))
        getIntentData()
    }

    private fun getIntentData(){
        if(intent.extras!=null){
            // Runs only when the intent has extras, and reads the model under the same key
            // startIntentActivity wrote.
            mBookingModel = intent.getSerializableExtra(IntentKey.PROFILE_OBJ_KEY) as BaseBookingModel
            setValueToView()
        }
    }

    private fun setValueToView(){
        mBookingModel?.let {
            // For example, distance 5 and duration 12 give "5" + km text + "/" + "12" + minute
            // text. A null part shows as "0".
            mBinding.textDistance.text = StringBuilder().append(it.distance ?: "0").append(getString(R.string.km)).append("/").append(it.duration ?: "0").append(getString(R.string.minute)).toString()
            mBinding.textPrice.text = ConvertUtils.convertCurrency(it.price,this)
            mBinding.textTimePickup.text = ConvertUtils.convertDate(it.arrivedAt,8)
            mBinding.textPickupAddress.text = it.pickupAddress ?: ""
            mBinding.textTimeDropoff.text = ConvertUtils.convertDate(it.completedAt,8)
            mBinding.textDropoffAddress.text = it.dropoffAddress ?: ""
            // A missing driver still shows the "ID " prefix with nothing after it.
            mBinding.textDriverId.text =  StringBuilder().append("ID ").append(it.driver?.driverNo ?: "").toString()
            mBinding.textVehicleName.text = it.driver?.vehicle?.model ?: ""
            // The same price feeds this view and textPrice, but only here is a null price replaced
            // with an empty string before conversion.
            mBinding.textCalculation.text = ConvertUtils.convertCurrency(it.price ?: "" , this)
            mBinding.textBookingNo.text = it.bookingNo ?: ""
            // Uses createdAt with a different format code from the pickup and drop-off times.
            mBinding.textDate.text = ConvertUtils.convertDate(it.createdAt,3)
        }
    }
}
