/*
 * Shows the summary of a finished ride passed in through the launching intent and lets the user
 * submit a star rating for its driver. startIntentActivity puts the booking into the intent.
 * onCreate inflates the layout, reads that booking and fills the views, then wires the rate
 * button. A click turns the rating bar and booking id into request params for the presenter, which
 * calls back into the RateView methods here for loading, success and error. On success the screen
 * finishes if a task is already based on HomeScreenActivity, otherwise it opens that screen.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityCompletedBookingBinding
import com.cydano.sovannphumi.userapp.network.param.RequestRateParams
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.RatingModel
import com.cydano.sovannphumi.userapp.presentation.presenter.RatingDriverPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.RateView
import com.cydano.sovannphumi.userapp.util.ConvertUtils

class CompletedBookingActivity : BaseActivity(), RateView, View.OnClickListener {


    companion object {
        fun startIntentActivity(context: Context, bookinghistory: BaseBookingModel?) {
            val intent = Intent(context, CompletedBookingActivity::class.java)
            // NEW_TASK lets this be started from a context that is not itself an activity.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            )
            // The key must match the one read in getIntentData.
            intent.putExtra(IntentKey.PROFILE_OBJ_KEY, bookinghistory)
            context.startActivity(intent)
        }
    }

    private lateinit var mBinding: ActivityCompletedBookingBinding
    private var mBookingModel: BaseBookingModel? = null
    private var mCreate: String? = null

    /**
     * Lazy, so the presenter is only built on the first rate click.
     */
    private val mPresenter: RatingDriverPresenter by lazy {
        RatingDriverPresenter(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView<ActivityCompletedBookingBinding>(
            this,
            R.layout.activity_completed_booking
        )
        // The binding must already be set here, because setValueToView writes straight into its
        // views.
        getIntentData()
        initView()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The rating is read at click time, so whatever the bar shows when tapped is what gets
            // sent.
            R.id.button_rate_ride -> mPresenter.ratingDriverApi(validationField())
        }

    }

    override fun onRatingDriverSuccesss(ratingModel: RatingModel) {
        // A running home screen is simply returned to by finishing, while otherwise a fresh one is
        // started so the user is not left with no screen.
        if (isRunning(this, HomeScreenActivity::class.java)) {
            finish()
        } else {
            HomeScreenActivity.start(this)
        }
    }

    override fun onRatingError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    private fun getIntentData() {
        if (intent.extras != null) {
            // Any extras present are expected to hold a BaseBookingModel under this key, since the
            // cast to a non-null type throws when the value is absent.
            mBookingModel = intent.getSerializableExtra(IntentKey.PROFILE_OBJ_KEY) as BaseBookingModel
            setValueToView()
        }
    }

    private fun initView() {
        mBinding.buttonRateRide.setOnClickListener(this)
    }

    private fun validationField(): RequestRateParams {
        // The rating bar gives a Float, so four stars is sent as the string "4.0" together with
        // the booking id.
        return mBinding.ratingDriver.rating.toString().run {
            RequestRateParams(mBookingModel?.id, this, null)
        }
    }

    private fun setValueToView() {

        mBookingModel?.let { model ->
            mCreate = model.createdAt.orEmpty()
            mBinding.textPrice.text = ConvertUtils.convertCurrency(model.price, this)
            mBinding.textTimePickup.text = ConvertUtils.convertDate(model.arrivedAt, 8)
            mBinding.textPickupAddress.text = model.pickupAddress.orEmpty()
            mBinding.textTimeDropoff.text = ConvertUtils.convertDate(model.completedAt, 8)
            mBinding.textDropoffAddress.text =
                model.dropoffAddress ?: getString(R.string.no_destination)
            mBinding.textDriverId.text = "ID ${model.driver?.driverNo.orEmpty()}"
            mBinding.textVehicleName.text = model.driver?.vehicle?.model.orEmpty()

            // For example, distance "5.2" and duration 12 display as "5.2km / 12min".
            mBinding.textDistance.text = "${model.distance.orEmpty()}km / ${model.duration}min"
            mBinding.textCalculation.text = ConvertUtils.convertCurrency(model.price, this)

        }
    }

    // True if a running task has an activity of the given class as its base activity.
    private fun isRunning(context: Context, activityClass: Class<*>): Boolean {
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every task the system will report, and a match is made on the
        // fully qualified class name.
        return activityManager.getRunningTasks(Int.MAX_VALUE).any {
            activityClass.name == it.baseActivity!!.className
        }
    }


}
