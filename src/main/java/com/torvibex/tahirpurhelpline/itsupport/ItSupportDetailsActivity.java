/*
 * Shows one IT support entry, picked by the name passed in the launching intent, with its
 * description, a portfolio grid, a star-rating summary and user reviews, all read from Firestore.
 * It also lets the signed-in user post a review or call a phone number. fetchingData turns the
 * name into a document id kept in docId, and every later read or write is built on that document,
 * so those steps can only run after it returns. A posted review is stored under the user's id. The
 * total and per-star counts are then recounted from the usersReview subcollection and merged into
 * the parent document, which setupRatingbar reads back to draw the bars and the average. Calling
 * goes through a runtime CALL_PHONE check whose result callback retries the call.
 */
package com.torvibex.tahirpurhelpline.itsupport;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Portfolio;
import com.torvibex.tahirpurhelpline.model.Review;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.ReviewsAdapter;
import com.torvibex.tahirpurhelpline.utils.SimpleDividerItemDecoration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ItSupportDetailsActivity extends AppCompatActivity {
    /**
     * Checked before each call and requested when missing; it is the only entry in the request
     * array, so grantResults[0] in onRequestPermissionsResult refers to it.
     */
    private static final String KEY_PERMISSION_CALL = android.Manifest.permission.CALL_PHONE;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_CALL = 821;
    private NestedScrollView nestedScrollView;
    private Toolbar toolbar;
    private LottieAnimationView lottieAnimationView;
    private TextView average, totalRating, title, description;
    /**
     * One horizontal bar per star value. setupRatingbar gives each bar a maximum equal to the
     * total review count and a progress equal to that star's count, so the fill shows that
     * rating's share of all reviews.
     */
    private ProgressBar ratingbar1, ratingbar2, ratingbar3, ratingbar4, ratingbar5;
    private RecyclerView recyclerView;
    private EditText userReview;
    /**
     * The user's own rating input, hidden until the write-review button reveals it; its progress
     * is the value setRating stores as the review's rating.
     */
    private MaterialRatingBar ratingBar;
    private Button sendReview;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Portfolio entries appended by fetchingData for each matching document and handed to the grid
     * adapter.
     */
    private List<Portfolio> portfolios = new ArrayList<>();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private RatingBar averageRatingBar;
    /**
     * Id of the itSupport document resolved from the name. It is null until fetchingData's query
     * returns, and every document path in setRating, setupRatingbar and retriveReviews is built
     * from it.
     */
    private String docId;
    /**
     * Reviews shown in the list; retriveReviews fetches only when this list is empty.
     */
    private List<Review> reviewList = new ArrayList<>();
    private RecyclerView reviewRecyclerView;
    /**
     * A single Review instance reused for every send; setRating overwrites all five of its fields
     * before writing it.
     */
    private Review review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because findViewById only finds views in the
        // inflated layout.
        setContentView(R.layout.activity_it_support_details);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        // Must run before the title, toolbar and listeners below use the view fields it assigns.
        init();
        review = new Review();
        // The entry name is both the heading text and the key that fetchingData looks up in
        // Firestore.
        String name = getIntent().getStringExtra("name");
        title.setText(name);
        // The toolbar becomes the action bar before getSupportActionBar is used. The empty title
        // leaves the heading to the title view, and the up arrow is handled by
        // onSupportNavigateUp.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_long_back);

        // Starts the chain that loads the description, rating summary, reviews and portfolio.
        fetchingData(name);
        findViewById(R.id.support_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });

        findViewById(R.id.write_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the rating bar, text field and send button together.
                ratingBar.setVisibility(View.VISIBLE);
                sendReview.setVisibility(View.VISIBLE);
                userReview.setVisibility(View.VISIBLE);
            }
        });

        sendReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a review made only of spaces counts as empty.
                String userreview = userReview.getText().toString().trim();
                // The rating is checked first, and the text is validated only once a rating is
                // present. Example: 0 stars with any text shows the toast; 3 stars with blank text
                // sets the field error and stops.
                if (ratingBar.getProgress() > 0) {
                    if (TextUtils.isEmpty(userreview)) {
                        userReview.setError("write review");
                        userReview.requestFocus();
                        return;
                    }
                    // Only reached with a positive rating and non-empty text.
                    setRating(ratingBar.getProgress(), userreview);

                } else {
                    Toast.makeText(ItSupportDetailsActivity.this, "Please add rating", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Reads the parent document's counters and draws the star bars, the total and the average.
     * Each counter is cast to long because Firestore returns stored integers as Long, and a
     * missing field counts as zero. Only a successful read updates the views.
     */
    private void setupRatingbar() {
        db.collection("itSupport").document(docId)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        long totalReviews;
                        TextView total = findViewById(R.id.total_rating);
                        if (documentSnapshot.get("reviews") != null) {
                            totalReviews = (long) documentSnapshot.get("reviews");
                        } else {
                            totalReviews = 0;
                        }
                        // The count is turned into text before setText receives it.
                        total.setText(totalReviews + "");
                        // Each bar's maximum is the total, so progress over max is that rating's
                        // share; with zero reviews every maximum becomes 0.
                        ratingbar1.setMax((int) totalReviews);
                        ratingbar2.setMax((int) totalReviews);
                        ratingbar3.setMax((int) totalReviews);
                        ratingbar4.setMax((int) totalReviews);
                        ratingbar5.setMax((int) totalReviews);
                        long star5, star4, star3, star2, star1;
                        // When a star field is absent, its bar's progress is left as it was, and
                        // the count is taken as zero in the average below.
                        if (documentSnapshot.get("5_star") != null) {
                            star5 = (long) documentSnapshot.get("5_star");
                            ratingbar5.setProgress((int) star5);
                        } else {
                            star5 = 0;
                        }
                        if (documentSnapshot.get("4_star") != null) {
                            star4 = (long) documentSnapshot.get("4_star");
                            ratingbar4.setProgress((int) star4);
                        } else {
                            star4 = 0;
                        }
                        if (documentSnapshot.get("3_star") != null) {
                            star3 = (long) documentSnapshot.get("3_star");
                            ratingbar3.setProgress((int) star3);
                        } else {
                            star3 = 0;
                        }
                        if (documentSnapshot.get("2_star") != null) {
                            star2 = (long) documentSnapshot.get("2_star");
                            ratingbar2.setProgress((int) star2);
                        } else {
                            star2 = 0;
                        }
                        if (documentSnapshot.get("1_star") != null) {
                            star1 = (long) documentSnapshot.get("1_star");
                            ratingbar1.setProgress((int) star1);
                        } else {
                            star1 = 0;
                        }

                        // setting average
                        double aver;
                        // Weighted mean of the star counts over the stored total; the guard avoids
                        // dividing by zero. Example: star5=3, star4=1, star1=1 and total 5 give
                        // (15+4+1)/5 = 4.0, which "##.#" shows as "4", and the bar shows four
                        // stars. The total and the star counts are separate fields written by
                        // separate calls, so the average uses whatever both hold at read time.
                        if (totalReviews > 0) {
                            aver = ((star5 * 5) + (star4 * 4) + (star3 * 3) + (star2 * 2) + (star1 * 1)) / (double) totalReviews;
                            DecimalFormat df = new DecimalFormat("##.#");
                            average.setText(df.format(aver));
                            averageRatingBar.setRating((float) aver);
                        } else {
                            // With no reviews, only the text is reset and the average bar keeps
                            // its current rating.
                            average.setText("0");
                        }
                    }
                });
    }

    /**
     * Stores the user's review, then rebuilds the summary counters from the stored reviews. It
     * reads the uid, photo and display name from the current Firebase user each time it runs.
     */
    private void setRating(int rating, String userreview) {
        lottieAnimationView.setVisibility(View.VISIBLE);
        String userid = mFirebaseAuth.getCurrentUser().getUid();
        Uri photoUrl = mFirebaseAuth.getCurrentUser().getPhotoUrl();
        // users without a profile photo have no photo url
        String userimage = photoUrl != null ? photoUrl.toString() : null;
        String username = mFirebaseAuth.getCurrentUser().getDisplayName();
        // Time of sending, stored with the review.
        Date date = new Date();
        review.setRating(rating);
        review.setReviews(userreview);
        review.setUserimage(userimage);
        review.setUsername(username);
        review.setDate(date);

        // set replaces the whole document at usersReview/<uid>, so each user has at most one
        // review, and sending again overwrites its rating, text and date.
        db.collection("itSupport")
                .document(docId)
                .collection("usersReview")
                .document(userid)
                .set(review).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Counts every document in the subcollection rather than adding one, so an
                // overwritten review is not counted twice. Example: three users, one of whom sends
                // twice, still gives a total of 3.
                db.collection("itSupport")
                        .document(docId)
                        .collection("usersReview")
                        .get()
                        .addOnSuccessListener(queryDocumentSnapshots -> {
                            Map<String, Object> total = new HashMap<>();
                            // size() is an int and is stored as an integer, matching the long cast
                            // in setupRatingbar. The summary is reloaded once the total is stored
                            // too, so the last reload sees both the total and the star counts.
                            total.put("reviews", queryDocumentSnapshots.size());
                            db.collection("itSupport").document(docId).set(total, SetOptions.merge())
                                    .addOnSuccessListener(stored -> setupRatingbar());
                        });
                // The inputs are reset as soon as the review write succeeds, before any count is
                // updated.
                ratingBar.setProgress(0);
                userReview.setText("");
                // Counts the reviews with exactly this rating and merges the count into the parent
                // document. The merge keeps the other star fields and the total. The five counts
                // and the total recount run at the same time, in no set order.
                db.collection("itSupport").document(docId).collection("usersReview")
                        .whereEqualTo("rating", 5)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                Map<String, Object> total = new HashMap<>();
                                total.put("5_star", queryDocumentSnapshots.size());
                                db.collection("itSupport").document(docId).set(total, SetOptions.merge())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                // Whichever count write finishes first hides the
                                                // animation. Each finished write shows the toast and
                                                // reloads the summary, so the summary is redrawn
                                                // once per finished write.
                                                lottieAnimationView.setVisibility(View.GONE);
                                                Toast.makeText(ItSupportDetailsActivity.this, "Successfully review added", Toast.LENGTH_SHORT).show();
                                                setupRatingbar();
                                            }
                                        });

                            }
                        });
                // Same recount for rating 4, stored as 4_star.
                db.collection("itSupport").document(docId).collection("usersReview")
                        .whereEqualTo("rating", 4)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                Map<String, Object> total = new HashMap<>();
                                total.put("4_star", queryDocumentSnapshots.size());
                                db.collection("itSupport").document(docId).set(total, SetOptions.merge())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                lottieAnimationView.setVisibility(View.GONE);
                                                Toast.makeText(ItSupportDetailsActivity.this, "Successfully review added", Toast.LENGTH_SHORT).show();
                                                setupRatingbar();
                                            }
                                        });
                            }
                        });

                // Same recount for rating 3, stored as 3_star.
                db.collection("itSupport").document(docId).collection("usersReview")
                        .whereEqualTo("rating", 3)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                Map<String, Object> total = new HashMap<>();
                                total.put("3_star", queryDocumentSnapshots.size());
                                db.collection("itSupport").document(docId).set(total, SetOptions.merge())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                lottieAnimationView.setVisibility(View.GONE);
                                                Toast.makeText(ItSupportDetailsActivity.this, "Successfully review added", Toast.LENGTH_SHORT).show();
                                                setupRatingbar();
                                            }
                                        });
                            }
                        });

                // Same recount for rating 2, stored as 2_star.
                db.collection("itSupport").document(docId).collection("usersReview")
                        .whereEqualTo("rating", 2)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                Map<String, Object> total = new HashMap<>();
                                total.put("2_star", queryDocumentSnapshots.size());
                                db.collection("itSupport").document(docId).set(total, SetOptions.merge())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                lottieAnimationView.setVisibility(View.GONE);
                                                Toast.makeText(ItSupportDetailsActivity.this, "Successfully review added", Toast.LENGTH_SHORT).show();
                                                setupRatingbar();
                                            }
                                        });
                            }
                        });

                // Same recount for rating 1, stored as 1_star.
                db.collection("itSupport").document(docId).collection("usersReview")
                        .whereEqualTo("rating", 1)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                Map<String, Object> total = new HashMap<>();
                                total.put("1_star", queryDocumentSnapshots.size());
                                db.collection("itSupport").document(docId).set(total, SetOptions.merge())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                lottieAnimationView.setVisibility(View.GONE);
                                                Toast.makeText(ItSupportDetailsActivity.this, "Successfully review added", Toast.LENGTH_SHORT).show();
                                                setupRatingbar();
                                            }
                                        });
                            }
                        });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Reached only when the review write itself fails; the counters are left untouched
                // because the recount runs only on success.
                lottieAnimationView.setVisibility(View.GONE);
                Toast.makeText(ItSupportDetailsActivity.this, "Review Failed", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Places the call only when CALL_PHONE is already held. Otherwise it asks for the permission
     * and returns, and onRequestPermissionsResult calls this method again once the permission is
     * granted.
     */
    private void makePhoneCall() {
        if (ContextCompat.checkSelfPermission(ItSupportDetailsActivity.this, KEY_PERMISSION_CALL)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            ActivityCompat.requestPermissions(ItSupportDetailsActivity.this, new String[]{KEY_PERMISSION_CALL}, REQUEST_CALL);
        } else {
            String number = "01700000000";
            // ACTION_CALL dials at once without showing the dialer, which is why the permission
            // check comes first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the first entry is read.
        if (requestCode == REQUEST_CALL) {
            // permission granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhoneCall();
            } else {
                // if the permission denied
                Snackbar.make(nestedScrollView, "NEED PERMISSION TO CALL", Snackbar.LENGTH_INDEFINITE).show();

            }
        }
    }

    /**
     * Looks up entries by name. For each match it records the document id, shows the description
     * and starts the summary, review and portfolio loads. When several documents share the name,
     * docId ends up as the last one's id, and the loads run once per match.
     */
    private void fetchingData(String name) {
        lottieAnimationView.setVisibility(View.VISIBLE);
        db.collection("itSupport")
                .whereEqualTo("name", name)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                for (DocumentSnapshot element : task.getResult()) {
                                    String des = element.get("description").toString();
                                    // docId must be set before the three loads below, since each
                                    // one builds its path from it.
                                    docId = element.getId();
                                    description.setText(des);
                                    setupRatingbar();
                                    retriveReviews();
                                    db.collection("itSupport")
                                            .document(docId)
                                            .collection("portfolio")
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        // The loading animation is hidden once the portfolio
                                                        // load finishes, whether it succeeds or fails.
                                                        lottieAnimationView.setVisibility(View.GONE);
                                                        for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                                            Portfolio portfolio = documentSnapshot.toObject(Portfolio.class);
                                                            portfolios.add(portfolio);
                                                        }
                                                        // A new adapter is built over the shared list each
                                                        // time a portfolio load completes.
                                                        ITSupportPortfolioAdapter adapter = new ITSupportPortfolioAdapter(ItSupportDetailsActivity.this, portfolios);
                                                        recyclerView.setAdapter(adapter);

                                                    } else {
                                                        lottieAnimationView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                }
                            }

                        } else {
                            lottieAnimationView.setVisibility(View.GONE);

                        }
                    }
                });

    }

    /**
     * Binds the view fields and configures both lists. It is called from onCreate right after
     * setContentView.
     */
    private void init() {
        nestedScrollView = findViewById(R.id.constrainlayout);
        toolbar = findViewById(R.id.toolbar);
        lottieAnimationView = findViewById(R.id.progress_animation_lottie);
        title = findViewById(R.id.support_title);
        description = findViewById(R.id.support_description);
        recyclerView = findViewById(R.id.portfolio_recyclerview);
        // Portfolio items are laid out in a grid of four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        userReview = findViewById(R.id.user_review);
        ratingBar = findViewById(R.id.userRating);
        sendReview = findViewById(R.id.review_send);
        ratingbar1 = findViewById(R.id.ratingbar1);
        ratingbar2 = findViewById(R.id.ratingbar2);
        ratingbar3 = findViewById(R.id.ratingbar3);
        ratingbar4 = findViewById(R.id.ratingbar4);
        ratingbar5 = findViewById(R.id.ratingbar5);
        average = findViewById(R.id.avearage_rating);
        averageRatingBar = findViewById(R.id.average_rating_bar);
        totalRating = findViewById(R.id.total_rating);
        reviewRecyclerView = findViewById(R.id.review_recyclerview);
        // Reviews appear as a vertical list with default change animations and a divider between
        // rows.
        reviewRecyclerView.setHasFixedSize(true);
        reviewRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reviewRecyclerView.setItemAnimator(new DefaultItemAnimator());
        reviewRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

    }

    /**
     * On the first start the list is empty and nothing runs, because docId is not known until
     * fetchingData returns. On later starts, the shown reviews are cleared and fetched again.
     */
    @Override
    protected void onStart() {
        // Emptying the list lets retriveReviews fetch again instead of skipping.
        if (reviewList.size() > 0) {
            reviewList.clear();
            // A non-empty list means retriveReviews has already set an adapter, so getAdapter
            // returns it here; it is notified of the clear before the refetch.
            reviewRecyclerView.getAdapter().notifyDataSetChanged();
            retriveReviews();
        }
        super.onStart();
    }

    /**
     * Loads every review under the document into reviewList and shows them through a new adapter.
     * The fetch is skipped while the list holds items, so calling this twice without clearing does
     * not duplicate rows.
     */
    private void retriveReviews() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        if (reviewList.isEmpty()) {
            db.collection("itSupport")
                    .document(docId)
                    .collection("usersReview")
                    .get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        lottieAnimationView.setVisibility(View.GONE);
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            // Each document is mapped to a Review through Firestore's
                            // field-to-property mapping.
                            Review review = documentSnapshot.toObject(Review.class);
                            reviewList.add(review);
                        }

                        ReviewsAdapter adapter = new ReviewsAdapter(reviewList);
                        reviewRecyclerView.setAdapter(adapter);
                    })
                    .addOnFailureListener(e -> {
                        // A failed fetch shows only a toast and leaves the current list as it is.
                        Toast.makeText(this, "error fetching data", Toast.LENGTH_SHORT).show();
                    });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this activity; returning true marks the navigation as handled.
        finish();
        return true;
    }
}
