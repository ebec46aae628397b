/*
 * Shows a list of HelpModel titles in a RecyclerView and forwards a tapped row's position and item
 * to the listener given through setOnItemClick. The click handler reads the listener field only
 * when a tap happens, so the listener can be set or replaced at any time, and taps while none is
 * set do nothing.
 */
package com.cydano.sovannphumi.userapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydano.sovannphumi.userapp.databinding.ItemHelpBinding
import com.cydano.sovannphumi.userapp.listeners.OnItemClickListener
import com.cydano.sovannphumi.userapp.presentation.model.HelpModel

class HelpAdapter(
        private val context: Context,
        private val array: ArrayList<HelpModel>

    ) : RecyclerView.Adapter<HelpAdapter.MyViewHolder>() {

    private var listenerClick: OnItemClickListener<HelpModel>? = null

    inner class MyViewHolder(val mBinding: ItemHelpBinding) : RecyclerView.ViewHolder(mBinding.root),
            View.OnClickListener {

        init {
            mBinding.containerLayout.setOnClickListener(this)
        }

        // Replaced by the listener set in onBindViewHolder
        override fun onClick(v: View) {
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        return MyViewHolder(ItemHelpBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item = array[position]

        holder.mBinding.textTitle.text = item.title

        // This handler is set on every bind, replacing the holder's own handler from init, so a
        // recycled row's click always reports the item it now shows.
        holder.mBinding.containerLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                listenerClick?.itemClick(position, item)
            }

        })


    }

    fun setOnItemClick(listener: OnItemClickListener<HelpModel>) {
        this.listenerClick = listener
    }

    override fun getItemCount(): Int {

        return array.size
    }
}
