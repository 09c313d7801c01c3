package com.torvibex.tahirpurhelpline.ui.nationalhelpline;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.torvibex.tahirpurhelpline.model.NationalHelpline;

import java.util.List;

/**
 * The national and local helpline lists' adapter: the same cells as NationalHelplineListAdapter,
 * but a tap opens the helpline's details, with its name, number and logo, where it can be called.
 */
public class NationalHelplineAdapter extends NationalHelplineListAdapter {

    private List<NationalHelpline> nationalHelplineList;
    private Context context;

    public NationalHelplineAdapter(List<NationalHelpline> nationalHelplineList, Context context) {
        super(context, nationalHelplineList);
        this.nationalHelplineList = nationalHelplineList;
        this.context = context;
    }

    @Override
    public NationalHelplineListAdapter.ComputerGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NationalHelplineListAdapter.ComputerGalleryViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(view -> {
            NationalHelpline nationalHelpline = nationalHelplineList.get(holder.getAdapterPosition());
            Intent i = new Intent(context, NationalHelplineDetailsActivity.class);
            i.putExtra("name", nationalHelpline.getName());
            i.putExtra("number", nationalHelpline.getPhone());
            i.putExtra("image", nationalHelpline.getLogo());
            context.startActivity(i);
        });
        return holder;
    }
}
