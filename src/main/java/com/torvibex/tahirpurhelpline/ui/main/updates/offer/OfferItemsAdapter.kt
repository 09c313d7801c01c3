/*
 * Shows a list of plain strings, one per row of details_offer_item_single. Each row's only text
 * view gets the string at its position, and the count is the list's size.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.offer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvibex.tahirpurhelpline.R

import java.util.ArrayList

class OfferItemsAdapter(private val offerItems: ArrayList<String>) : RecyclerView.Adapter<OfferItemsAdapter.OfferItemsHolder>() {

    inner class OfferItemsHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Looked up once when the holder is made; RecyclerView reuses holders and onBindViewHolder
         * only replaces the text.
         */
        var itemName:TextView = itemView.findViewById(R.id.text11)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int ): OfferItemsHolder {
        return OfferItemsHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.details_offer_item_single, parent, false)
        )
    }

    override fun onBindViewHolder(holder: OfferItemsHolder, position: Int) {
        val currentOfferItem = offerItems[position]
        holder.itemName.text = currentOfferItem

    }

    override fun getItemCount(): Int = offerItems.size
}
