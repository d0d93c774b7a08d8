/*
 * A RecyclerView.ViewHolder that adds nothing beyond the item view.
 */
package com.ralmeno.khonhadat.custom

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
