/*
 * Shows a list of Helpline entries as rows with a name, a profile image, a review count and a
 * verified badge, and reports taps through OnItemBusinessClickListener. The list is held by
 * reference from the constructor. onBindViewHolder reads the entry at each position, and
 * CompanyHolder's onClick passes its current adapter position to the listener last set by
 * setOnItemBusinessClickListener.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.workers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BusinessWorkersListAdapter extends RecyclerView.Adapter<BusinessWorkersListAdapter.CompanyHolder> {

    /**
     * This is the same instance the caller passed in; its size and contents are read on every bind
     * and count.
     */
    private List<Helpline> mHelplineList;
    private OnItemBusinessClickListener mOnItemBusinessClickListener;

    public BusinessWorkersListAdapter(List<Helpline> mHelplineList) {
        this.mHelplineList = mHelplineList;
    }

    @NonNull
    @Override
    public CompanyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches rows itself; the parent still supplies
        // the layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.star_single_layout, parent, false);
        return new CompanyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyHolder holder, int position) {

        Helpline model = mHelplineList.get(position);
        holder.mStarProfileName.setText(model.getName());

        // The light colour shows while loading. fit waits until the image view has been measured
        // and scales the image to its bounds, and centerCrop fills those bounds by cropping the
        // overflow.
        Picasso.get()
                .load(model.getImage())
                .placeholder(R.color.light)
                .fit()
                .centerCrop()
                .into(holder.mStarProfileImage);

        // A null count (no review written yet) or 0 reads "No Reviews"; otherwise a count of 12
        // reads "12 Reviews".
        if (model.getReviews() != null) {
            if (model.getReviews() == 0) {
                holder.mStarReview.setText("No Reviews");
            } else {
                holder.mStarReview.setText(model.getReviews() + " Reviews");
            }
        } else {
            holder.mStarReview.setText("No Reviews");
        }

        // A recycled row may show the badge of a verified item, so it is cleared for one that is
        // not verified.
        if (model.getVerified()) {
            holder.mVerfied.setImageResource(R.drawable.ic_verified);
        } else {
            holder.mVerfied.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mHelplineList.size();
    }

    public interface OnItemBusinessClickListener {
        void businessItemCLick(int position);
    }

    public void setOnItemBusinessClickListener(OnItemBusinessClickListener onItemBusinessClickListener) {
        mOnItemBusinessClickListener = onItemBusinessClickListener;
    }

    /**
     * Looks up the row's four views once and acts as the click listener for the whole row.
     */
    public class CompanyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView mStarReview;
        private RoundedImageView mStarProfileImage;
        private TextView mStarProfileName;
        private ImageView mVerfied;

        public CompanyHolder(@NonNull View itemView) {
            super(itemView);

            mStarReview = itemView.findViewById(R.id.staruserReview);
            mStarProfileImage = itemView.findViewById(R.id.star_profile_image);
            mStarProfileName = itemView.findViewById(R.id.star_profile_name);
            mVerfied = itemView.findViewById(R.id.verfied_profile);

            // Set once per holder; the position is resolved only when a tap happens, so the same
            // listener serves every item the holder shows.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mOnItemBusinessClickListener != null) {
                // Read at tap time so it reflects moves since binding. NO_POSITION, seen while an
                // item is being removed or before a layout pass after a data change, is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {

                    if (mOnItemBusinessClickListener != null) {
                        mOnItemBusinessClickListener.businessItemCLick(position);
                    }
                }
            }
        }
    }
}
