/*
 * Shows vehicle categories as RecyclerView rows, each with the category name, a fare line built
 * from string resources and an image. Row height is fixed once per view holder at creation, from
 * heightRecyclerView, so that three rows fill the list. Binding reads arrayList by position. A tap
 * on a row's cardView goes to the listener only if one was set through setOnItemClickListener.
 */
package com.cydano.sovannphumi.userapp.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.databinding.ItemVehicleBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.util.ConvertUtils
import com.cydano.sovannphumi.userapp.util.ImageUtil

class VehicleAdapter(
        private val activity: Activity,
        private val heightRecyclerView: Int,
        private val arrayList: ArrayList<VehicleCategoryModel>) : RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it stays null.
     */
    private var listenerClick: OnItemClickListener<VehicleCategoryModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val itemVehicleBinding = ItemVehicleBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        // The height is set here, not in onBindViewHolder, so it runs once per holder and is kept
        // when the holder is recycled.
        convert(itemVehicleBinding)
        return VehicleViewHolder(itemVehicleBinding)
    }

    inner class VehicleViewHolder(val mBinding: ItemVehicleBinding): RecyclerView.ViewHolder(mBinding.root)

    override fun getItemCount(): Int {
        return arrayList.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener<VehicleCategoryModel>) {
        listenerClick = listener
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val vehicleCategoryModel = arrayList[position]
        holder.mBinding.textVehicleName.text = vehicleCategoryModel.name
        // With baseFare 2000 and pricePerKm 1500 this reads base, 2000, currency, and, 1500, then
        // currency/km, with each word taken from the current locale's resources.
        holder.mBinding.textPricePerKm.text = "${
                activity.getString(R.string.base)} ${vehicleCategoryModel.baseFare} ${
                activity.getString(R.string.currency_khmer)} ${
                activity.getString(R.string.and)} ${vehicleCategoryModel.pricePerKm} ${
                activity.getString(R.string.currency_khmer)}/${activity.getString(R.string.km)}"
        // Passes the image URL and the target ImageView to ImageUtil.instance.downloadImage, with
        // activity as the context.
        ImageUtil.instance.downloadImage(activity, vehicleCategoryModel.imageUrl, holder.mBinding.imageVehicle)
        holder.mBinding.cardView.setOnClickListener {
            // The position captured when the row was bound is the one sent to the listener.
            listenerClick?.itemClick(position, vehicleCategoryModel)
        }
    }

    // Each item takes a third of the list height, less 20dp
    private fun convert(itemVehicleBinding: ItemVehicleBinding) {
        val padding = ConvertUtils.convertDpToDx(activity, 20f).toInt()
        // If heightRecyclerView is 900 and the padding comes back as 40, the height is (900 - 40)
        // / 3 = 286, because integer division drops the .67.
        val itemHeight = (heightRecyclerView - padding) / 3
        itemVehicleBinding.container.layoutParams.height = itemHeight
    }
}
