/*
 * Displays a list of NationalHelpline items in a RecyclerView, with each row showing the logo
 * loaded by Picasso and the name. The adapter reads directly from the list passed to its
 * constructor, so getItemCount and binding follow that list as it stands. Tapping a row looks up
 * the item at the holder's current adapter position and starts LocalHelplineActivity with it under
 * the "localhelpline" extra.
 */
package com.torvibex.tahirpurhelpline.ui.nationalhelpline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NationalHelplineListAdapter extends RecyclerView.Adapter<NationalHelplineListAdapter.ComputerGalleryViewHolder> {


    private List<NationalHelpline> nationalHelplineList;
    /**
     * The stored context is used to launch the next activity from row clicks.
     */
    private Context context;

    public NationalHelplineListAdapter(Context context, List<NationalHelpline> nationalHelplineList) {
        this.context = context;
        this.nationalHelplineList = nationalHelplineList;
    }
    @Override
    public NationalHelplineListAdapter.ComputerGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so that the layout params from the XML apply.
        return new NationalHelplineListAdapter.ComputerGalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.computer_gallery_list_single_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NationalHelplineListAdapter.ComputerGalleryViewHolder holder, int position) {
        NationalHelpline nationalHelpline = nationalHelplineList.get(position);
        // When a recycled holder is rebound, Picasso cancels any pending load for the same
        // ImageView, so an old logo does not land on a new row.
        Picasso.get().load(nationalHelpline.getLogo()).into(holder.galleryImage);
        holder.itemName.setText(nationalHelpline.getName());


    }
    @Override
    public int getItemCount() {
        return nationalHelplineList.size();
    }



    public class ComputerGalleryViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView galleryImage;
        private TextView itemName;

        public ComputerGalleryViewHolder(View itemView) {
            super(itemView);

            galleryImage = itemView.findViewById(R.id.gallery_list_image);
            itemName = itemView.findViewById(R.id.gallery_list_name);

            // The listener is attached once per holder in the constructor, not in
            // onBindViewHolder, so it reads the position at click time instead of capturing it at
            // bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, LocalHelplineActivity.class);
                    // The item is sent under "localhelpline" as a Parcelable, so NationalHelpline
                    // has to implement Parcelable.
                    i.putExtra("localhelpline", nationalHelplineList.get(getAdapterPosition()));
                    context.startActivity(i);


                }
            });

        }
    }
}
