/*
 * Shows the signed-in user's events on their profile and lets them start a new event under one of
 * their helplines. Each onStart reloads events from the user's myevents collection into eventList
 * and wraps that same list in a fresh ProfileEventsListAdapter. Tapping a row opens AddEditEvents
 * with the event's fields. The create button reads the user's local helplines, then their own
 * helplines, into one mixed list and shows it in a dialog. The picked entry opens AddEditEvents
 * with its id, name and phone.
 */
package com.torvibex.tahirpurhelpline.ui.profile.event;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;
import com.torvibex.tahirpurhelpline.ui.profile.helpline.UserProfileHelplineListAdapter;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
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

public class ProfileEventsFragment extends Fragment {
    private static final String TAG = "ProfileEventsFragment";

    private Button createEventsButton;
    private LottieAnimationView progressBar;
    private RecyclerView recyclerView;
    private TextView textView;

    // for events
    private List<Event> eventList = new ArrayList<>();

    // For opening helplines list to create event under it.
    private AlertDialog.Builder alertDialog;
    private AlertDialog dialog;
    /**
     * Holds NationalHelpline entries from localhelplines and Helpline entries from myhelplines.
     * That is why it is typed as Object and why the click handler checks each entry's type.
     */
    private List<Object> helplines;
    private UserProfileHelplineListAdapter mUserProfileHelplineListAdapter;


    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;

    private ProfileEventsListAdapter profileEventsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_profile_events, container, false);
        mAuth = FirebaseAuth.getInstance();
        // The user is read once here and used later to build the myhelplines and myevents paths,
        // so those queries rely on someone being signed in when the view is created.
        currentUser = mAuth.getCurrentUser();

        helplines = new ArrayList<>();

        textView = v.findViewById(R.id.your_provided_offers);
        createEventsButton = v.findViewById(R.id.add_events_btn);
        recyclerView = v.findViewById(R.id.user_profile_recyclervieww);
        progressBar = v.findViewById(R.id.progressBar);

        createEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress animation is hidden again only when the myhelplines query succeeds
                // in openHelplineListDialog.
                progressBar.setVisibility(View.VISIBLE);
                openHelplineListDialog();
            }
        });

        return v;
    }


    /**
     * Rebuilds the helpline picker on every call. It clears the list, inflates a new dialog view
     * and runs the two queries one after the other. Only after that does it create and show the
     * dialog, so the dialog never appears before the data is in.
     */
    private void openHelplineListDialog() {

        // Clearing first keeps a second press from listing each helpline twice.
        if (helplines != null && helplines.size() > 0) {
            helplines.clear();
        }

        alertDialog = new AlertDialog.Builder(getActivity());

        // Creating a View, this view will view as dialoag box view
        View view = getLayoutInflater().inflate(R.layout.dialog_helplines_list, null);

        // Intiailize the reyview view
        RecyclerView recyclerVieww = view.findViewById(R.id.recyclerview_helpline_dialog);
        recyclerVieww.setHasFixedSize(true);
        recyclerVieww.setLayoutManager(new LinearLayoutManager(getActivity()));

        // After the clear above this is true, so each press loads both collections again.
        if (helplines.isEmpty()) {

            // The myhelplines query below starts only once this one is done (after this success
            // listener, or after a failure), so the dialog is built with the local entries in.
            Task<QuerySnapshot> localTask = db.collection("localhelplines").whereEqualTo("userId", mAuth.getCurrentUser().getUid()).get();
            localTask.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    // Each local entry keeps its document id through setDocId, and the click
                    // handler later sends that id as helplineId.
                    for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                        NationalHelpline nhelpline = snapshot.toObject(NationalHelpline.class);
                        nhelpline.setDocId(snapshot.getId());

                        helplines.add(nhelpline);

                    }
                }
            });

            // The continuation ignores the result of the local query, so the myhelplines read runs
            // whether the local read succeeded or failed. If the local read failed, the dialog
            // simply lacks local entries.
            localTask.continueWithTask(new Continuation<QuerySnapshot, Task<QuerySnapshot>>() {
                @Override
                public Task<QuerySnapshot> then(@NonNull Task<QuerySnapshot> task) {
                    return db.collection("users").document(currentUser.getUid()).collection("myhelplines").get();
                }
            }).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    // If the fragment was detached while the queries ran, there is no activity to
                    // build the dialog on, so the method stops here.
                    if (getActivity() == null) return;

                    progressBar.setVisibility(View.GONE);
                    alertDialog.setView(view);
                    dialog = alertDialog.create();

                    dialog.setTitle("Pick a helpline to create event");

                    // The dialog is shown before the list is checked. When nothing was found it is
                    // dismissed right after, with a warning, so the user sees the message instead
                    // of an empty picker.
                    dialog.show();

                    // If user have helplines then will show users helpline in dialog box.
                    for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {

                        Helpline helpline = snapshot.toObject(Helpline.class);
                        helpline.setDocumentId(snapshot.getId());

                        helplines.add(helpline);
                    }

                    // Empty here means neither collection returned any document; a single local
                    // helpline is enough to show the picker.
                    if (helplines.isEmpty()) {
                        Snacky.builder()
                                .setActivity(getActivity())
                                .setText("You don't have any helpline to create event")
                                .setDuration(Snacky.LENGTH_LONG)
                                .warning()
                                .show();

                        dialog.dismiss();
                    } else {
                        mUserProfileHelplineListAdapter = new UserProfileHelplineListAdapter(getActivity(), helplines);
                        recyclerVieww.setAdapter(mUserProfileHelplineListAdapter);

                        mUserProfileHelplineListAdapter.setOnItemProfileListListener(new UserProfileHelplineListAdapter.ProfielListListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Both branches send the same three extras. The id comes from
                                // getDocumentId for a Helpline and from getDocId for a
                                // NationalHelpline, matching the setter used when that part of the
                                // list was filled.
                                if (helplines.get(position) instanceof Helpline) {
                                    Helpline helpline = (Helpline) helplines.get(position);

                                    Intent intent = new Intent(getActivity(), AddEditEvents.class);
                                    intent.putExtra("helplineId", helpline.getDocumentId());
                                    intent.putExtra("username", helpline.getName());
                                    intent.putExtra("phone", helpline.getPhone());
                                    startActivity(intent);
                                    dialog.dismiss();
                                } else if (helplines.get(position) instanceof NationalHelpline) {
                                    NationalHelpline helpline = (NationalHelpline) helplines.get(position);

                                    Intent intent = new Intent(getActivity(), AddEditEvents.class);
                                    intent.putExtra("helplineId", helpline.getDocId());
                                    intent.putExtra("username", helpline.getName());
                                    intent.putExtra("phone", helpline.getPhone());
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

        fetchingEventsList();
    }

    /**
     * Reloads the user's events each time the fragment starts, so an event added or edited in
     * AddEditEvents shows up when the user comes back.
     */
    private void fetchingEventsList() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(false);
        // A new layout manager is set on each load and replaces the previous one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        // Taking care that there is no duplication of offers in list
        if (eventList.size() > 0) {
            // Without this clear, every return to the fragment would append the same events again.
            eventList.clear();
        }

        if (eventList.isEmpty()) {
            // Newest first: documents are ordered by offerCreateDate descending, so of two events
            // the one created later becomes row 0.
            db.collection("users").document(currentUser.getUid()).collection("myevents")
                    .orderBy("offerCreateDate", Query.Direction.DESCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                    progressBar.setVisibility(View.GONE);


                    for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                        Event event = snapshot.toObject(Event.class);
                        event.setDocumentId(snapshot.getId());

                        eventList.add(event);
                    }

                    // The heading is shown once at least one event exists; nothing in this method
                    // hides it again.
                    if (!eventList.isEmpty()) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    // A fresh adapter is built on each load around the same eventList object.
                    // Because the adapter keeps that reference, a delete it performs also removes
                    // the event from this list. Positions passed back to the click listener
                    // therefore still index the right event.
                    profileEventsListAdapter = new ProfileEventsListAdapter(getActivity(), eventList, new ProfileEventsListAdapter.ProfileEventsClickListener() {
                        @Override
                        public void profileEventClick(int position) {
                            Intent intent = new Intent(getActivity(), AddEditEvents.class);
                            // Opens AddEditEvents with offer-prefixed keys carrying the tapped
                            // event's fields. This is a different key set from the helplineId,
                            // username and phone extras sent when a new event is started.
                            intent.putExtra("offerhelplineDocId", eventList.get(position).getHelplineDocId());
                            intent.putExtra("offerDocId", eventList.get(position).getDocumentId());
                            intent.putExtra("offerName", eventList.get(position).getName());
                            intent.putExtra("offerUserName", eventList.get(position).getUserName());
                            intent.putExtra("offerCoverImage", eventList.get(position).getCoverImage());
                            intent.putExtra("offerExpireDate", eventList.get(position).getExpireDate());
                            intent.putExtra("offerDescripiton", eventList.get(position).getDescription());
                            intent.putExtra("offerPhone", eventList.get(position).getPhone());
                            intent.putExtra("offerEventTime", eventList.get(position).getEventTime());


                            getActivity().startActivity(intent);
                        }
                    });
                    recyclerView.setAdapter(profileEventsListAdapter);
                    ViewCompat.setNestedScrollingEnabled(recyclerView, false);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed read only logs. The progress animation stays visible, and the list
                    // keeps whatever adapter it had before.
                    Log.d(TAG, "onFailure: No event found");
                }
            });
        }
    }
}
