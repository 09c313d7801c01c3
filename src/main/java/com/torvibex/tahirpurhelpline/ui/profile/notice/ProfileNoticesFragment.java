/*
 * Shows the signed-in user's notices and lets them start a new notice from a helpline they own.
 * onStart calls fetchingNoticesList, which reads users/{uid}/mynotices newest first into
 * noticelist and binds a ProfileNoticesListAdapter, and a row tap opens AddEditNotices with that
 * notice's fields. The create button calls openHelplineListDialog, which runs a localhelplines
 * query filtered by userId and then a users/{uid}/myhelplines query. It collects both results into
 * the mixed helplines list and shows a picker whose tap opens AddEditNotices with the chosen
 * helpline's id, name and phone. Both paths expect a signed-in user, since each query calls getUid
 * on it.
 */
package com.torvibex.tahirpurhelpline.ui.profile.notice;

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
import com.torvibex.tahirpurhelpline.model.Notice;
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

public class ProfileNoticesFragment extends Fragment {

    private TextView textView;
    private Button createNoticesButton;


    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    //progressbar
    private LottieAnimationView progressBar;

    //alert dialog
    private AlertDialog.Builder alertDialog;
    /**
     * Created only once the myhelplines query succeeds, and kept in a field so the picker's item
     * click handler can dismiss it after starting AddEditNotices.
     */
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    private UserProfileHelplineListAdapter mUserProfileHelplineListAdapter;
    /**
     * Holds NationalHelpline items from localhelplines first, then Helpline items from
     * myhelplines, so the picker click handler has to test the type of each entry.
     */
    private List<Object> helplines;
    /**
     * The same list object is handed to ProfileNoticesListAdapter, so deletions the adapter makes
     * also show up here, and the row click handler below reads the same positions the adapter
     * displays.
     */
    private List<Notice> noticelist=new ArrayList<>();
    private ProfileNoticesListAdapter profileNoticesListAdapter;
    public ProfileNoticesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View view= inflater.inflate(R.layout.fragment_profile_notices, container, false);

       mAuth=FirebaseAuth.getInstance();
       // Read once per view creation; fetchingNoticesList and the myhelplines continuation use its
       // uid, while the localhelplines query asks mAuth again.
       currentUser=mAuth.getCurrentUser();

        //arraylist setup
        helplines=new ArrayList<>();
       //hooks
        textView=view.findViewById(R.id.your_provided_offers);
        createNoticesButton=view.findViewById(R.id.add_events_btn);
        recyclerView=view.findViewById(R.id.user_profile_recyclervieww);
        progressBar=view.findViewById(R.id.progress_bar);
        //createNoticesButton onclick method
        createNoticesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays up until the myhelplines success callback hides it, which
                // covers the time both chained queries take.
                progressBar.setVisibility(View.VISIBLE);
                openHelplineListDialog();
            }
        });

        return view;
    }

    /**
     * Clears the previous picker contents, inflates a fresh dialog layout and runs the two
     * helpline queries in order; the dialog is created and shown only when the second query
     * succeeds.
     */
    private void openHelplineListDialog() {
        // Emptying first keeps a second button press from listing each helpline twice; after this
        // the isEmpty check below always passes, so every press queries Firestore again.
        if(helplines!=null&& helplines.size()>0){
            helplines.clear();
        }
        //alert dialog
        alertDialog=new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the dialog supplies its own container when setView
        // attaches this view.
        View view=getLayoutInflater().inflate(R.layout.dialog_helplines_list,null);
        RecyclerView recyclerVieww=view.findViewById(R.id.recycler_view);
        recyclerVieww.setHasFixedSize(true);
        recyclerVieww.setLayoutManager(new LinearLayoutManager(getActivity()));
        if(helplines.isEmpty()){
            // Reads only the documents in the shared localhelplines collection whose userId field
            // equals the current uid.
            Task<QuerySnapshot> localTask=db.collection("localhelplines")
                    .whereEqualTo("userId",mAuth.getCurrentUser().getUid())
                    .get();
            localTask.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            for(QueryDocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                // Local entries map to NationalHelpline and keep their Firestore
                                // id through setDocId, while Helpline entries use setDocumentId.
                                NationalHelpline nationalHelpline=documentSnapshot.toObject(NationalHelpline.class);
                                nationalHelpline.setDocId(documentSnapshot.getId());
                                helplines.add(nationalHelpline);
                            }
                        }
                    });
            // Only this callback shows the dialog, hides the spinner and checks for an empty list;
            // the localhelplines callback only appends items. The myhelplines query starts only
            // once the localhelplines one is done (after its success listener, or after a
            // failure), so the local entries are in by then.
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
                            // Skips all UI work if the fragment is no longer attached to an
                            // activity by the time the query returns.
                            if(getActivity()==null) return;
                            progressBar.setVisibility(View.GONE);
                            // The dialog is shown before this query's items are appended; the
                            // adapter is attached further down, so the rows appear once it is set.
                            alertDialog.setView(view);
                            dialog=alertDialog.create();
                            dialog.setTitle("Pick a helpline to create notice");
                            dialog.show();
                            for(QueryDocumentSnapshot documentSnapshot: queryDocumentSnapshots){
                                Helpline helpline=documentSnapshot.toObject(Helpline.class);
                                helpline.setDocumentId(documentSnapshot.getId());
                                helplines.add(helpline);
                            }

                            // Empty here means neither collection had a document for this user, so
                            // the dialog just shown is dismissed and a warning appears instead.
                            if(helplines.isEmpty()){
                                Snacky.builder().setActivity(getActivity()).setText("You don't have any helpline to create notice")
                                        .setDuration(Snacky.LENGTH_LONG).warning().show();
                                dialog.dismiss();
                            }else{
                                mUserProfileHelplineListAdapter= new UserProfileHelplineListAdapter(getActivity(),helplines);
                                recyclerVieww.setAdapter(mUserProfileHelplineListAdapter);
                                mUserProfileHelplineListAdapter.setOnItemProfileListListener(new UserProfileHelplineListAdapter.ProfielListListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Branches on the runtime type because the two models
                                        // expose the document id through different getters; an
                                        // entry of any other type does nothing when tapped.
                                        if(helplines.get(position) instanceof Helpline){
                                            Helpline helpline=(Helpline) helplines.get(position);
                                            Intent noticeIntent=new Intent(getActivity(),AddEditNotices.class);
                                            // A new notice is identified by the keys helplineId,
                                            // username and phone, unlike the offer-prefixed keys
                                            // sent when an existing notice row is opened.
                                            noticeIntent.putExtra("helplineId",helpline.getDocumentId());
                                            noticeIntent.putExtra("username",helpline.getName());
                                            noticeIntent.putExtra("phone",helpline.getPhone());
                                            startActivity(noticeIntent);
                                            dialog.dismiss();
                                        }else if(helplines.get(position) instanceof NationalHelpline){
                                            NationalHelpline helpline=(NationalHelpline) helplines.get(position);
                                            Intent noticeIntent=new Intent(getActivity(),AddEditNotices.class);
                                            noticeIntent.putExtra("helplineId",helpline.getDocId());
                                            noticeIntent.putExtra("username",helpline.getName());
                                            noticeIntent.putExtra("phone",helpline.getPhone());
                                            startActivity(noticeIntent);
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
        // Fetching in onStart reloads the list each time the fragment becomes visible again, for
        // example after coming back from AddEditNotices.
        fetchingNoticesList();
    }

    /**
     * Clears noticelist, queries mynotices ordered by offerCreateDate descending, refills the list
     * and builds a new adapter each time, with row taps opening AddEditNotices to edit that
     * notice.
     */
    private void fetchingNoticesList() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        // Clearing before the query avoids duplicate rows when onStart runs again; the isEmpty
        // check that follows is then always true.
        if(noticelist.size()>0){
            noticelist.clear();
        }

        if(noticelist.isEmpty()){
            db.collection("users").document(currentUser.getUid())
                    .collection("mynotices")
                    .orderBy("offerCreateDate", Query.Direction.DESCENDING)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // The adapter is rebuilt even when the query returns nothing, so an
                            // empty result leaves the list showing no rows.
                            progressBar.setVisibility(View.GONE);
                            for(QueryDocumentSnapshot documentSnapshot:queryDocumentSnapshots){
                                Notice notice=documentSnapshot.toObject(Notice.class);
                                notice.setDocumentId(documentSnapshot.getId());
                                noticelist.add(notice);
                            }
                            // The heading is made visible only when at least one notice came back.
                            if(!noticelist.isEmpty()){
                               textView.setVisibility(View.VISIBLE);
                            }
                            profileNoticesListAdapter=new ProfileNoticesListAdapter(getActivity(), noticelist, new ProfileNoticesListAdapter.ProfileNoticesClickListener() {
                                @Override
                                public void profileNoticeClick(int position) {
                                    Intent noticeIntent=new Intent(getActivity(),AddEditNotices.class);
                                    // Sends every field of the notice so AddEditNotices can start
                                    // from its current values; the receiver reads them by these
                                    // exact keys, including the spelling offerDescripiton.
                                    noticeIntent.putExtra("offerhelplineDocId",noticelist.get(position).getHelplineDocId());
                                    noticeIntent.putExtra("offerDocId",noticelist.get(position).getDocumentId());
                                    noticeIntent.putExtra("offerName",noticelist.get(position).getName());
                                    noticeIntent.putExtra("offerUserName",noticelist.get(position).getUserName());
                                    noticeIntent.putExtra("offerCoverImage",noticelist.get(position).getCoverImage());
                                    noticeIntent.putExtra("offerExpireDate",noticelist.get(position).getExpireDate());
                                    noticeIntent.putExtra("offerDescripiton",noticelist.get(position).getDescription());
                                    noticeIntent.putExtra("offerPhone",noticelist.get(position).getPhone());
                                    getActivity().startActivity(noticeIntent);

                                }
                            });
                            recyclerView.setAdapter(profileNoticesListAdapter);
                            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                        }
                    });
        }
    }
}
