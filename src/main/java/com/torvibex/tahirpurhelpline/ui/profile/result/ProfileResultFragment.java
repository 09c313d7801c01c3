/*
 * Shows the signed-in user's results from Firestore and lets them start a new result for one of
 * their helplines. Each onStart reloads users/{uid}/myresults, newest first, into resultlist,
 * which is shared by reference with ProfileResultsListAdapter; tapping a row opens AddEditResult
 * with that result's fields. The add button runs two queries one after another, localhelplines
 * filtered by userId and then users/{uid}/myhelplines, and gathers both into the mixed helplines
 * list shown in a picker dialog. Picking an entry opens AddEditResult with the helpline's id, name
 * and phone. The code expects a signed-in user, since every query reads the current user's uid.
 */
package com.torvibex.tahirpurhelpline.ui.profile.result;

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
import com.torvibex.tahirpurhelpline.model.Result;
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

public class ProfileResultFragment extends Fragment {

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private RecyclerView recyclerView;
    private ProfileResultsListAdapter profileResultsListAdapter;
    private FirebaseAuth mAuth;
    /**
     * Handed to ProfileResultsListAdapter as the same object, so deletions made in the adapter
     * change this list, and click positions index into it.
     */
    private List<Result> resultlist = new ArrayList<>();
    private LottieAnimationView progressBar;
    private Button createResultsButton;
    private FirebaseUser currentUser;
    private AlertDialog dialog;
    private UserProfileHelplineListAdapter mUserProfileHelplineListAdapter;
    /**
     * Holds both Helpline and NationalHelpline objects, so it is typed as Object; the picker's
     * click handler tells them apart with instanceof.
     */
    private List<Object> helplines;
    /**
     * Kept as fields so the async success listener and the item click handler can build, show and
     * dismiss the dialog after openHelplineListDialog has returned.
     */
    private AlertDialog.Builder alertDialog;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_profile_result,container,false);
        mAuth = FirebaseAuth.getInstance();
        // Read once here; fetchingResultsList and the myhelplines query later take the uid from
        // this cached value.
        currentUser = mAuth.getCurrentUser();
        helplines = new ArrayList<>();
        textView = v.findViewById(R.id.your_provided_offers);
        createResultsButton = v.findViewById(R.id.add_result_btn);
        recyclerView = v.findViewById(R.id.user_profile_recyclervieww);
        progressBar = v.findViewById(R.id.profile_result_fragment_progress_bar);

        createResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays visible until the myhelplines query succeeds, where it is hidden just
                // before the dialog appears.
                progressBar.setVisibility(View.VISIBLE);
                openHelplineListDialog();
            }
        });
        return v;
    }

    /**
     * Builds the picker dialog, loads the user's helplines from both collections, and shows the
     * dialog only after the second query succeeds.
     */
    private void openHelplineListDialog() {

        // Emptying the shared list first keeps entries from an earlier opening of the dialog from
        // appearing twice.
        if (helplines != null && helplines.size() > 0){
            helplines.clear();
        }

        alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the view is attached later through setView; this
        // local recyclerView hides the field of the same name.
        View v = inflater.inflate(R.layout.dialog_helplines_list,null);
        RecyclerView recyclerView = v.findViewById(R.id.dialog_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager( new LinearLayoutManager(getActivity()) );

        if (helplines.isEmpty()){

            // The myhelplines query below starts only once this one is done (after this success
            // listener, or after a failure), so the dialog is built with the local entries in.
            Task<QuerySnapshot> localTask = db.collection("localhelplines")
                    .whereEqualTo("userId", mAuth.getCurrentUser().getUid())
                    .get();
            localTask.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            for (QueryDocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                // Local entries are read as NationalHelpline, and the Firestore
                                // document id is copied into docId because toObject does not fill
                                // it.
                                NationalHelpline localHelpline = documentSnapshot.toObject(NationalHelpline.class);
                                localHelpline.setDocId(documentSnapshot.getId());
                                helplines.add(localHelpline);
                            }
                        }
                    });


            localTask.continueWithTask(new Continuation<QuerySnapshot, Task<QuerySnapshot>>() {
                        @Override
                        public Task<QuerySnapshot> then(@NonNull Task<QuerySnapshot> task) {
                            return db.collection("users").document(currentUser.getUid()).collection("myhelplines").get();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // The callback may arrive after the fragment has left its activity;
                            // building the dialog and the Snacky message both need a live
                            // Activity.
                            if (getActivity() == null) return;
                            progressBar.setVisibility(View.GONE);
                            alertDialog.setView(v);
                            // The dialog is shown before the adapter is set; the list appears once
                            // the adapter below is attached to the dialog's RecyclerView.
                            dialog = alertDialog.create();
                            dialog.setTitle("Pick a helpline to create result");
                            dialog.show();
                            // These are appended after the local entries, so with 2 local and 3
                            // own helplines, positions 0 and 1 hold NationalHelpline and positions
                            // 2 to 4 hold Helpline.
                            for (QueryDocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                Helpline helpline = documentSnapshot.toObject(Helpline.class);
                                helpline.setDocumentId(documentSnapshot.getId());
                                helplines.add(helpline);
                            }

                            // Empty here means neither query returned a document, so the dialog
                            // that was just shown is closed again and a warning explains why.
                            if (helplines.isEmpty()){
                                Snacky.builder().setActivity(getActivity()).setText("You don't have any helpline to create result").setDuration(Snacky.LENGTH_LONG).warning().show();
                                dialog.dismiss();
                            }else{
                                mUserProfileHelplineListAdapter = new UserProfileHelplineListAdapter(getActivity(),helplines);
                                recyclerView.setAdapter(mUserProfileHelplineListAdapter);

                                mUserProfileHelplineListAdapter.setOnItemProfileListListener(new UserProfileHelplineListAdapter.ProfielListListener() {
                                    @Override
                                    public void onItemClick(int position) {

                                        // Both branches send the same three extras; only the id
                                        // getter differs, getDocumentId for Helpline and getDocId
                                        // for NationalHelpline.
                                        if (helplines.get(position) instanceof Helpline){
                                            Helpline currentHelpline = (Helpline) helplines.get(position);
                                            Intent intent = new Intent(getActivity(), AddEditResult.class);
                                            intent.putExtra("helplineId",currentHelpline.getDocumentId());
                                            intent.putExtra("username",currentHelpline.getName());
                                            intent.putExtra("phone",currentHelpline.getPhone());
                                            startActivity(intent);
                                            dialog.dismiss();

                                        } else if (helplines.get(position) instanceof NationalHelpline){
                                            NationalHelpline localHelpline = (NationalHelpline) helplines.get(position);
                                            Intent intent = new Intent(getActivity(), AddEditResult.class);
                                            intent.putExtra("helplineId",localHelpline.getDocId());
                                            intent.putExtra("username",localHelpline.getName());
                                            intent.putExtra("phone",localHelpline.getPhone());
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
        // Runs each time the fragment becomes visible, including on return from AddEditResult, so
        // the list shows results created or edited there.
        fetchingResultsList();

    }


    /**
     * Loads the user's results, builds a new adapter over resultlist, and wires row clicks to open
     * AddEditResult for that result.
     */
    private void fetchingResultsList() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        // Clearing first keeps repeated onStart calls from stacking a second copy of every result
        // into the list.
        if (resultlist.size() > 0){
            resultlist.clear();
        }

            if (resultlist.isEmpty()){
                // Sorting descending on offerCreateDate puts the newest result at position 0.
                db.collection("users").document(currentUser.getUid()).collection("myresults").orderBy("offerCreateDate", Query.Direction.DESCENDING).get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                // Hidden only on success; no failure listener is attached.
                                progressBar.setVisibility(View.GONE);
                                for (QueryDocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                    Result result = documentSnapshot.toObject(Result.class);
                                    // The Firestore document id is stored on the result so the
                                    // adapter can delete it and the click handler can pass it on
                                    // as offerDocId.
                                    result.setDocumentId(documentSnapshot.getId());
                                    resultlist.add(result);
                                }
                                if (!resultlist.isEmpty()){
                                    textView.setVisibility(View.VISIBLE);
                                }
                                 // A fresh adapter is created on every fetch, but it wraps the
                                 // same resultlist object as before.
                                 profileResultsListAdapter = new ProfileResultsListAdapter(getActivity(), resultlist, new ProfileResultsListAdapter.ProfileResultsClickListener() {
                                    @Override
                                    public void profileResultClick(int position) {

                                        Intent intent = new Intent(getActivity(), AddEditResult.class);
                                        // These "offer..." keys differ from the helplineId,
                                        // username and phone keys sent from the helpline picker.
                                        intent.putExtra("offerhelplineDocId",resultlist.get(position).getHelplineDocId());
                                        intent.putExtra("offerDocId",resultlist.get(position).getDocumentId());
                                        intent.putExtra("offerName",resultlist.get(position).getName());
                                        intent.putExtra("offerUserName",resultlist.get(position).getUserName());
                                        intent.putExtra("offerCoverImage",resultlist.get(position).getCoverImage());
                                        intent.putExtra("offerDescripiton",resultlist.get(position).getDescription());
                                        intent.putExtra("offerPhone", resultlist.get(position).getPhone());
                                        getActivity().startActivity(intent);
                                    }
                                });
                                recyclerView.setAdapter(profileResultsListAdapter);
                                ViewCompat.setNestedScrollingEnabled(recyclerView,false);
                            }
                        });
            }

    }


}
