/*
 * Shows notification entries with their formatted creation date and title, and reports a tapped
 * row's adapter position and entry to the listener from setOnItemClickListener. Each holder wires
 * its click handler once when created and looks up the entry by its current adapter position at
 * tap time, not at bind time.
 */
package com.cydano.sovannphumi.userapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydano.sovannphumi.userapp.databinding.ItemNotificationBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.NotificationListModel
import com.cydano.sovannphumi.userapp.util.ConvertUtils

class NotificationAdapter(
    private val arrayNotification: ArrayList<NotificationListModel.Data>,


    ) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {

    private var listenerClick: OnItemClickListener<NotificationListModel.Data>? = null

    inner class MyViewHolder(val mBinding: ItemNotificationBinding) :
        RecyclerView.ViewHolder(mBinding.root),
        View.OnClickListener {

        init {
            mBinding.containerLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The listener is dereferenced with !!, so setOnItemClickListener must be called
            // before any row can be tapped, or the tap throws a NullPointerException.
            listenerClick!!.itemClick(adapterPosition, arrayNotification[adapterPosition])

        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        return MyViewHolder(
            ItemNotificationBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener<NotificationListModel.Data>) {

        listenerClick = listener
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val data = arrayNotification[position]

        // createdAt must be non-null here; a null value throws while the row is being bound.
        holder.mBinding.textDate.text =
            ConvertUtils.convertDate(data.createdAt!!, 7)

        holder.mBinding.textTitle.text = data.title

    }

    override fun getItemCount(): Int {

        return arrayNotification.size

    }
}
