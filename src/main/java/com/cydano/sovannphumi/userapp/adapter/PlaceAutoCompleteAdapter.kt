/*
 * Shows place suggestions in a RecyclerView, each with a short and a full address, and reports a
 * tapped row's position and Locations entry to the listener from setOnItemClickListener.
 * setLocations replaces the data and refreshes the whole list, so the list stays empty until
 * setLocations is first called, and taps with no listener set are ignored.
 */
package com.cydano.sovannphumi.userapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydano.sovannphumi.userapp.databinding.ItemSearchLocationBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.Locations

class PlaceAutoCompleteAdapter :
    RecyclerView.Adapter<PlaceAutoCompleteAdapter.MyViewHolder>() {

    inner class MyViewHolder(val mBinding: ItemSearchLocationBinding) :
        RecyclerView.ViewHolder(mBinding.root),
        View.OnClickListener {

        init {
            mBinding.predictedRow.setOnClickListener(this)
        }

        override fun onClick(v: View) {

            // The entry is read by current adapter position, so it follows whatever list
            // setLocations last installed.
            listenerClick?.itemClick(adapterPosition, mLocationList[adapterPosition])

        }
    }

    private var listenerClick: OnItemClickListener<Locations>? = null
    private var mLocationList = ArrayList<Locations>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            ItemSearchLocationBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun setLocations(locationsList: ArrayList<Locations>?) {
        if (locationsList != null) {
            // The caller's list is kept by reference, not copied, so the caller's later changes
            // show up here, and a later null call clears that same caller list.
            mLocationList = locationsList
        } else {
            mLocationList.clear()
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener<Locations>) {

        listenerClick = listener
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val location = mLocationList[position]

        holder.mBinding.textPrimaryAddress.text = location.placeAddress

        holder.mBinding.textAddressFull.text = location.placeDetail

    }

    override fun getItemCount(): Int {

        return mLocationList.size
    }


}
