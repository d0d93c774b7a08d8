/*
 * Shows a plain array of strings as rows built from row_bank, with one row for each array element.
 * Binding places the string in tvName and forwards taps to customAdapterListener as an index into
 * lsNames. The array is only read.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import kotlinx.android.synthetic.main.row_bank.view.*

class BankAdapter(val mActivity: AppCompatActivity, val lsNames: Array<String>, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>() {

    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // The parent is passed with attachToRoot set to false so the row gets layout params from
        // the RecyclerView, while RecyclerView attaches the row itself.
        var itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_bank, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.itemView.tvName.text = lsNames[position]
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return lsNames.size
    }
}
