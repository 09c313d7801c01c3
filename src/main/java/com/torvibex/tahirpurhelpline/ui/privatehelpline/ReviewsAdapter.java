/*
 * Binds a list of Review objects to RecyclerView rows, one inflated reviews_single_item layout per
 * review. onCreateViewHolder inflates a row, and ReviewsHolder looks up its views once.
 * onBindViewHolder then fills those cached views from the review at the given position and loads
 * the profile picture through Picasso.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Review;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewsHolder> {

    /**
     * Held by reference as passed to the constructor, so changes the caller makes show after a
     * notify call; getItemCount and onBindViewHolder both read it.
     */
    private List<Review> mReviewList;

    public ReviewsAdapter(List<Review> mReviewList) {
        this.mReviewList = mReviewList;
    }

    @NonNull
    @Override
    public ReviewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviews_single_item, parent, false);
        return new ReviewsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewsHolder holder, int position) {
        Review model = mReviewList.get(position);

        // Each field is set from its value when it is non-null, and reset otherwise, so a recycled
        // row shows nothing of the review it showed before.
        if (model.getUsername() != null) {
            holder.mProfileName.setText(model.getUsername());
        } else {
            holder.mProfileName.setText("");
        }

        if (model.getUserimage() != null) {
            Picasso.get()
                    .load(model.getUserimage())
                    .placeholder(R.color.light)
                    .into(holder.mProfileImage);
        } else {
            // Cancelling first keeps a Picasso load still pending for this recycled view from
            // later replacing the default icon.
            Picasso.get().cancelRequest(holder.mProfileImage);
            holder.mProfileImage.setImageResource(R.drawable.ic_account_circle_black_24dp);
        }

        if (model.getReviews() != null) {
            holder.mReviewText.setText(model.getReviews());
            // Progress is set directly rather than a star rating, so how much of the bar it fills
            // depends on the max set in the layout.
            holder.mRatingBar.setProgress(model.getRating());

            //creating date here
            Date date = model.getDate();
            String myFormat = "dd/MM/yyyy";
            // The pattern gives the day and month padded to two digits and a four-digit year; a
            // new formatter is built on every bind and uses the device's default locale and time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat(myFormat);
            String displayDate = formatter.format(date);
            holder.mUserDate.setText(displayDate);
        } else {
            holder.mReviewText.setText("");
            holder.mRatingBar.setProgress(0);
            holder.mUserDate.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mReviewList.size();
    }

    /**
     * Caches the five views of one row so binding doesn't search the layout again each time the
     * row is reused.
     */
    public class ReviewsHolder extends RecyclerView.ViewHolder {

        private RatingBar mRatingBar;
        private TextView mUserDate;
        private CircleImageView mProfileImage;
        private TextView mProfileName, mReviewText;

        public ReviewsHolder(@NonNull View itemView) {
            super(itemView);

            mRatingBar = itemView.findViewById(R.id.ratingBar);
            mUserDate = itemView.findViewById(R.id.review_date);
            mProfileImage = itemView.findViewById(R.id.circularImageView);
            mProfileName = itemView.findViewById(R.id.userNametext);
            mReviewText = itemView.findViewById(R.id.reviewText);
        }
    }
}
