/*
 * Loads the user reviews stored under one helpline account in Firestore and lists them in a
 * RecyclerView, with a Lottie animation shown while the query runs. onCreate reads the location,
 * category, document id and review key from the arguments. onCreateView builds the document path
 * from them, sets up the list and starts the first fetch. Later onStart calls clear the list and
 * fetch again, and each successful fetch attaches a new adapter over the same shared list.
 */
package com.torvibex.tahirpurhelpline.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Review;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.ReviewsAdapter;
import com.torvibex.tahirpurhelpline.utils.SimpleDividerItemDecoration;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ReviewsFragment extends Fragment {

    /**
     * Only 100 and 0 lead to a load; any other value leaves the list empty.
     */
    private int reviewKey;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private RecyclerView mRecyclerView;
    private DocumentReference mDocumentReference;
    /**
     * Created in onCreateView, so onStart depends on that call having run first; each adapter
     * holds this same list.
     */
    private List<Review> mReviewList;
    private ReviewsAdapter mReviewsAdapter;
    private String location, category, documentId;
    private LottieAnimationView lottieAnimationView;

    public ReviewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here or these calls throw.
        location = getArguments().getString("location");
        category = getArguments().getString("category");
        documentId = getArguments().getString("documentid");
        reviewKey = getArguments().getInt("reviewKey", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        mRecyclerView = view.findViewById(R.id.fragment_recyclerview);
        mReviewList = new ArrayList<>();

        lottieAnimationView = view.findViewById(R.id.progress_animation_lottie);

        // 100 selects premium helplines, 0 regular helplines
        if (reviewKey == 100) {
            // All three path parts are needed; if any is null, no query runs and no adapter is
            // attached.
            if ((location != null) && (category != null) && (documentId != null)) {
                // Example path: location/L/premiumHelplines/C/accounts/D, with the reviews in its
                // usersReview subcollection.
                mDocumentReference = db.collection("location").document(location).collection("premiumHelplines")
                        .document(category).collection("accounts").document(documentId);
                setUpRecyclerView();

                retriveReviews();

            }
        } else if (reviewKey == 0) {
            if ((location != null) && (category != null) && (documentId != null)) {
                mDocumentReference = db.collection("location").document(location).collection("helplines")
                        .document(category).collection("accounts").document(documentId);
                setUpRecyclerView();

                retriveReviews();

            }
        }
        return view;
    }

    private void setUpRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clears the list and loads the reviews again, so the next load starts from empty.
        if (mReviewList.size() > 0) {
            mReviewList.clear();
            mReviewsAdapter.notifyDataSetChanged();
            retriveReviews();
        }
    }

    private void retriveReviews() {
        lottieAnimationView.setVisibility(View.VISIBLE);


        // Adding query results to a non-empty list would duplicate entries, so callers must clear
        // it first, as onStart does.
        if (mReviewList.isEmpty()) {
            mDocumentReference.collection("usersReview").get().addOnSuccessListener((snapshot) -> {
                lottieAnimationView.setVisibility(View.GONE);

                for (QueryDocumentSnapshot document : snapshot) {
                    // Firestore maps each document onto Review by property name, which needs a
                    // no-argument constructor on Review.
                    Review commentRow = document.toObject(Review.class);
                    mReviewList.add(commentRow);
                }
                // A fresh adapter is built and attached on every successful fetch instead of
                // notifying the previous one.
                mReviewsAdapter = new ReviewsAdapter(mReviewList);
                mRecyclerView.setAdapter(mReviewsAdapter);

            }).addOnFailureListener((e) -> {
                Toast.makeText(getActivity(), "error fetching data", Toast.LENGTH_SHORT).show();

            });


        }
    }
}
