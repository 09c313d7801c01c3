/*
 * Binds a list of Helpline records into rows inflated from star_single_layout, each showing a
 * name, a Picasso-loaded image, a review-count label and a verified badge. The constructor keeps
 * the caller's list reference, and every bind reads from it. A tap on a row goes from the holder's
 * click handler to the single listener set by setOnItemStarClickListener, which receives the row's
 * adapter position. While no listener is set, taps do nothing.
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

public class StarWorkersListAdapter extends RecyclerView.Adapter<StarWorkersListAdapter.StarWorkerListViewHolder>{
    /**
     * Held by reference, so the owner's later edits to this list are what the next bind and
     * getItemCount read.
     */
    private List<Helpline> mStarList;
    /**
     * Stays null until setOnItemStarClickListener is called. The holder checks it on every tap.
     */
    private OnItemStarClickListener mOnItemStarClickListener;

    public StarWorkersListAdapter(List<Helpline> starList) {
        this.mStarList = starList;

    }

    @NonNull
    @Override
    public StarWorkerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.star_single_layout,parent,false);
        return new StarWorkerListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StarWorkerListViewHolder holder, int position) {
        Helpline starTModel=mStarList.get(position);
        holder.mStarProfileName.setText(starTModel.getName());
        // fit() scales the image to the view's measured size and centerCrop() fills that box. The
        // light placeholder colour shows until the load completes, and is also reset on recycled
        // rows.
        Picasso.get().load(starTModel.getImage())
                .placeholder(R.color.light)
                .fit()
                .centerCrop()
                .into(holder.mStarProfileImage);
        // A null review count (no review written yet) and zero show "No Reviews", and any other
        // count shows the number, so 3 becomes "3 Reviews".
        if (starTModel.getReviews()!=null){
           if (starTModel.getReviews()==0){
               holder.mStarReview.setText("No Reviews");
           }else {
               holder.mStarReview.setText(starTModel.getReviews()+" Reviews");
           }
        }else {
            holder.mStarReview.setText("No Reviews");
        }
        // The badge shows for a true verified flag and is cleared otherwise, as rows are recycled.
        if (starTModel.getVerified()){
            holder.mVerfied.setImageResource(R.drawable.ic_verified);
        }else {
            holder.mVerfied.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it reflects that list's current size.
        return mStarList.size();
    }

    /**
     * A non-static inner class, so each holder reads the adapter's current listener at tap time.
     * View lookups run once per inflated row, not once per bind.
     */
    public class StarWorkerListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView mStarReview;
        private RoundedImageView mStarProfileImage;
        private TextView mStarProfileName;
        private ImageView mVerfied;
        public StarWorkerListViewHolder(@NonNull View itemView) {
            super(itemView);
            mStarReview=itemView.findViewById(R.id.staruserReview);
            mStarProfileImage=itemView.findViewById(R.id.star_profile_image);
            mStarProfileName=itemView.findViewById(R.id.star_profile_name);
            mVerfied=itemView.findViewById(R.id.verfied_profile);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemStarClickListener != null) {
                // getAdapterPosition returns NO_POSITION for a row that is being removed or is
                // waiting on a pending adapter update. Skipping that case keeps -1 from reaching
                // the listener as a list index.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mOnItemStarClickListener != null) {
                    mOnItemStarClickListener.starItemCLick(position);
                }
            }
        }
        }

    /**
     * The position passed indexes the list this adapter was built with, so the receiver must look
     * it up in that same list.
     */
    public interface OnItemStarClickListener {
        void starItemCLick(int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns taps off.
     */
    public void setOnItemStarClickListener(OnItemStarClickListener onStarItemClickListener) {
        this.mOnItemStarClickListener = onStarItemClickListener;
    }
}
