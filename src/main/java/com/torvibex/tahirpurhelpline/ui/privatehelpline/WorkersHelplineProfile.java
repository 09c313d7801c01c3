/*
 * Shows one helpline account's profile from Firestore and lets a signed-in user rate and review
 * it, call it, browse its updates and similar accounts, and share a short link to it. onCreate
 * takes the account and category ids from an incoming dynamic link, or from intent extras when
 * there is none, and builds documentReference from them. setIntentValues then loads that document
 * into the shared helpline field and starts the rating display, the recent reviews, the updates
 * strip and the recommended list. Submitting a review stores the user's review and then recounts
 * the total and each star tier back onto the helpline document before reloading the rating
 * display. Most handlers check helpline for null, because it stays null until that first load
 * succeeds.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.model.Review;
import com.torvibex.tahirpurhelpline.ui.main.add.AboutPackageDialogFragment;
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular.UpdatesJobcircularActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.HomeOfferListAdapter;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.workers.StarWorkersListAdapter;
import com.torvibex.tahirpurhelpline.utils.PhotoDetailsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import de.mateware.snacky.Snacky;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Also acts as the click listener for the verified and account-type badge images, which both lead
 * to onClick below.
 */
public class WorkersHelplineProfile extends AppCompatActivity implements View.OnClickListener {
    /**
     * REQUEST_CALL tags the call-permission request so onRequestPermissionsResult can match its
     * reply.
     */
    private static final String KEY_PERMISSION_CALL = Manifest.permission.CALL_PHONE;
    private static final int REQUEST_CALL = 821;
    private FloatingActionButton callButton;
    /**
     * Stays null until the document loaded in setIntentValues maps to an object; share, call,
     * image taps and badge taps all read it.
     */
    private Helpline helpline;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CircleImageView profileImage;
    private ConstraintLayout helplineUpdates;
    private EditText user_review_write_ET;
    private TextView submitReview;
    private Toolbar mToolbar;
    /**
     * Each bar shows how many reviews gave that many stars. ratingbar1 holds one-star reviews and
     * ratingBar5 holds five-star reviews, and setUpRatingbar sets every bar's maximum to the total
     * review count.
     */
    private ProgressBar ratingbar1, ratingbar2, ratingbar3, ratingbar4, ratingBar5;
    private RatingBar averageRatingBar;
    private RecyclerView reviewsRV, recommendedRV, helplineUpdatesRV;
    /**
     * Filled once by fetchUserReviews; while it is non-empty, later calls skip the query.
     */
    private List<Review> reviewList = new ArrayList<>();
    /**
     * Holds updates of mixed types (Event, Notice, Offer, Result, JobCircular). The adapter click
     * handler picks a screen by checking each item's runtime class.
     */
    private List<Object> objectList = new ArrayList<>();
    private ProgressBar loadingProgressbar;
    /**
     * The user's own star input; its progress is the whole-star rating that gets submitted, and 0
     * means not rated.
     */
    private MaterialRatingBar ratingBar;
    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;
    /**
     * Points at helplines/{categoryId}/accounts/{docId}. It is only assigned inside the
     * dynamic-link success callback, so every Firestore method here must run after that.
     */
    private DocumentReference documentReference;
    private TextView helplineAddress, registeredCompany, profileTotalRating, profileTOtalReview, privacyPolicy;
    private ImageView verifiedImage, accountTypeImage, adUserImage;
    private ReadMoreTextView aboutHelpline;
    private TextView writeReview, average_rating, totalRating, seeAllReviews, categoryName, thisHelplinesUpdates;
    private FrameLayout contentMain;
    private TextView userName;
    private String docId, categoryId;
    private ConstraintLayout recommendedLayout;
    private ImageView coverImage;
    /**
     * Recommended accounts; kept non-empty after the first load so fecthingRecommendedList does
     * not append them twice.
     */
    List<Helpline> helplineList = new ArrayList<>();


    /**
     * Uses the window token of the activity's content view to close the soft keyboard; does
     * nothing if that view is absent.
     */
    public static void hideKeyboard(Activity act) {
        View view = act.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workers_helpline_profile);

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's normal bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // The user is read once here; a null currentUser means nobody is signed in, and review
        // submission is then skipped.
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        // init must run before setSupportActionBar because it is what finds mToolbar.
        init();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Resolves whether this screen was opened from a dynamic link; success gets null when it
        // was not. All the listeners below are wired only inside the success callback, so on
        // failure only the toast appears and those controls stay inert.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(WorkersHelplineProfile.this, "Failed to load link", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                // Opened from inside the app, so the ids come from the extras. They use the same
                // keys as the query parameters that createShareUri writes, so both routes yield
                // the same pair of ids.
                if (pendingDynamicLinkData == null) {
                    docId = getIntent().getStringExtra("helplineInfo");
                    categoryId = getIntent().getStringExtra("categoryId");
                } else {
                    docId = pendingDynamicLinkData.getLink().getQueryParameter("helplineInfo");
                    categoryId = pendingDynamicLinkData.getLink().getQueryParameter("categoryId");
                }
                // The ids must be resolved before this line; a missing extra or query parameter
                // leaves docId or categoryId null here.
                documentReference = db.collection("helplines").document(categoryId).collection("accounts").document(docId);
                // Starts the document load that fills helpline and everything that depends on it.
                setIntentValues();
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        makePhonecall();
                    }
                });
                writeReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both a tap on write-review and any rating change reveal the text box and
                        // send button, so a user can begin from either control.
                        user_review_write_ET.setVisibility(View.VISIBLE);
                        submitReview.setVisibility(View.VISIBLE);
                    }
                });
                ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                        user_review_write_ET.setVisibility(View.VISIBLE);
                        submitReview.setVisibility(View.VISIBLE);
                    }
                });

                submitReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is closed before validation and sending start.
                        hideKeyboard(WorkersHelplineProfile.this);
                        submitHelplineReview();
                    }
                });
                privacyPolicy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(WorkersHelplineProfile.this, PrivacyPolicy.class));
                    }
                });
                // Both image taps open the full-size viewer only when the matching URL is present
                // and non-empty; before the load, helpline is null and the tap does nothing.
                coverImage.setOnClickListener(v -> {
                    if (helpline != null && helpline.getCoverimage() != null && !helpline.getCoverimage().isEmpty()) {
                        Intent intent = new Intent(WorkersHelplineProfile.this, PhotoDetailsActivity.class);
                        intent.putExtra("imageurl", helpline.getCoverimage());
                        startActivity(intent);
                    }
                });
                profileImage.setOnClickListener(view -> {
                    if (helpline != null && helpline.getImage() != null && !helpline.getImage().isEmpty()) {
                        Intent intent = new Intent(WorkersHelplineProfile.this, PhotoDetailsActivity.class);
                        intent.putExtra("imageurl", helpline.getImage());
                        startActivity(intent);
                    }
                });
            }
        });
        // The badge listeners are set right away, outside the link callback; onClick returns early
        // until helpline has loaded.
        verifiedImage.setOnClickListener(this);
        accountTypeImage.setOnClickListener(this);
    }

    //dynamic share
    private void handleShareWithFirebaseDynamicLinks() {
        // Nothing to share until the helpline has loaded.
        if (helpline == null) return;
        // The ids first go into a plain deep-link URI, which is wrapped in a long dynamic link and
        // then shortened asynchronously before the share sheet opens.
        shortenLink(createDynamicLink(createShareUri(helpline.getDocumentId(), helpline.getCategoryId())));

    }

    /**
     * Asks the Dynamic Links service to shorten the long link. On success, the name and the short
     * link become the shared text; on failure, only a toast is shown.
     */
    private void shortenLink(Uri uri) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(uri)
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            // For example, a helpline named "City Plumbers" gives "City Plumbers "
                            // followed by the short link.
                            String textToBeShared = helpline.getName() + " " + shortLink;
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
                            shareIntent.setType("text/plain");
                            // ACTION_SEND with text/plain lets the user choose any app that
                            // accepts plain text.
                            startActivity(shareIntent);
                        } else {
                            Toast.makeText(WorkersHelplineProfile.this, "Failed to share", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the long dynamic link on the device without a network call. It wraps the deep link
     * and adds default Android parameters, plus preview tags taken from the helpline's name, about
     * text and image. The image tag is left null when there is no image.
     */
    private Uri createDynamicLink(Uri uri) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://links.helpdesk.example/")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(helpline.getName())
                                .setDescription(helpline.getAbout())
                                .setImageUrl(helpline.getImage() != null ? Uri.parse(helpline.getImage()) : null)
                                .build()
                )
                .buildDynamicLink()
                .getUri();
    }

    /**
     * The query parameter names helplineInfo and categoryId must stay the same as the names
     * onCreate reads back from an incoming link.
     */
    private Uri createShareUri(String docId, String categotyId) {
        Uri.Builder shareUriBuilder = new Uri.Builder();
        shareUriBuilder.scheme("http")
                .authority("helpdesk.example")
                .appendPath("tahhelplines")
                .appendQueryParameter("helplineInfo", docId)
                .appendQueryParameter("categoryId", categotyId);
        return shareUriBuilder.build();
    }

    /**
     * A review needs both a rating above zero and some non-blank text. When no network is found,
     * or nobody is signed in, nothing is sent and no message is shown.
     */
    private void submitHelplineReview() {
        // Trimming makes a whitespace-only review count as empty.
        String reviewCommnts = user_review_write_ET.getText().toString().trim();
        // Progress is the chosen whole-star count, so any value above 0 means the user picked a
        // rating.
        if (ratingBar.getProgress() > 0) {
            if (TextUtils.isEmpty(reviewCommnts)) {
                // The error marker and focus point the user at the empty box, and the early return
                // stops any write.
                user_review_write_ET.setError("write review");
                user_review_write_ET.requestFocus();
                return;
            } else {
                if (haveAnyNetwork() && currentUser != null) {
                    submitRating(ratingBar.getProgress(), reviewCommnts);
                }

            }
        } else {
            Snacky.builder()
                    .setActivity(this).setDuration(Snacky.LENGTH_SHORT)
                    .setBackgroundColor(getResources().getColor(R.color.basic_color))
                    .setText("Please add rating")
                    .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
        }

    }

    /**
     * Reads the helpline document once and redraws every rating view from its counters. A missing
     * counter counts as 0, and each bar's maximum is the total, so a bar shows its tier's share of
     * all reviews.
     */
    private void setUpRatingbar() {
        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                long totalReviews, fiveStar, fourStar, threeStar, twoStar, oneStar;
                if (documentSnapshot.get("reviews") != null) {
                    // Firestore returns whole numbers as Long, which is why the value is cast
                    // before being narrowed to int for the views.
                    totalReviews = (long) documentSnapshot.get("reviews");
                } else {
                    totalReviews = 0;
                }
                totalRating.setText(totalReviews + "");
                // The maximums are set before the progress values so that a new count is not
                // clipped by an older, smaller maximum.
                ratingbar1.setMax((int) totalReviews);
                ratingbar2.setMax((int) totalReviews);
                ratingbar3.setMax((int) totalReviews);
                ratingbar4.setMax((int) totalReviews);
                ratingBar5.setMax((int) totalReviews);
                if (documentSnapshot.get("5_star") != null) {
                    fiveStar = (long) documentSnapshot.get("5_star");
                    // When a star field is missing, that bar's progress is left as it was and only
                    // the local count becomes 0.
                    ratingBar5.setProgress((int) fiveStar);
                } else {
                    fiveStar = 0;
                }
                if (documentSnapshot.get("4_star") != null) {
                    fourStar = (long) documentSnapshot.get("4_star");
                    ratingbar4.setProgress((int) fourStar);
                } else {
                    fourStar = 0;
                }
                if (documentSnapshot.get("3_star") != null) {
                    threeStar = (long) documentSnapshot.get("3_star");
                    ratingbar3.setProgress((int) threeStar);
                } else {
                    threeStar = 0;
                }
                if (documentSnapshot.get("2_star") != null) {
                    twoStar = (long) documentSnapshot.get("2_star");
                    ratingbar2.setProgress((int) twoStar);
                } else {
                    twoStar = 0;
                }
                if (documentSnapshot.get("1_star") != null) {
                    oneStar = (long) documentSnapshot.get("1_star");
                    ratingbar1.setProgress((int) oneStar);
                } else {
                    oneStar = 0;
                }
                // Guards the division; with no reviews, both texts show 0 and averageRatingBar
                // keeps its current value.
                if (totalReviews > 0) {
                    // Weighted mean of the star tiers. For example, 3 five-star, 1 four-star and 1
                    // one-star with a total of 5 gives (15 + 4 + 1) / 5 = 4.0, which the "##.#"
                    // pattern shows as "4".
                    double average = ((fiveStar * 5) + (fourStar * 4) + (threeStar * 3) + (twoStar * 2) + (oneStar * 1)) / (double) totalReviews;
                    DecimalFormat decimalFormat = new DecimalFormat("##.#");
                    average_rating.setText(decimalFormat.format(average));
                    averageRatingBar.setRating((float) average);
                    profileTotalRating.setText(decimalFormat.format(average));
                } else {
                    average_rating.setText("0");
                    profileTotalRating.setText("0");

                }
                profileTOtalReview.setText(totalReviews + " reviews");

            }
        });

    }

    /**
     * Builds a Review from the signed-in user's id, name, photo URL and the device's current time.
     * It is stored under the user's id, so each user has at most one review and a resubmission
     * overwrites it.
     */
    private void submitRating(int rating, String reviews) {
        loadingProgressbar.setVisibility(View.VISIBLE);
        String userId = currentUser.getUid();
        String userImage = currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
        String userName = currentUser.getDisplayName();
        Date addedDate = new Date();
        Review review = new Review();
        review.setRating(rating);
        review.setReviews(reviews);
        review.setUserimage(userImage);
        review.setUsername(userName);
        review.setDate(addedDate);
        // set replaces the user's previous review document in full. The recounts below start only
        // after this write succeeds.
        documentReference.collection("usersReview").document(userId).set(review).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The number of documents in usersReview is the new review total. It counts people
                // rather than submissions, because each user has one document.
                documentReference.collection("usersReview")
                        .get()
                        .addOnSuccessListener(queryDocumentSnapshots -> {
                            Map<String, Object> map = new HashMap<>();
                            int value = queryDocumentSnapshots.size();
                            map.put("reviews", value);
                            // Merge keeps every other field of the helpline document. A plain set
                            // would replace the whole document with just this one field. The
                            // ratings are reloaded once it is stored, as after each star count.
                            documentReference.set(map, SetOptions.merge()).addOnSuccessListener(stored -> setUpRatingbar());
                        });
                // The inputs are cleared as soon as the review is stored, without waiting for the
                // recounts to finish.
                ratingBar.setProgress(0);
                user_review_write_ET.setText("");
                // Every star counter is recounted, so a resubmission with other stars also lowers
                // its old counter. Each counter's callback hides the spinner, shows the
                // confirmation and refreshes the rating display.
                fiveStarReview(documentReference);
                fourStarReview(documentReference);
                threeStarReview(documentReference);
                twoStarReview(documentReference);
                oneStarReview(documentReference);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the spinner is hidden and the typed text and rating are kept, so the
                // user can send again.
                loadingProgressbar.setVisibility(View.GONE);
                Snacky.builder()
                        .setActivity(WorkersHelplineProfile.this).setDuration(Snacky.LENGTH_SHORT)
                        .setBackgroundColor(getResources().getColor(R.color.basic_color))
                        .setText("Review failed")
                        .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
            }
        });
    }

    /**
     * Loads the three newest reviews by date and builds the adapter from the shared list. Because
     * of the empty-list guard, later calls add nothing.
     */
    private void fetchUserReviews() {
        if (reviewList.isEmpty()) {
            documentReference.collection("usersReview").orderBy("date", Query.Direction.DESCENDING).limit(3).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                        Review reviews = snapshot.toObject(Review.class);
                        reviewList.add(reviews);
                    }
                    ReviewsAdapter adapter = new ReviewsAdapter(reviewList);
                    reviewsRV.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Vertical list for the recent reviews.
     */
    private void setUpReviewRecyclerView() {
        reviewsRV.setHasFixedSize(true);
        reviewsRV.setLayoutManager(new LinearLayoutManager(this));
        reviewsRV.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The updates strip scrolls horizontally.
     */
    private void setUpUpdatesRecyclerView() {
        helplineUpdatesRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        helplineUpdatesRV.setLayoutManager(layoutManager);
        helplineUpdatesRV.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The recommended accounts also scroll horizontally.
     */
    private void setupRecommendedRecyclerView() {
        recommendedRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendedRV.setLayoutManager(layoutManager);
        recommendedRV.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Picks the tier field to match, checking basic first, then star, then business; the first
     * true flag wins, and with none set nothing is loaded. It then loads up to five accounts in the
     * same category that have that flag set. The empty-list guard stops a repeat call from
     * appending the same accounts twice.
     */
    private void fecthingRecommendedList() {
        if (helplineList.isEmpty()) {
            String charged = "";
            if (helpline.getBasic()) {
                charged = "basic";
            } else if (helpline.getStar()) {
                charged = "star";
            } else if (helpline.getBusiness()) {
                charged = "business";
            } else {
                // No tier flag is set, so there is no tier to recommend from.
                return;
            }
            // Up to five accounts in the same category with the same tier flag set. The current
            // account also has that flag, so it can appear among them.
            db.collection("helplines").document(categoryId).collection("accounts").whereEqualTo(charged, true).limit(5).get().addOnSuccessListener(queryDocumentSnapshots -> {
                for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                    Helpline helpline = documentSnapshot.toObject(Helpline.class);
                    // toObject does not carry the document id, so it is copied in here; the click
                    // handler below sends it to the next profile.
                    helpline.setDocumentId(documentSnapshot.getId());
                    helplineList.add(helpline);
                }
                StarWorkersListAdapter adapter = new StarWorkersListAdapter(helplineList);
                adapter.setOnItemStarClickListener(new StarWorkersListAdapter.OnItemStarClickListener() {
                    @Override
                    public void starItemCLick(int position) {
                        // Opens another instance of this same screen for the tapped account, using
                        // the extra keys that onCreate reads.
                        Intent intent = new Intent(WorkersHelplineProfile.this, WorkersHelplineProfile.class);
                        intent.putExtra("helplineInfo", helplineList.get(position).getDocumentId());
                        intent.putExtra("categoryId", helplineList.get(position).getCategoryId());
                        startActivity(intent);
                    }
                });
                recommendedRV.setAdapter(adapter);
            });
        }
    }

    /**
     * Loads up to five of this helpline's newest entries from the offers collection, ordered by
     * offerCreateDate. Each entry's type text chooses its model class. The checks use substring
     * matching in a fixed order, so the first match wins and a type matching none of them is
     * dropped.
     */
    private void fetchingUpdateList() {
        if (objectList.isEmpty()) {
            db.collection("offers").whereEqualTo("helplineDocId", docId).orderBy("offerCreateDate", Query.Direction.DESCENDING).limit(5).get().addOnSuccessListener(queryDocumentSnapshots -> {
                for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                    String type = documentSnapshot.get("type").toString();
                    if (type.contains("event")) {
                        Event event = documentSnapshot.toObject(Event.class);
                        // The document id is set on each model because the detail screens receive
                        // it as the docId extra.
                        event.setDocumentId(documentSnapshot.getId());
                        objectList.add(event);
                    } else if (type.contains("notice")) {
                        Notice notice = documentSnapshot.toObject(Notice.class);
                        notice.setDocumentId(documentSnapshot.getId());
                        objectList.add(notice);
                    } else if (type.contains("offer")) {
                        Offer offer = documentSnapshot.toObject(Offer.class);
                        offer.setDocumentId(documentSnapshot.getId());
                        objectList.add(offer);
                    } else if (type.contains("result")) {
                        Result result = documentSnapshot.toObject(Result.class);
                        result.setDocumentId(documentSnapshot.getId());
                        objectList.add(result);
                    } else if (type.contains("jobcircular")) {
                        JobCircular jobCircular = documentSnapshot.toObject(JobCircular.class);
                        jobCircular.setDocumentId(documentSnapshot.getId());
                        objectList.add(jobCircular);
                    }

                }
                if (!objectList.isEmpty()) {
                }
                // The click handler looks up the tapped item's class and opens that type's detail
                // screen with its document id.
                HomeOfferListAdapter adapter = new HomeOfferListAdapter(WorkersHelplineProfile.this, objectList, position -> {
                    if (objectList.get(position) instanceof Event) {
                        Event updateEvent = (Event) objectList.get(position);
                        Intent intent = new Intent(WorkersHelplineProfile.this, UpdatesEventActivity.class);
                        intent.putExtra("docId", updateEvent.getDocumentId());
                        startActivity(intent);
                    } else if (objectList.get(position) instanceof Notice) {
                        Notice updateNotice = (Notice) objectList.get(position);
                        Intent intent = new Intent(WorkersHelplineProfile.this, UpdatesNoticeActivity.class);
                        intent.putExtra("docId", updateNotice.getDocumentId());
                        startActivity(intent);
                    } else if (objectList.get(position) instanceof Offer) {
                        Offer updateOffer = (Offer) objectList.get(position);
                        Intent intent = new Intent(WorkersHelplineProfile.this, UpdatesOfferActivity.class);
                        intent.putExtra("docId", updateOffer.getDocumentId());
                        startActivity(intent);
                    } else if (objectList.get(position) instanceof Result) {
                        Result result = (Result) objectList.get(position);
                        Intent intent = new Intent(WorkersHelplineProfile.this, UpdatesResultActivity.class);
                        intent.putExtra("docId", result.getDocumentId());
                        startActivity(intent);
                    } else if (objectList.get(position) instanceof JobCircular) {
                        JobCircular jobCircular = (JobCircular) objectList.get(position);
                        Intent intent = new Intent(WorkersHelplineProfile.this, UpdatesJobcircularActivity.class);
                        intent.putExtra("docId", jobCircular.getDocumentId());
                        startActivity(intent);
                    }
                });
                helplineUpdatesRV.setAdapter(adapter);
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed load is only logged, which leaves the updates strip without an
                    // adapter.
                    Log.d("error", "onFailure: " + e);
                }
            });
        }

    }

    /**
     * Counts the reviews with rating 1 and merges the count into the helpline's 1_star field. The
     * other four methods do the same for their own star value.
     */
    private void oneStarReview(DocumentReference documentReference) {
        documentReference.collection("usersReview").whereEqualTo("rating", 1).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                int value = queryDocumentSnapshots.size();
                Map<String, Object> map = new HashMap<>();
                map.put("1_star", value);
                documentReference.set(map, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // This callback and its four siblings each hide the spinner, show the
                        // confirmation and reload the rating display, so a single submission can
                        // show the snack more than once.
                        loadingProgressbar.setVisibility(View.GONE);
                        Snacky.builder()
                                .setActivity(WorkersHelplineProfile.this).setDuration(Snacky.LENGTH_SHORT)
                                .setBackgroundColor(getResources().getColor(R.color.green))
                                .setText("Review submitted")
                                .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
                        setUpRatingbar();
                    }
                });

            }
        });
    }

    /**
     * Same recount as oneStarReview, here for rating 2 into 2_star.
     */
    private void twoStarReview(DocumentReference documentReference) {
        documentReference.collection("usersReview").whereEqualTo("rating", 2).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                int value = queryDocumentSnapshots.size();
                Map<String, Object> map = new HashMap<>();
                map.put("2_star", value);
                documentReference.set(map, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Snacky.builder()
                                .setActivity(WorkersHelplineProfile.this).setDuration(Snacky.LENGTH_SHORT)
                                .setBackgroundColor(getResources().getColor(R.color.green))
                                .setText("Review submitted")
                                .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
                        setUpRatingbar();
                    }
                });

            }
        });
    }

    /**
     * Same recount, for rating 3 into 3_star.
     */
    private void threeStarReview(DocumentReference documentReference) {
        documentReference.collection("usersReview").whereEqualTo("rating", 3).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                int value = queryDocumentSnapshots.size();
                Map<String, Object> map = new HashMap<>();
                map.put("3_star", value);
                documentReference.set(map, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Snacky.builder()
                                .setActivity(WorkersHelplineProfile.this).setDuration(Snacky.LENGTH_SHORT)
                                .setBackgroundColor(getResources().getColor(R.color.green))
                                .setText("Review submitted")
                                .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
                        setUpRatingbar();
                    }
                });

            }
        });
    }

    /**
     * Same recount, for rating 4 into 4_star.
     */
    private void fourStarReview(DocumentReference documentReference) {
        documentReference.collection("usersReview").whereEqualTo("rating", 4).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                int value = queryDocumentSnapshots.size();
                Map<String, Object> map = new HashMap<>();
                map.put("4_star", value);
                documentReference.set(map, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Snacky.builder()
                                .setActivity(WorkersHelplineProfile.this).setDuration(Snacky.LENGTH_SHORT)
                                .setBackgroundColor(getResources().getColor(R.color.green))
                                .setText("Review submitted")
                                .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
                        setUpRatingbar();
                    }
                });

            }
        });
    }

    /**
     * Same recount, for rating 5 into 5_star.
     */
    private void fiveStarReview(DocumentReference documentReference) {
        documentReference.collection("usersReview").whereEqualTo("rating", 5).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                int value = queryDocumentSnapshots.size();
                Map<String, Object> map = new HashMap<>();
                map.put("5_star", value);
                documentReference.set(map, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadingProgressbar.setVisibility(View.GONE);
                        Snacky.builder()
                                .setActivity(WorkersHelplineProfile.this).setDuration(Snacky.LENGTH_SHORT)
                                .setBackgroundColor(getResources().getColor(R.color.green))
                                .setText("Review submitted")
                                .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build().show();
                        setUpRatingbar();
                    }
                });

            }
        });
    }


    /**
     * Binds every view field to the layout; it must run after setContentView, or each lookup
     * returns null.
     */
    private void init() {
        mToolbar = findViewById(R.id.toolbar);
        contentMain = findViewById(R.id.main_content);
        helplineUpdates = findViewById(R.id.helpline_updates_stub);
        recommendedLayout = findViewById(R.id.recommended_layout);
        coverImage = findViewById(R.id.details_profile_cover);
        profileImage = findViewById(R.id.details_profile_image);
        callButton = findViewById(R.id.floating_btn_call);
        userName = findViewById(R.id.profileName);
        categoryName = findViewById(R.id.occupation);
        verifiedImage = findViewById(R.id.details_verified_badge);
        adUserImage = findViewById(R.id.details_add_user_badge);
        accountTypeImage = findViewById(R.id.details_account_type_badge);
        helplineAddress = findViewById(R.id.details_user_address);
        registeredCompany = findViewById(R.id.details_user_company);
        aboutHelpline = findViewById(R.id.details_user_about);
        writeReview = findViewById(R.id.write_review);
        submitReview = findViewById(R.id.review_send);
        average_rating = findViewById(R.id.avearage_rating);
        averageRatingBar = findViewById(R.id.average_rating_bar);
        totalRating = findViewById(R.id.total_rating);
        seeAllReviews = findViewById(R.id.see_all_reviews);
        privacyPolicy = findViewById(R.id.privacy_policy);
        user_review_write_ET = findViewById(R.id.user_review);
        reviewsRV = findViewById(R.id.reviews_recyclerView);
        recommendedRV = findViewById(R.id.recommended_recycler_view);
        helplineUpdatesRV = findViewById(R.id.helpline_updates_recycler_view);
        ratingbar1 = findViewById(R.id.ratingbar1);
        ratingbar2 = findViewById(R.id.ratingbar2);
        ratingbar3 = findViewById(R.id.ratingbar3);
        ratingbar4 = findViewById(R.id.ratingbar4);
        ratingBar5 = findViewById(R.id.ratingbar5);
        ratingBar = findViewById(R.id.userRating);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        profileTotalRating = findViewById(R.id.profile_total_rating);
        profileTOtalReview = findViewById(R.id.profile_reviews);
        thisHelplinesUpdates = findViewById(R.id.this_helpline_updates);
    }


    /**
     * Shows the spinner and loads the helpline document. If the document does not exist, toObject
     * gives null, so the spinner is hidden and nothing else is filled in.
     */
    private void setIntentValues() {
        loadingProgressbar.setVisibility(View.VISIBLE);
        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot != null) {
                    loadingProgressbar.setVisibility(View.GONE);
                    helpline = documentSnapshot.toObject(Helpline.class);
                    if (helpline != null) {
                        // The id is taken from docId because toObject leaves it unset; sharing
                        // reads it back through getDocumentId.
                        helpline.setDocumentId(docId);
                        // The tier checks run in order and each can overwrite the last, so when
                        // several flags are set the badge shows business over star over basic. The
                        // dialog and the recommendations check basic first instead.
                        if (helpline.getBasic()) {
                            accountTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_basic_badge));
                        }
                        if (helpline.getStar()) {
                            accountTypeImage.setImageResource(R.drawable.ic_star_badge);
                        }
                        if (helpline.getBusiness()) {
                            accountTypeImage.setImageResource(R.drawable.ic_bussiness_badge);
                        }
                        if (helpline.getAdUser()) {
                            adUserImage.setImageResource(R.drawable.ic_dollar_badge);
                        }
                        if (helpline.getVerified()) {
                            verifiedImage.setImageResource(R.drawable.ic_verified);
                        }
                        // fit() makes Picasso wait until the target view has been measured, then
                        // scale the image to that size.
                        Picasso.get().load(helpline.getCoverimage()).fit().centerCrop().into(coverImage);
                        Picasso.get().load(helpline.getImage()).placeholder(R.color.light).fit().into(profileImage);
                        userName.setText(helpline.getName());
                        categoryName.setText(helpline.getCategory());
                        helplineAddress.setText(helpline.getAddress());
                        registeredCompany.setText(helpline.getCompany());
                        aboutHelpline.setText(helpline.getAbout());
                        thisHelplinesUpdates.setText(helpline.getName() + " helpline updates");
                        // These calls come after helpline is assigned because
                        // fecthingRecommendedList reads its flags. The lists are configured before
                        // their fetches so that each adapter lands on a view that already has a
                        // layout manager.
                        setUpRatingbar();
                        setUpReviewRecyclerView();
                        setUpUpdatesRecyclerView();
                        setupRecommendedRecyclerView();
                        fetchUserReviews();
                        fetchingUpdateList();
                        fecthingRecommendedList();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loadingProgressbar.setVisibility(View.GONE);
                Toast.makeText(WorkersHelplineProfile.this, "Unable to load helpline", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Asks for the call permission when it is missing; the reply reaches
     * onRequestPermissionsResult, which calls this method again. With permission granted,
     * ACTION_CALL dials the number directly rather than only opening the dialer.
     */
    private void makePhonecall() {
        if (ContextCompat.checkSelfPermission(this,
                KEY_PERMISSION_CALL) != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted
            // request permission from the user
            ActivityCompat.requestPermissions(this,
                    new String[]{KEY_PERMISSION_CALL},
                    REQUEST_CALL);
        } else if (helpline != null) {
            // permission already granted; the number is known once the helpline has loaded
            String callPhone = "tel:" + helpline.getPhone();
            // The number is parsed as a tel: URI built from the helpline's phone field.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(callPhone));
            startActivity(intent);
        }

    }

    /**
     * The toolbar's up arrow simply closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Returns true when any Wi-Fi or mobile network reports itself connected. Other network types
     * are ignored, and a missing ConnectivityManager leaves an empty array, so the result is
     * false.
     */
    public boolean haveAnyNetwork() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = new NetworkInfo[0];
        if (connectivityManager != null) {
            info = connectivityManager.getAllNetworkInfo();
        }
        boolean wifi = false, mobile = false, connected = false;
        for (NetworkInfo netInfo : info) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    wifi = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobile = true;
        }
        if (wifi == true || mobile == true)
            connected = true;
        return connected;
    }

    /**
     * Re-enters makePhonecall only when the first result is a grant. An empty result array, which
     * comes back when the request is interrupted, is treated as a denial and shows the snackbar.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhonecall();
            } else {

                Snackbar.make(contentMain, "NEED PERMISSION TO CALL", Snackbar.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.details_popup_menu, menu);
        // Returning true shows the report and share items that onOptionsItemSelected handles.
        return true;
    }

    /**
     * Both badges open the same package dialog, filled according to the helpline's flags. For the
     * account badge, basic is checked first. If no tier flag is set, the dialog gets empty
     * arguments. Before the helpline has loaded, a tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if (helpline == null) return;
        // Each case fills the keys packagename, packagedesc and packagecolor that
        // AboutPackageDialogFragment receives.
        switch (v.getId()) {
            case R.id.details_verified_badge: {
                AboutPackageDialogFragment dialogFragment = AboutPackageDialogFragment.Companion.getInstance();
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
                Bundle args = new Bundle();
                // The verified flag picks the verified texts and colour, and otherwise the
                // non-verified ones in grey.
                if (helpline.getVerified()) {
                    args.putString("packagename", getString(R.string.verified));
                    args.putString("packagedesc", getString(R.string.verified_badge));
                    args.putInt("packagecolor", getResources().getColor(R.color.verified_color));
                } else {
                    args.putString("packagename", getString(R.string.non_verified));
                    args.putString("packagedesc", getString(R.string.non_verifed_badge));
                    args.putInt("packagecolor", getResources().getColor(R.color.greyTextColor));
                }
                dialogFragment.setArguments(args);
                break;
            }
            case R.id.details_account_type_badge: {
                AboutPackageDialogFragment dialogFragment = AboutPackageDialogFragment.Companion.getInstance();
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
                Bundle args = new Bundle();
                if (helpline.getBasic()) {
                    args.putString("packagename", getString(R.string.basic_badge));
                    args.putString("packagedesc", getString(R.string.basic_account_badge));
                    args.putInt("packagecolor", getResources().getColor(R.color.basic_color));
                } else if (helpline.getStar()) {
                    args.putString("packagename", getString(R.string.star_badge));
                    args.putString("packagedesc", getString(R.string.star_account_badge));
                    args.putInt("packagecolor", getResources().getColor(R.color.star_color));
                } else if (helpline.getBusiness()) {
                    args.putString("packagename", getString(R.string.business_badge));
                    args.putString("packagedesc", getString(R.string.business_account_badge));
                    args.putInt("packagecolor", getResources().getColor(R.color.business_color));
                }
                dialogFragment.setArguments(args);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Report only shows a toast, and share starts the dynamic-link chain. Any other item, such
        // as the home arrow, is passed to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.report_helpline:
                Toast.makeText(WorkersHelplineProfile.this, "To report a helpline please contact.", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.share_helpline: {
                handleShareWithFirebaseDynamicLinks();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
