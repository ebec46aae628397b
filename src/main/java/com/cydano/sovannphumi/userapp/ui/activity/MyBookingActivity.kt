package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.adapter.MyBookingAdapter
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityMyBookingBinding
import com.cydano.sovannphumi.userapp.enums.TypeLoading
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.BookingHistoryModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.presenter.MyBookingPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.MyBookingView

/**
 * my booking activity handles all of process with my booking
 * callback received at [MyBookingView] interface
 */
class MyBookingActivity : BaseActivity(), MyBookingView, SwipeRefreshLayout.OnRefreshListener {

    private var mPresenter: MyBookingPresenter = MyBookingPresenter(this, this)
    private lateinit var mBinding: ActivityMyBookingBinding
    private var mTypeLoading: TypeLoading? = null
    private lateinit var mAdapterMyBooking: MyBookingAdapter

    private var mArrayBookingHistory: ArrayList<BaseBookingModel> = ArrayList()
    private lateinit var mLinearLayout: LinearLayoutManager

    //use for pageable
    private var limit: Int = 15
    private var offSet: Int = 0
    private var loading: Boolean = true

    //config scroll listener
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisibleItems: Int = 0

    companion object {
        /**
         * TAG is my booking activity
         */
        const val TAG = "MyBookingActivity"

        /**
         * intent to my booking activity
         * @param context is where the activity from
         */
        fun startIntentActivity(context: Context) {
            val intent = Intent(context, MyBookingActivity::class.java)
            // NEW_TASK allows this to start from a non-activity context; CLEAR_TOP reuses an
            // existing instance and clears activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_my_booking)
        setUpToolBar(mBinding.toolbar, mBinding.toolbarTitle, getString(R.string.title_my_bookings))
        init()
        setUpRecyclerMyTrip()
        recyclerScrollListener()
        mPresenter.getMyBookingListApi(limit, offSet, TypeLoading.DIALOG)
    }

    /**
     * finish activity and dismiss animation directly down
     */
    override fun finish() {
        super.finish()
        // The transition is overridden after finishing so the screen slides down instead of using
        // the default exit animation.
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down)
    }

    /**
     * need to refresh list when swipe top view
     */
    override fun onRefresh() {
        // Resetting the offset makes the next success replace the list rather than append to it.
        offSet = 0
        mPresenter.getMyBookingListApi(limit, offSet, TypeLoading.SWIPE)
    }

    /**
     * show loading when request is started
     * @param typeLoading kind of loading indicator to show
     */
    override fun showLoading(typeLoading: TypeLoading) {
        mTypeLoading = typeLoading
        loadingType(typeLoading, false)
    }

    /**
     * hide loading when request is terminated
     * @param typeLoading kind of loading indicator to hide
     */
    override fun hideLoading(typeLoading: TypeLoading) {
        loadingType(typeLoading, true)
    }

    /**
     * callback from [MyBookingPresenter] when parsing response remote source is complete
     * then call startIntentActivity from [BookingDetailActivity]
     * @param bookingDetails response data from remote source as [BaseBookingModel]
     */
    override fun onMyBookingDetails(bookingDetails: BaseBookingModel) {
        BookingDetailActivity.startIntentActivity(this, bookingDetails)
    }

    /**
     * response for get booking list data from repository
     * @param bookingHistoryModel response data from remote as [BookingHistoryModel]
     */
    override fun onGetMyBookingSuccess(bookingHistoryModel: BookingHistoryModel) {
        // An offset of 0 means a first load or a refresh, so the list is replaced instead of
        // appended to.
        if (offSet == 0) mArrayBookingHistory.clear()
        // The response must carry non-null data, or this throws.
        mArrayBookingHistory.addAll(bookingHistoryModel.data!!)
        mAdapterMyBooking.notifyDataSetChanged()
        // The empty view depends on the whole merged list, not just the latest page.
        mBinding.containerEmpty.visibility = if (mArrayBookingHistory.isEmpty()) View.VISIBLE else View.GONE
        // The loading flag also means more pages exist, so a missing hasNext stops further paging.
        loading = bookingHistoryModel.hasNext ?: false
    }

    /**
     * show error response from remote source, basically this is api response
     * @param errorModel is response error map to [ErrorModel]
     */
    override fun onResponseError(errorModel: ErrorModel) {
        pageFailed()
        showErrorFromServer(errorModel, null)
    }

    override fun onFailure(throwable: Throwable) {
        pageFailed()
        super.onFailure(throwable)
    }

    /**
     * A page request that failed is asked for again on the next scroll.
     */
    private fun pageFailed() {
        if (mTypeLoading == TypeLoading.PROGRESS) {
            offSet -= limit
            loading = true
        }
    }

    /**
     * register the swipe refresh listener
     */
    private fun init() {
        mBinding.swipeRefresh.setOnRefreshListener(this)
    }

    /**
     * setup recycler view for my booking
     */
    private fun setUpRecyclerMyTrip() {
        // The adapter is given this same list, so the clear and addAll in onGetMyBookingSuccess
        // show up after notifyDataSetChanged.
        mAdapterMyBooking = MyBookingAdapter(this, mArrayBookingHistory)
        mLinearLayout = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mBinding.recyclerMytrip.layoutManager = mLinearLayout
        mBinding.recyclerMytrip.adapter = mAdapterMyBooking

        mAdapterMyBooking.setOnItemClickListener(object : OnItemClickListener<BaseBookingModel> {
            /**
             * request booking details of the clicked item
             * @param position of all list
             */
            override fun itemClick(position: Int, item: BaseBookingModel) {
                // A clicked item must have a non-null id.
                mPresenter.getBookingDetailsApi(item.id!!)
            }
        })
    }

    /**
     * change loading type depends on param [typeLoading] and trigger event the need to be loading screen [isComplete]
     */
    private fun loadingType(typeLoading: TypeLoading, isComplete: Boolean) {
        when (typeLoading) {
            // isComplete is inverted, so the indicator shows while the request is running.
            TypeLoading.DIALOG -> mProgressDialog.setProgressLoading(!isComplete)
            TypeLoading.SWIPE -> mBinding.swipeRefresh.isRefreshing = !isComplete
            else -> mBinding.progressBar.visibility = if (isComplete) View.GONE else View.VISIBLE
        }
    }

    /**
     * creating event for recycler scrollview in order to manage pagination
     */
    private fun recyclerScrollListener() {
        mBinding.recyclerMytrip.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can request another page.
                if (dy > 0) {
                    visibleItemCount = mLinearLayout.childCount
                    totalItemCount = mLinearLayout.itemCount
                    pastVisibleItems = mLinearLayout.findFirstVisibleItemPosition()
                    // loading is cleared before the request so repeated scroll events cannot fire
                    // the same page twice; a response or a failure sets it again. Example: 5
                    // visible items starting at position 10 of 15 gives 15 >= 15, so the next page
                    // loads.
                    if (loading && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        loading = false
                        // Offsets step by limit: 0, 15, 30 for pages one, two and three.
                        offSet += limit
                        mPresenter.getMyBookingListApi(limit, offSet, TypeLoading.PROGRESS)
                    }
                }
            }
        })
    }
}
