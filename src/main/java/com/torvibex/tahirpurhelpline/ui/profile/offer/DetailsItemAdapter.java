/*
 * Shows a list of strings, one row each with the text and a delete icon, and removes an entry when
 * its icon is tapped. The adapter keeps the caller's list object itself, so a removal here also
 * changes the list the caller holds.
 */
package com.torvibex.tahirpurhelpline.ui.profile.offer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;

import java.util.ArrayList;

public class DetailsItemAdapter extends RecyclerView.Adapter<DetailsItemAdapter.OfferItemsHolder>{

    /**
     * This is the same list object the caller passed in, not a copy, so removals made here are
     * seen by the caller too.
     */
    private ArrayList<String> offerItems;

    public DetailsItemAdapter(ArrayList<String> offerItems){
        this.offerItems = offerItems;
    }

    @Override
    public OfferItemsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item_single, parent, false);
        return new OfferItemsHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferItemsHolder holder, int position) {
        final int itemPosition = position;
        holder.itemName.setText(offerItems.get(position));

        holder.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index was captured at bind time. notifyDataSetChanged rebinds every row, so
                // after each removal every listener gets its row's new index.
                offerItems.remove(itemPosition);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return offerItems.size();
    }


    public class OfferItemsHolder extends RecyclerView.ViewHolder{
         TextView itemName;
        ImageView closeImage;

        public OfferItemsHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.details_item_name);
            closeImage = itemView.findViewById(R.id.delete_item);
        }
    }
}
