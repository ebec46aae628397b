/*
 * Turns typed text into place suggestions and returns one chosen place to the caller. Text of
 * three or more characters goes to the Places client as an autocomplete query limited to country
 * code "kh", and the predictions fill the adapter's list. Tapping a row stores its detail text as
 * the title, then fetches that place's coordinates by id. When the fetch succeeds, the title and
 * coordinates are returned with RESULT_OK and the activity finishes. The client must exist before
 * any query, so onCreate creates it before the user can type.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.adapter.PlaceAutoCompleteAdapter
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivitySearchLocationBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.listeners.PlaceCallBack
import com.cydano.sovannphumi.userapp.presentation.model.Locations
import com.cydano.sovannphumi.userapp.ui.fragment.NewHomeFragment

/**
 * Searches places by text and returns the chosen place's title and
 * coordinates to the calling activity.
 */

class SearchLocationActivity : BaseActivity(), TextWatcher{

    /**
     * Assigned in onCreate; every view access and the stale-response check read it, so nothing may
     * use it before setContentView runs.
     */
    private lateinit var mBinding: ActivitySearchLocationBinding
    private var mResult: StringBuilder? = null
    private var mPlaceAutoCompleteAdapter: PlaceAutoCompleteAdapter? = null

    // location
    private var locationTitle: String = ""
    /**
     * Autocomplete calls this through safe calls, so a null client sends no request and calls back
     * nothing, while the place fetch asserts it is non-null.
     */
    var placesClient: PlacesClient? = null
    /**
     * Null until a place fetch succeeds; backActivity sends whatever value it holds at that
     * moment.
     */
    var locationLatLng:LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_search_location)
        setUpToolBar(mBinding.toolbar, "")
        setupRecyclerLocation()
        mBinding.editSearchAddress.addTextChangedListener(this)
        placesClient = Places.createClient(this)
    }


    /**
     * One or two characters start nothing and leave the old list in place: deleting from "Phn" to
     * "Ph" still shows the results for "Phn".
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        // Each keystroke at three or more characters starts its own request, so several may be in
        // flight; only the one matching the current text is shown.
        if (charSequence.length >= 3) {

            getAutoComplete(charSequence, object : PlaceCallBack {

                override fun onSuccess(locations: ArrayList<Locations>) {
                    mPlaceAutoCompleteAdapter?.setLocations(locations)
                }

                override fun onCancel() {
                    mPlaceAutoCompleteAdapter?.setLocations(null)
                }

                override fun onFailure(errorMessage: String) {
                    mPlaceAutoCompleteAdapter?.setLocations(null)
                    Log.e(TAG, "$errorMessage ")
                }
            })
        }

        else if (charSequence.isEmpty()) {
            // Clearing waits one second, so an autocomplete response still in flight is likely to
            // have arrived before the list is emptied; a query typed meanwhile keeps its list.
            Handler().postDelayed({
                if (mBinding.editSearchAddress.text.isEmpty()) mPlaceAutoCompleteAdapter?.setLocations(null)
            }, 1000)
        }
    }


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}

    /**
     * Only LAT_LNG is requested, because the title already came from the tapped row. The activity
     * closes only on success; on failure it stays open and logs the ApiException status code.
     */
    private fun getLatLngByPlaceId(placeId: String){
        AsyncTask.execute {
            runOnUiThread {
                val placeFields = listOf(Place.Field.LAT_LNG)
                val request = FetchPlaceRequest.builder(placeId, placeFields).build()
                placesClient!!.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse ->
                    val place = response.place
                    locationLatLng = place.latLng
                    backActivity()
                }.addOnFailureListener { exception: java.lang.Exception ->
                    if (exception is ApiException) {
                        Log.e("BaseActivity", "Place not found: " + exception.statusCode)
                    }
                }
            }
        }
    }

    /**
     * Reached from the fetch success listener after locationLatLng is set, so the result carries
     * the tapped row's title and its coordinates together.
     */
    internal fun backActivity() {
        val intent = Intent()
        intent.putExtra(IntentKey.LOCATION_TITLE,locationTitle)
        intent.putExtra(IntentKey.LOCATION_LATLNG,locationLatLng)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Starting with an empty list keeps the view blank until the first query answers.
     */
    private fun setupRecyclerLocation() {
        mPlaceAutoCompleteAdapter = PlaceAutoCompleteAdapter()
        mPlaceAutoCompleteAdapter?.setLocations(ArrayList())
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.adapter = mPlaceAutoCompleteAdapter
        mBinding.recyclerView.isNestedScrollingEnabled = false
        mPlaceAutoCompleteAdapter?.setOnItemClickListener(object : OnItemClickListener<Locations> {
            override fun itemClick(position: Int, item: Locations) {
                // The title must be saved before the fetch starts, since backActivity reads it as
                // soon as the coordinates arrive.
                locationTitle = item.placeDetail
                getLatLngByPlaceId(item.placeId)
            }
        })
    }

    /**
     * Empty text leads to onCancel with no request sent; in this class that branch is never
     * reached, because callers only pass three or more characters.
     */
    private fun getAutoComplete(charSequence: CharSequence, callback: PlaceCallBack){
        if(charSequence.isEmpty()){
            callback.onCancel()
            return
        }
        // A new session token is made for each request, so consecutive keystrokes do not share a
        // session.
        val token = AutocompleteSessionToken.newInstance()
        val request = FindAutocompletePredictionsRequest.builder().setCountry("kh").setSessionToken(token).setQuery(charSequence.toString()).build()

        val task = placesClient?.findAutocompletePredictions(request)

        task?.addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
            // An answer to an older query than the one now typed is dropped.
            if (request.query != mBinding.editSearchAddress.text.toString()) return@addOnSuccessListener
            mResult = StringBuilder()
            val count = response.autocompletePredictions.size
            val locationList = ArrayList<Locations>(count)
            // Each prediction becomes one Locations with coordinates of 0.0, since real
            // coordinates come later from fetchPlace; three predictions give a list of three.
            for (prediction in response.autocompletePredictions) {
                val placeId = prediction.placeId
                val primaryText = prediction.getPrimaryText(null).toString()
                val secondaryText = prediction.getSecondaryText(null).toString()
                locationList.add(Locations(placeId, primaryText, secondaryText, 0.0, 0.0))
            }

            // An answer with no predictions still delivers an empty list, which clears the
            // suggestions shown for earlier text.
            callback.onSuccess(locationList)
            if(count == 0){
                locationList.clear()
                callback.onSuccess(locationList)
            }
        }?.addOnFailureListener { exception: Exception ->
            if (exception is ApiException) {
                callback.onFailure(exception.message.toString())
                Log.e(TAG, "Place not found: " + exception.message)
            }
        }
    }

    companion object{
        const val TAG: String = "SearchLocationActivity"

        /**
         * The result comes back to the caller's onActivityResult under NewHomeFragment's request
         * code.
         */
        fun startIntentActivity(activity: Activity){
            val intent = Intent(activity, SearchLocationActivity::class.java)
            // The caller's onActivityResult must check REQUEST_SEARCH_LOCATION and read
            // "location_title" and "location_latlng".
            activity.startActivityForResult(intent, NewHomeFragment.REQUEST_SEARCH_LOCATION)
        }

    }

}
