/*
 * Lists help entries in a vertical RecyclerView and opens a link or the system location settings
 * when one is tapped. onCreate sets the layout and toolbar title. onStart rebuilds the list and
 * adapter each time the screen becomes visible, so URLs are read again from mProfileSession.
 * addHelpData supplies four entries, and the click handler picks the action by the tapped row's
 * position, not by the item's id.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.adapter.HelpAdapter
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityHelpBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.HelpModel

class HelpActivity : BaseActivity() {
    private lateinit var mBinding: ActivityHelpBinding

    companion object {
        fun startIntentActivity(context: Context) {
            val intent = Intent(context, HelpActivity::class.java)

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // No extras are passed; the screen takes all its data from mProfileSession.
            context.startActivity(intent)
        }

        const val TAG = "HelpActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_help)

        setUpToolBar(mBinding.toolbar.toolbar, mBinding.toolbar.toolbarTitle,
                getString(R.string.title_help))
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning from the browser or location settings creates a
        // fresh adapter with current session values.
        setUpRecyclerHelp()
    }

    private fun setUpRecyclerHelp() {
        val adapter = HelpAdapter(this@HelpActivity, addHelpData())
        val mLayoutManager = LinearLayoutManager(this@HelpActivity, RecyclerView.VERTICAL, false)
        mBinding.recyclerView.layoutManager = mLayoutManager
        mBinding.recyclerView.adapter = adapter
        adapter.setOnItemClick(object : OnItemClickListener<HelpModel> {
            override fun itemClick(position: Int, item: HelpModel) {
                // Position 2 is the third row built by addHelpData, the location information entry
                // with an empty URL, so it opens location settings instead; reordering the rows
                // means changing this index.
                if(position == 2){
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 0)
                }else {
                    // Other rows open their stored URL with ACTION_VIEW, e.g. position 0 opens the
                    // terms and conditions URL from the session.
                    val urlContent = item.urlContent
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlContent))
                    startActivity(browserIntent)
                }

            }
        })
    }

    private fun addHelpData(): ArrayList<HelpModel> {
        val helpList = ArrayList<HelpModel>()
        // The first argument is an id string (2, 3, 5, 6), not a position; list positions run 0 to
        // 3. orEmpty turns a missing session value into an empty URL.
        helpList.add(HelpModel("2", getString(R.string.terms_conditions), mProfileSession.termAndCondition.orEmpty()))
        helpList.add(HelpModel("3", getString(R.string.privacy_policy), mProfileSession.privacyPolicy.orEmpty()))
        helpList.add(HelpModel("5", getString(R.string.location_information), ""))
        helpList.add(HelpModel("6", getString(R.string.contact_us), mProfileSession.contactUs.orEmpty()))
        return helpList
    }
}
