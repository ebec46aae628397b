/*
 * Shows one notification's title, subtitle, date and message, taken from the item that
 * NotificationActivity puts into the launching intent through start.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityNotificationDetailBinding
import com.cydano.sovannphumi.userapp.presentation.model.NotificationListModel
import com.cydano.sovannphumi.userapp.util.ConvertUtils

class NotificationDetailActivity : BaseActivity() {

    private lateinit var mBinding: ActivityNotificationDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_notification_detail)
        init()
        getIntentData()
    }

    private fun getIntentData() {
        // Expects a NotificationListModel.Data under OBJ_NOTIFICATION, as start puts it; title and
        // createdAt are asserted non-null below.
        val data = intent.getSerializableExtra(IntentKey.OBJ_NOTIFICATION) as NotificationListModel.Data
        setUpToolBar(mBinding.header.toolbar, data.title!!)
        mBinding.textSubTitle.text = data.subTitle
        mBinding.textDate.text = ConvertUtils.convertDate(data.createdAt!!, 7)
        mBinding.textContent.text = data.message
    }

    private fun init() {

    }

    companion object {
        /**
         * Puts the item under the same key that getIntentData reads; CLEAR_TOP drops activities
         * above an existing instance of this screen in the task.
         */
        fun start(context: Context, items: NotificationListModel.Data) {
            Intent(context, NotificationDetailActivity::class.java).run {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(IntentKey.OBJ_NOTIFICATION, items)
                context.startActivity(this)
            }
        }
    }
}
