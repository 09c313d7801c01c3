/*
 * Shows the signed-in user's offers, newest first, and lets the user start a new offer by picking
 * one of their helplines. Each time the fragment starts, the offers are reloaded from the user's
 * myoffers subcollection into offerList, and a new ProfileOffersListAdapter is built over that
 * list. Tapping a row opens AddEditOffers with the offer's fields. The create button shows a
 * progress bar and fills a dialog from two queries, the user's local helplines and then their own
 * helplines, collected into one list. Picking an entry opens AddEditOffers with that helpline's
 * details.
 */
package com.torvibex.tahirpurhelpline.ui.profile.offer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.ui.profile.helpline.UserProfileHelplineListAdapter;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import de.mateware.snacky.Snacky;

import java.util.ArrayList;
import java.util.List;

public class ProfileOffersFragment extends Fragment {

    private Button createOffersBtn;
    private RecyclerView recyclerView;

    // offers fetching
    private TextView textView;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Filled by fetchingOfferList and handed by reference to the list adapter, which removes
     * deleted offers from this same list. The edit click listener reads offers from it by
     * position.
     */
    private List<Offer> offerList = new ArrayList<>();
    private ProfileOffersListAdapter profileOffersListAdapter;

    // user info
    private FirebaseAuth mAuth;
    /**
     * Read once in onCreateView. The offer and myhelplines queries call getUid on it without a
     * null check, so the fragment expects a user to be signed in when it is created.
     */
    private FirebaseUser currentUser;

    // helpline list dialog
    private AlertDialog.Builder alertDialog;
    private AlertDialog dialog;
    /**
     * Holds both NationalHelpline entries from localhelplines and Helpline entries from
     * myhelplines, hence the Object type. The dialog click handler tells them apart with
     * instanceof.
     */
    private List<Object> helplines;
    private UserProfileHelplineListAdapter mUserProfileHelplineListAdapter;
    private LottieAnimationView progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_offers, container, false);

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        helplines = new ArrayList<>();

        textView = view.findViewById(R.id.your_provided_offers);
        createOffersBtn = view.findViewById(R.id.add_offers_btn);
        recyclerView = view.findViewById(R.id.user_profile_recyclervieww);
        progressBar = view.findViewById(R.id.profile_offer_progress);

        createOffersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar stays visible until the myhelplines query succeeds, where it is hidden
                // just before the dialog is shown.
                progressBar.setVisibility(View.VISIBLE);
                openHelplineListDialog();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not just once, so returning from AddEditOffers reloads the list
        // with any saved changes.
        fetchingOfferList();
    }

    private void fetchingOfferList() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(false);
        // A new LinearLayoutManager is set on every fetch, replacing the previous one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);



        // The list is emptied first so that a restart does not append the fetched offers to those
        // from the previous load. After this, the isEmpty check below is always true.
        if (offerList.size()>0){
            offerList.clear();
        }
        if (offerList.isEmpty()){
                    db.collection("users").document(currentUser.getUid())
                            .collection("myoffers").orderBy("offerCreateDate", Query.Direction.DESCENDING).get()
                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                @Override
                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                    progressBar.setVisibility(View.GONE);
                                    for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots){
                                        Offer offer = documentSnapshot.toObject(Offer.class);
                                        // The document id is not among the mapped fields, so it is
                                        // copied from the snapshot. The list adapter deletes the
                                        // offers and users/{uid}/myoffers documents by this same
                                        // id, and the edit intent passes it as offerDocId.
                                        offer.setDocumentId(documentSnapshot.getId());
                                        offerList.add(offer);
                                    }
                                    // The header is made visible here and never hidden, so it
                                    // stays shown once any offer has loaded.
                                    if (!offerList.isEmpty()){
                                        textView.setVisibility(View.VISIBLE);
                                    }
                                    // A fresh adapter is made on every successful fetch, over the
                                    // same offerList object. Its click listener looks the offer up
                                    // in that list by the position the adapter reports.
                                    profileOffersListAdapter = new ProfileOffersListAdapter(getActivity(), offerList, new ProfileOffersListAdapter.ProfileOffersClickListener() {
                                        @Override
                                        public void profileOffersClick(int position) {
                                            Intent intent  = new Intent(getActivity(), AddEditOffers.class);
                                            // These extra keys are the ones AddEditOffers reads
                                            // when editing an existing offer, "categoryId" included,
                                            // so the saved offer keeps it. The helpline branch
                                            // below uses a different set of keys for creating one.
                                            intent.putExtra("categoryId", offerList.get(position).getCategoryId());
                                            intent.putExtra("offerhelplineDocId", offerList.get(position).getHelplineDocId());
                                            intent.putExtra("offerDocId", offerList.get(position).getDocumentId());
                                            intent.putExtra("offerName", offerList.get(position).getName());
                                            intent.putExtra("offerUserName", offerList.get(position).getUserName());
                                            intent.putExtra("offerProfilePic", offerList.get(position).getUserProfile());
                                            intent.putExtra("offerHelplineVerified", offerList.get(position).isHelplineVerified());
                                            intent.putExtra("offerCoverImage", offerList.get(position).getCoverImage());
                                            intent.putExtra("offerCategory", offerList.get(position).getCategory());
                                            intent.putExtra("offerPhone", offerList.get(position).getPhone());
                                            intent.putExtra("offerExpireDate", offerList.get(position).getExpireDate());
                                            intent.putExtra("offerDescripiton", offerList.get(position).getDescription());
                                            intent.putExtra("offerTerms", offerList.get(position).getTerms());
                                            intent.putStringArrayListExtra("offerItems", offerList.get(position).getOfferItems());
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                    recyclerView.setAdapter(profileOffersListAdapter);
                                    ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                                }
                            });
        }


    }

    private void openHelplineListDialog() {
        // Cleared on every open so repeated taps do not pile up duplicate entries from earlier
        // queries. The list is set in onCreateView, so it is not null here.
        if (helplines != null){
            if (helplines.size()>0){
                helplines.clear();
            }
        }

        alertDialog = new AlertDialog.Builder(getActivity());
        // A new builder and content view are made on each call. The view is inflated without a
        // parent and attached to the dialog only in the myhelplines success listener.
        View view = getLayoutInflater().inflate(R.layout.dialog_helplines_list, null);

        RecyclerView recyclerVieww = view.findViewById(R.id.profile_helplines_list);
        recyclerVieww.setHasFixedSize(true);
        recyclerVieww.setLayoutManager(new LinearLayoutManager(getActivity()));

        // After the clear above the list is empty, so the queries run on every open.
        if (helplines.isEmpty()){
            // Both queries append to helplines. The myhelplines query starts only once this one
            // is done (after this success listener, or after a failure), so the dialog, the empty
            // check and the adapter below see the local entries too.
            Task<QuerySnapshot> localTask = db.collection("localhelplines").whereEqualTo("userId", mAuth.getCurrentUser().getUid()).get();
            localTask.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots){
                                // Entries from localhelplines map to NationalHelpline. Their
                                // snapshot id becomes the helplineId extra if the user picks one.
                                NationalHelpline nationalHelpline = documentSnapshot.toObject(NationalHelpline.class);
                                nationalHelpline.setDocId(documentSnapshot.getId());

                                helplines.add(nationalHelpline);
                            }
                        }
                    });


            localTask.continueWithTask(new Continuation<QuerySnapshot, Task<QuerySnapshot>>() {
                    @Override
                    public Task<QuerySnapshot> then(@NonNull Task<QuerySnapshot> task) {
                        // The previous task's result is not read here. Its entries reach helplines
                        // through the success listener added above.
                        return db.collection("users").document(currentUser.getUid())
                                .collection("myhelplines").get();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Stops if the fragment has been detached while the queries ran, since the
                        // dialog, the snackbar and the adapter all need the activity.
                        if (getActivity() == null) return;
                        progressBar.setVisibility(View.GONE);
                        alertDialog.setView(view);
                        // The dialog is created and shown before the list is filled. When the list
                        // turns out to be empty, it is dismissed right after the warning.
                        dialog = alertDialog.create();
                        dialog.setTitle("Pick a helpline to create offer");
                        dialog.show();
                        // Own helplines are appended after the local ones, so local entries come
                        // first in the dialog. For example, two local and three own helplines put
                        // the local ones at positions 0 and 1 and the own ones at 2 to 4.
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots){
                            Helpline helpline = documentSnapshot.toObject(Helpline.class);
                            helpline.setDocumentId(documentSnapshot.getId());
                            helplines.add(helpline);
                        }
                        if (helplines.isEmpty()){
                            Snacky.builder().setActivity(getActivity())
                                    .setText("You don't have any helpline to create offer")
                                    .setDuration(Snacky.LENGTH_LONG)
                                    .warning().show();
                            dialog.dismiss();
                        }else {
                            mUserProfileHelplineListAdapter = new UserProfileHelplineListAdapter(
                                    getActivity(),
                                    helplines
                            );
                            recyclerVieww.setAdapter(mUserProfileHelplineListAdapter);

                            mUserProfileHelplineListAdapter.setOnItemProfileListListener(new UserProfileHelplineListAdapter.ProfielListListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // The type of the picked entry decides which getters fill the
                                    // extras. An element of neither type does nothing on click.
                                    if (helplines.get(position) instanceof Helpline){
                                        Helpline helpline = (Helpline) helplines.get(position);
                                        Intent intent = new Intent(getActivity(), AddEditOffers.class);
                                        intent.putExtra("helplineId", helpline.getDocumentId());
                                        intent.putExtra("profilePic", helpline.getImage());
                                        intent.putExtra("username", helpline.getName());
                                        intent.putExtra("phone", helpline.getPhone());
                                        intent.putExtra("category", helpline.getCategory());
                                        intent.putExtra("categoryId", helpline.getCategoryId());
                                        intent.putExtra("basic", helpline.getBasic());
                                        intent.putExtra("star", helpline.getStar());
                                        intent.putExtra("business", helpline.getBusiness());
                                        intent.putExtra("verified", helpline.getVerified());
                                        startActivity(intent);
                                        // The dialog is dismissed after the activity is started,
                                        // so it is gone when the user returns.
                                        dialog.dismiss();
                                    }else if (helplines.get(position) instanceof NationalHelpline){
                                        NationalHelpline helpline = (NationalHelpline) helplines.get(position);
                                        Intent intent = new Intent(getActivity(), AddEditOffers.class);
                                        intent.putExtra("helplineId", helpline.getDocId());
                                        intent.putExtra("profilePic", helpline.getLogo());
                                        intent.putExtra("username", helpline.getName());
                                        intent.putExtra("phone", helpline.getPhone());
                                        // Local helplines have no category or plan fields here, so
                                        // fixed values are sent: category Local Helpline, empty
                                        // basic, star and business strings, and verified true. No
                                        // categoryId extra is added in this branch.
                                        intent.putExtra("category", "Local Helpline");
                                        intent.putExtra("basic", "");
                                        intent.putExtra("star", "");
                                        intent.putExtra("business", "");
                                        intent.putExtra("verified", true);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
        }
    }

}
