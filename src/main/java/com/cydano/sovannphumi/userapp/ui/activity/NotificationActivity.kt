/*
 * Shows the user's notifications as a list paged 15 at a time, fetched with the session's access
 * token, with pull-to-refresh and more pages loaded on scrolling to the end. The presenter calls
 * back showLoading, hideLoading and then getNotificationSuccess, getNotificationError or
 * onFailure. showLoading records which kind of load is running, and the later callbacks read that
 * record to choose between replacing and appending, and whether to roll back the offset. offSet
 * and loading are shared by the scroll listener, onRefresh and these callbacks.
 */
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
import com.cydano.sovannphumi.userapp.adapter.NotificationAdapter
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityNotificationBinding
import com.cydano.sovannphumi.userapp.enums.TypeLoading
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationListModel
import com.cydano.sovannphumi.userapp.presentation.presenter.NotificationPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.NotificationView

class NotificationActivity : BaseActivity(), NotificationView, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mBinding: ActivityNotificationBinding

    private lateinit var mAdapterNotification: NotificationAdapter

    /**
     * Handed to the adapter by reference, so it is edited in place and followed by
     * notifyDataSetChanged.
     */
    private val mArrayNotification = arrayListOf<NotificationListModel.Data>()

    /**
     * Kind of the most recently started load, set in showLoading.
     */
    private lateinit var mTypeLoading: TypeLoading

    private lateinit var mLinearLayout: LinearLayoutManager

    /**
     * Index of the first item of the last requested page, stepping by 15, e.g. 0, 15, 30.
     */
    private var offSet = 0

    /**
     * True while the server reports more pages and no page request is pending; gates the scroll
     * listener.
     */
    private var loading: Boolean = true

    private var pastVisibleItems = 0

    private var visibleItemCount = 0

    private var totalItemCount = 0

    private lateinit var mPresenter: NotificationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_notification)
        setUpToolBar(
            mBinding.toolbar.toolbar,
            mBinding.toolbar.toolbarTitle,
            getString(R.string.title_notifications)
        )
        // init must come first because it creates mPresenter, and the adapter must exist before
        // any success callback uses it.
        init()
        setUpRecyclerNotification()
        recyclerScrollListener()
        mPresenter.getNotificationApi(
            mProfileSession.accessToken,
            15,
            offSet,
            TypeLoading.DIALOG
        )
    }

    private fun init() {
        mPresenter = NotificationPresenter(this)
        mBinding.swipeRefresh.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        // Going back to offset 0 refetches the first page, and the SWIPE type makes the success
        // handler clear the list first.
        offSet = 0
        mPresenter.getNotificationApi(
            mProfileSession.accessToken,
            15,
            offSet,
            TypeLoading.SWIPE
        )
    }

    override fun showLoading(typeLoading: TypeLoading) {
        mTypeLoading = typeLoading
        loadingType(typeLoading, false)
    }

    override fun hideLoading(typeLoading: TypeLoading) {
        loadingType(typeLoading, true)
    }

    override fun getNotificationSuccess(notificationModel: NotificationListModel) {
        // Paging loads append; swipe and dialog loads replace the list
        when (mTypeLoading) {
            TypeLoading.SWIPE -> mArrayNotification.clear()
            TypeLoading.DIALOG -> mArrayNotification.clear()
            else -> Unit
        }
        mArrayNotification.addAll(notificationModel.data)
        mAdapterNotification.notifyDataSetChanged()
        mBinding.containerEmpty.visibility = if (mArrayNotification.isEmpty() == true) View.VISIBLE else View.GONE
        // The server's hasNext decides whether further scrolling may request another page.
        loading = notificationModel.hasNext!!
    }

    private fun setUpRecyclerNotification() {
        mAdapterNotification = NotificationAdapter(mArrayNotification)
        mLinearLayout = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mBinding.recyclerMytrip.layoutManager = mLinearLayout
        mBinding.recyclerMytrip.adapter = mAdapterNotification
        mAdapterNotification.setOnItemClickListener(object :
            OnItemClickListener<NotificationListModel.Data> {
            override fun itemClick(position: Int, item: NotificationListModel.Data) {
                NotificationDetailActivity.start(this@NotificationActivity, item)
            }
        })
    }

    /**
     * Maps each load kind to its own indicator: DIALOG to the progress dialog, SWIPE to the
     * refresh spinner, and any other kind to the layout's progress bar. A true isComplete hides
     * it.
     */
    private fun loadingType(typeLoading: TypeLoading, isComplete: Boolean) {
        when (typeLoading) {
            TypeLoading.DIALOG -> mProgressDialog.setProgressLoading(!isComplete)
            TypeLoading.SWIPE -> mBinding.swipeRefresh.isRefreshing = !isComplete
            else -> mBinding.progressBar.visibility = if (isComplete) View.GONE else View.VISIBLE
        }
    }

    /**
     * Scroll listener
     */
    private fun recyclerScrollListener() {
        mBinding.recyclerMytrip.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can reach the end.
                if (dy > 0) {
                    visibleItemCount = mLinearLayout.childCount
                    totalItemCount = mLinearLayout.itemCount
                    pastVisibleItems = mLinearLayout.findFirstVisibleItemPosition()
                    if (loading) {
                        // With 15 items, first visible position 9 and 6 children on screen, 9 + 6
                        // = 15 reaches the end and requests offset 15.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            // Cleared before the request so later scroll events don't request the
                            // same page again; a failure sets it back.
                            loading = false
                            offSet += 15
                            mPresenter.getNotificationApi(
                                mProfileSession.accessToken,
                                15,
                                offSet,
                                TypeLoading.PROGRESS
                            )
                        }
                    }
                }
            }
        })
    }

    override fun getNotificationError(errorModel: ErrorModel) {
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
        // Only a paging load moved the offset, so only then is it undone. For example, a failed
        // request for 30 goes back to 15, and the next qualifying scroll asks for 30 again.
        if (mTypeLoading == TypeLoading.PROGRESS) {
            offSet -= 15
            loading = true
        }
    }

    companion object {
        /**
         * NEW_TASK lets a non-activity context launch this screen, and CLEAR_TOP drops activities
         * above an existing instance in the task.
         */
        fun startIntentActivity(context: Context) {
            Intent(context, NotificationActivity::class.java).run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(this)
            }
        }
    }
}
