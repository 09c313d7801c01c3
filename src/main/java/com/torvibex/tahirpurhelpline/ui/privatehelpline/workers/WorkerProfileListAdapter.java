/*
 * Renders Helpline records as rows from the same star_single_layout and view ids the star list
 * uses, filling in name, image, review label and verified badge on each bind. The list given to
 * the constructor is kept by reference, and binding and counting read it directly. Each holder
 * registers itself as its row's click handler and forwards the adapter position to one listener
 * installed through setOnItemWorkerClickListener. Taps are dropped while that listener is null.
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

public class WorkerProfileListAdapter extends RecyclerView.Adapter<WorkerProfileListAdapter.StarHolder>{
    /**
     * Not copied. Whatever the owner adds to or removes from this list shows up here on the next
     * bind.
     */
    private List<Helpline> mHelplineList;
    /**
     * Null until setOnItemWorkerClickListener runs. Taps before then are ignored.
     */
    private OnItemStarClickListener mOnItemStarClickListener;

    public WorkerProfileListAdapter(List<Helpline> helplineList) {
        this.mHelplineList = helplineList;
    }

    @NonNull
    @Override
    public StarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attaching is left to RecyclerView.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.star_single_layout,parent,false);
        return new StarHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StarHolder holder, int position) {
        Helpline model=mHelplineList.get(position);
        holder.mStarProfileName.setText(model.getName());
        // Picasso resizes to the view bounds with fit() and crops to fill with centerCrop(). The
        // placeholder colour covers the gap while loading, including on reused rows.
        Picasso.get().load(model.getImage())
                .placeholder(R.color.light)
                .fit()
                .centerCrop()
                .into(holder.mStarProfileImage);
        // A null count (no review written yet) and zero read "No Reviews", and any other count
        // reads, for example, "12 Reviews".
        if (model.getReviews()!=null){
            if (model.getReviews()==0){
                holder.mStarReview.setText("No Reviews");
            }
            else {
                holder.mStarReview.setText(model.getReviews()+" Reviews");
            }
        }
        else {
            holder.mStarReview.setText("No Reviews");
        }
        // The badge image is set for a true verified flag and cleared otherwise, as rows are
        // recycled.
        if (model.getVerified()){
            holder.mVerfied.setImageResource(R.drawable.ic_verified);
        }
        else {
            holder.mVerfied.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size at the moment RecyclerView asks.
        return mHelplineList.size();
    }
      /**
       * Inner, not static, so onClick sees whatever listener the adapter holds at tap time. Views
       * are looked up once when the row is created.
       */
      public  class StarHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        private TextView mStarReview;
        private RoundedImageView mStarProfileImage;
        private TextView mStarProfileName;
          private ImageView mVerfied;
          public StarHolder(@NonNull View itemView) {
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
                // A row being removed, or one whose adapter update has not yet been laid out,
                // reports NO_POSITION. Such taps are skipped so no -1 index is passed on.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mOnItemStarClickListener != null) {
                    mOnItemStarClickListener.workerItemClick(position);
                }
            }
        }
    }
    /**
     * The position is an index into this adapter's list, which the receiver must use to look up
     * the tapped record.
     */
    public interface OnItemStarClickListener {
        void workerItemClick(int position);
    }

    /**
     * The setter name differs from the interface name, but it stores the same single listener.
     * null disables clicks.
     */
    public void setOnItemWorkerClickListener(OnItemStarClickListener onStarItemClickListener) {
        this.mOnItemStarClickListener = onStarItemClickListener;
    }

}
