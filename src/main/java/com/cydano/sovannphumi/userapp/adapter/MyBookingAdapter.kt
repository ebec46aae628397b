/*
 * Lists booking history in a RecyclerView, showing each booking's date, its pickup address, and
 * either its price or a canceled label. A booking counts as canceled only when its status equals
 * the value of TypeNotification.CANCELED_BY_RIDE; a null status or any other status is shown as
 * active. Taps go to the listener set through setOnItemClickListener, and only active bookings are
 * forwarded, so canceled rows show no arrow and ignore taps.
 */
package com.cydano.sovannphumi.userapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.databinding.ItemMyBookingBinding
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.util.ConvertUtils

class MyBookingAdapter(
    private val context: Context,
    private val arrayBookingHistory: ArrayList<BaseBookingModel>
) : RecyclerView.Adapter<MyBookingAdapter.MyViewHolder>() {

    inner class MyViewHolder(val mBinding: ItemMyBookingBinding) :
        RecyclerView.ViewHolder(mBinding.root) {

    }

    /**
     * Null until setOnItemClickListener runs; being internal, it can also be assigned directly by
     * code in the same module.
     */
    internal var listenerClick: OnItemClickListener<BaseBookingModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            ItemMyBookingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    }

    fun setOnItemClickListener(listener: OnItemClickListener<BaseBookingModel>) {

        listenerClick = listener

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val model = arrayBookingHistory[position]

        holder.mBinding.textDate.text = ConvertUtils.convertDate(model.createdAt, 7)

        // Both branches set the arrow visibility, the price text and the price color, because a
        // recycled holder may still carry the values the other branch set.
        if (model.status == null || model.status != (TypeNotification.CANCELED_BY_RIDE.value)) {
            holder.mBinding.apply {
                imageNext.setVisibility(View.VISIBLE)
                textCurrentLocation.text = model.pickupAddress
                textPrice.text =
                    ConvertUtils.convertCurrency(model.price, context)
                textPrice.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBlack
                    )
                )
            }

        } else {
            holder.mBinding.apply {
                imageNext.setVisibility(View.GONE)
                // For a canceled booking the price slot shows the canceled string in red instead
                // of an amount.
                textPrice.text = context.getString(R.string.status_canceled)
                textCurrentLocation.text = model.pickupAddress
                textPrice.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorRed
                    )
                )
            }


        }

        // The listener is rebuilt on each bind and captures this model and position, and it
        // repeats the status check so canceled rows never reach the listener.
        holder.mBinding.containerLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (model.status == null || model.status != (TypeNotification.CANCELED_BY_RIDE.value)) {
                    listenerClick?.itemClick(
                        position,
                        model
                    )
                }

            }


        })
    }

    override fun getItemCount(): Int {

        return arrayBookingHistory.size

    }

}
