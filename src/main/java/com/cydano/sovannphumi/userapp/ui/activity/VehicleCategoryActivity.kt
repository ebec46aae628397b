/*
 * Lists vehicle categories for an already chosen pickup, and a tap opens ConfirmBookingActivity
 * with the pickup title, its coordinates and the tapped category. Categories come from
 * DatabaseHandler when it holds rows; otherwise VehicleCategoryPresenter fetches them and calls
 * back onVehicleSuccess or onVehicleError. The adapter is built 100 ms after onCreate, and the
 * request is issued only inside that delayed block, so mAdapter exists before onVehicleSuccess
 * uses it. The activity also observes the ObserverActivity singleton and closes on any
 * notification.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.ViewTreeObserver

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.model.LatLng
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.adapter.VehicleAdapter
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.database.DatabaseHandler
import com.cydano.sovannphumi.userapp.databinding.ActivityVehicleCategoryBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.observer.ObserverActivity
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.presentation.presenter.VehicleCategoryPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.VehicleCategoryView

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

class VehicleCategoryActivity : BaseActivity(), VehicleCategoryView,
    Observer {


    /**
     * Arguments are ignored, so any notification from ObserverActivity finishes this screen;
     * registration is added in onCreate and removed in onDestroy.
     */
    override fun update(o: Observable?, arg: Any?) {
        finish()
    }

    override fun showLoading() {
    }

    override fun hindLoading() {
    }

    /**
     * Replaces the whole cache, then fills the list from the database rather than from
     * listVehicle, so the screen shows exactly what was stored; mVehicleList is the adapter's own
     * list, so notifyDataSetChanged redraws it.
     */
    override fun onVehicleSuccess(listVehicle: ArrayList<VehicleCategoryModel>) {
        mDatabase.deleteAllData()
        listVehicle.forEach {
            mDatabase.addVehicleCategory(it)
        }

        mVehicleList.addAll(mDatabase.getAllVehicleCategory())
        mAdapter.notifyDataSetChanged()

        // Replaces the listener set in setupVehicleAdapter.
        mAdapter.setOnItemClickListener(object : OnItemClickListener<VehicleCategoryModel> {
            override fun itemClick(position: Int, item: VehicleCategoryModel) {
                ConfirmBookingActivity.start(
                    this@VehicleCategoryActivity, mAddressPickUpTitle, mLatLngPickUp!!,
                    item
                )

            }

        })

    }

    override fun onVehicleError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel,null)
    }

    /**
     * Created on first use, which happens only when the database holds no categories.
     */
    private val mPresenter: VehicleCategoryPresenter by lazy {
        VehicleCategoryPresenter(
            this,
            this
        )
    }

    private val mDatabase: DatabaseHandler by lazy { DatabaseHandler(this) }
    lateinit var mAdapter: VehicleAdapter
    lateinit var mBinding: ActivityVehicleCategoryBinding

    /**
     * Shared with VehicleAdapter by reference; items are only appended, never cleared.
     */
    var mVehicleList = arrayListOf<VehicleCategoryModel>()
    var mAddressPickUpTitle: String = ""
    var mLatLngPickUp: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_vehicle_category)
        setUpToolBar(
            mBinding.toolbar.toolbar,
            mBinding.toolbar.toolbarTitle,
            getString(R.string.choose_service)
        )

        setupVehicleAdapter()
        // Runs synchronously, before the delayed block in setupVehicleAdapter, so the pickup
        // fields are filled before any tap can read them.
        getIntentData()

        ObserverActivity.getInstance()
            .addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ObserverActivity.getInstance().deleteObserver(this)
    }

    private fun setupVehicleAdapter() {
        // The layout listener keeps storing the list height plus 10, e.g. 800 becomes 810, and the
        // adapter receives the last stored value when the delayed block runs, or 0 if no layout
        // pass has happened yet.
        var heightRecyclerView = 0
        mBinding.recyclerViewVehicle.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                heightRecyclerView = mBinding.recyclerViewVehicle.height + 10
            }

        })


        // The Handler is created on the main thread, so this body runs on the UI thread about 100
        // ms later, giving the first layout pass time to run.
        Handler().postDelayed({

            mAdapter = VehicleAdapter(
                this,
                heightRecyclerView,
                mVehicleList
            )
            mBinding.recyclerViewVehicle.run {
                layoutManager = LinearLayoutManager(this@VehicleCategoryActivity)
                itemAnimator = DefaultItemAnimator()
                adapter = mAdapter
            }


            mAdapter.setOnItemClickListener(object : OnItemClickListener<VehicleCategoryModel> {
                override fun itemClick(position: Int, item: VehicleCategoryModel) {
                    runOnUiThread {
                        ConfirmBookingActivity.start(
                            this@VehicleCategoryActivity,
                            mAddressPickUpTitle,
                            mLatLngPickUp!!,
                            item
                        )
                    }

                }

            })

            // check database
            if (mDatabase.getRecordVehicle() > 0) {
                mVehicleList.addAll(mDatabase.getAllVehicleCategory())
                mAdapter.notifyDataSetChanged()
            } else {
                // nothing cached yet: load the categories from the server
                mPresenter.vehicleCategoryApi()
            }

        }, 100)
    }

    /**
     * With extras, ADDRESS_TITLE must be present (the !! throws otherwise) and OBJ_LATLNG must
     * hold a LatLng or the cast throws; without extras the title stays empty and the position
     * stays null, which the tap handlers' !! then rejects.
     */
    private fun getIntentData() {
        if (intent.extras != null) {

            mAddressPickUpTitle = intent.getStringExtra(IntentKey.ADDRESS_TITLE)!!
            mLatLngPickUp = intent.getParcelableExtra<Parcelable>(IntentKey.OBJ_LATLNG) as LatLng
        }
    }

    companion object {
        private val instance = VehicleCategoryActivity()
        fun getInstance(): VehicleCategoryActivity {
            return instance
        }

        /**
         * Stores the pickup title and coordinates under the keys getIntentData reads back; no
         * NEW_TASK flag is added here, unlike TermConditionActivity.
         */
        fun start(context: Context, addressPickUp: String, latLng: LatLng) {
            val intent = Intent(context, VehicleCategoryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(IntentKey.ADDRESS_TITLE, addressPickUp)
            // getIntentData reads it back under the same key.
            intent.putExtra(IntentKey.OBJ_LATLNG, latLng)

            context.startActivity(intent)
        }


        const val TAG = "RequestBookingActivity"
    }


}
