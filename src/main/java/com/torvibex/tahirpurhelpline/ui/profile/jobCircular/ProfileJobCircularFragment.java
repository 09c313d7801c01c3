/*
 * Shows the signed-in user's job circulars on a profile screen and lets them start a new one from
 * a helpline they own. Each onStart reloads users/{uid}/myjobcirculars, newest offerCreateDate
 * first, into jobcircularList and a fresh ProfileJobCircularsListAdapter; tapping a row opens
 * AddEditJobCircular with that circular's fields as offer-prefixed extras. The create button shows
 * the Lottie progress view and chains two Firestore reads, the user's localhelplines entries and
 * then users/{uid}/myhelplines, into the shared helplines list. That list feeds a picker dialog
 * whose choice opens AddEditJobCircular with helplineId, username and phone. onCreateView must run
 * first, since it sets currentUser, helplines and the view fields that the later calls use.
 */
package com.torvibex.tahirpurhelpline.ui.profile.jobCircular;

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
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;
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

public class ProfileJobCircularFragment extends Fragment {

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAuth mAuth;
    /**
     * Captured once in onCreateView and not refreshed; every query under users/ reads its uid.
     */
    private FirebaseUser currentUser;
    private ProfileJobCircularsListAdapter profileJobCircularsListAdapter;
    /**
     * Shared with the adapter by reference: the adapter's delete removes items from this same
     * list, and the row-click listener below indexes it by adapter position.
     */
    private List<JobCircular> jobcircularList = new ArrayList<>();
    private  UserProfileHelplineListAdapter mUserProfileHelplineListAdapter;

    private AlertDialog.Builder alertDialog;
    private AlertDialog dialog;
    /**
     * Mixed list of NationalHelpline objects (from localhelplines) followed by Helpline objects
     * (from myhelplines); typed as Object so one adapter can show both, and the click handler
     * tells them apart with instanceof.
     */
    private List<Object> helplines;

    private TextView textView;
    private Button createJobCircularsButton;
    private RecyclerView recyclerView;
    private LottieAnimationView progressBar;

    public ProfileJobCircularFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_job_circular, container, false);

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // Created with the view; openHelplineListDialog clears and refills it on every button
        // press.
        helplines=new ArrayList<>();

        textView = v.findViewById(R.id.your_provided_offers);
        createJobCircularsButton = v.findViewById(R.id.add_jobcircular_btn);
        recyclerView = v.findViewById(R.id.user_profile_recyclervieww);
        progressBar=v.findViewById(R.id.lottie_progress);

        createJobCircularsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden again only when the myhelplines read succeeds, so it stays up across both
                // chained reads.
                progressBar.setVisibility(View.VISIBLE);
                openHelplineListDialog();
            }
        });

        return v;
    }

    private void openHelplineListDialog() {

        // Cleared first so repeated button presses do not append a second copy of the same query
        // results.
        if (helplines!=null && helplines.size()>0){
            helplines.clear();
        }
        alertDialog = new AlertDialog.Builder(getActivity());

        View customLayoutDialog = getLayoutInflater().inflate(R.layout.dialog_helplines_list, null);

        // Local variable shadowing the field: this list lives in the dialog layout, while the
        // field is the fragment's circular list.
        RecyclerView recyclerView = customLayoutDialog.findViewById(R.id.dialog_helplines_list_recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (helplines.isEmpty()){
            // The myhelplines query below starts only once this one is done (after this success
            // listener, or after a failure), so the dialog is built with the local entries in.
            Task<QuerySnapshot> localTask = db.collection("localhelplines")
                    .whereEqualTo("userId", mAuth.getCurrentUser().getUid())
                    .get();
            localTask.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {

                                NationalHelpline nationalHelpline = documentSnapshot.toObject(NationalHelpline.class);
                                nationalHelpline.setDocId(documentSnapshot.getId());

                                helplines.add(nationalHelpline);
                            }
                        }
                    });
            // continueWithTask runs its callback whether localTask succeeded or failed, so a
            // failed localhelplines read still leads to the myhelplines read, just without local
            // entries. If the myhelplines read fails, no success listener runs, the dialog never
            // opens and the progress view stays visible.
            localTask.continueWithTask(new Continuation<QuerySnapshot, Task<QuerySnapshot>>() {
                        @Override
                        public Task<QuerySnapshot> then(@NonNull Task<QuerySnapshot> task) {
                            return db.collection("users").document(currentUser.getUid())
                                    .collection("myhelplines")
                                    .get();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // Returns early if the fragment is no longer attached when the reads
                            // finish, since the dialog, adapter and Snacky all need an Activity.
                            if (getActivity() == null) return;

                            progressBar.setVisibility(View.GONE);

                            alertDialog.setView(customLayoutDialog);

                            // The dialog is created and shown before its list is filled and given
                            // an adapter; the empty branch below dismisses it again.
                            dialog = alertDialog.create();

                            dialog.setTitle("Pick a helpline to create jobcircular");

                            dialog.show();

                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                Helpline helpline = documentSnapshot.toObject(Helpline.class);
                                //storing helpline document id too
                                helpline.setDocumentId(documentSnapshot.getId());
                                // Appended after the local entries, so myhelplines rows come last
                                // in the picker.
                                helplines.add(helpline);

                            }

                            // Empty means neither source had an entry.
                            if (helplines.isEmpty()){
                                Snacky.builder()
                                        .setActivity(getActivity())
                                        .setText("You don't have any helpline to create jobcircular")
                                        .setDuration(Snacky.LENGTH_LONG)
                                        .warning()
                                        .show();
                                dialog.dismiss();
                            }else {

                                // The adapter receives the same helplines list, so the position
                                // passed to onItemClick indexes it directly.
                                mUserProfileHelplineListAdapter = new UserProfileHelplineListAdapter(getActivity(), helplines);
                                recyclerView.setAdapter(mUserProfileHelplineListAdapter);


                                mUserProfileHelplineListAdapter.setOnItemProfileListListener(new UserProfileHelplineListAdapter.ProfielListListener() {

                                    // Both branches send the same three extras; only the id getter
                                    // differs, getDocumentId for Helpline and getDocId for
                                    // NationalHelpline, matching which setter each query used. An
                                    // object of any other type at the position does nothing.
                                    @Override
                                    public void onItemClick(int position) {

                                        //If an object at given position is Helpline from myhelplines collection
                                        if (helplines.get(position) instanceof Helpline){
                                            Helpline clickedObject = (Helpline)helplines.get(position);

                                            Intent intent = new Intent(getActivity(), AddEditJobCircular.class);
                                            intent.putExtra("helplineId", clickedObject.getDocumentId());
                                            intent.putExtra("username", clickedObject.getName());
                                            intent.putExtra("phone", clickedObject.getPhone());

                                            startActivity(intent);
                                            dialog.dismiss();
                                        }else if (helplines.get(position) instanceof NationalHelpline){
                                            NationalHelpline clickedObject = (NationalHelpline)helplines.get(position);

                                            Intent intent = new Intent(getActivity(), AddEditJobCircular.class);
                                            intent.putExtra("helplineId", clickedObject.getDocId());
                                            intent.putExtra("username", clickedObject.getName());
                                            intent.putExtra("phone", clickedObject.getPhone());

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

    @Override
    public void onStart() {
        super.onStart();


        // Runs on every start, including the return from AddEditJobCircular, so new or edited
        // circulars show up without a manual refresh.
        fetchingJobCircularsList();
    }

    private void fetchingJobCircularsList() {

        progressBar.setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off here and again through ViewCompat after the adapter is
        // set, so an enclosing scrolling parent, if any, drives the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        // Needed because the same list object outlives each fetch and the adapter holds it;
        // without the clear, every onStart would append another copy of all circulars.
        if (jobcircularList.size()>0){
        jobcircularList.clear();}
        if(jobcircularList.isEmpty()){
        // Descending order puts the newest offerCreateDate first; Firestore's orderBy also leaves
        // out documents that lack that field.
        db.collection("users")
                .document(currentUser.getUid())
                .collection("myjobcirculars")
                .orderBy("offerCreateDate", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        progressBar.setVisibility(View.GONE);


                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            JobCircular jobcircular = documentSnapshot.toObject(JobCircular.class);
                            //Storing firestore document id too
                            jobcircular.setDocumentId(documentSnapshot.getId());

                            jobcircularList.add(jobcircular);
                        }

                        // Only ever made visible here; an empty result leaves the header in
                        // whatever state it already had.
                        if (!jobcircularList.isEmpty()){textView.setVisibility(View.VISIBLE);}

                        // A new adapter is built on each fetch, wrapping the same jobcircularList.
                        profileJobCircularsListAdapter = new ProfileJobCircularsListAdapter(getActivity(), jobcircularList, new ProfileJobCircularsListAdapter.ProfileJobCircularsClickListener() {
                            @Override
                            public void profileJobCircularClick(int position) {

                                Intent intent = new Intent(getActivity(), AddEditJobCircular.class);
                                // Edit extras use offer-prefixed keys, unlike the helplineId,
                                // username and phone keys sent from the picker dialog; the
                                // position comes from the holder's getAdapterPosition, so it
                                // matches the list the adapter shows.
                                intent.putExtra("offerhelplineDocId", jobcircularList.get(position).getHelplineDocId());
                                intent.putExtra("offerDocId", jobcircularList.get(position).getDocumentId());
                                intent.putExtra("offerName", jobcircularList.get(position).getName());
                                intent.putExtra("offerUserName", jobcircularList.get(position).getUserName());
                                intent.putExtra("offerCoverImage", jobcircularList.get(position).getCoverImage());
                                intent.putExtra("offerExpireDate", jobcircularList.get(position).getExpireDate());
                                intent.putExtra("offerDescripiton", jobcircularList.get(position).getDescription());
                                intent.putExtra("offerPhone", jobcircularList.get(position).getPhone());
                                getActivity().startActivity(intent);
                            }
                        });

                        recyclerView.setAdapter(profileJobCircularsListAdapter);

                        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                    }
                });
        }
    }
}
