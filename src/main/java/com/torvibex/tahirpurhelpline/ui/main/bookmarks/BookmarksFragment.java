/*
 * Shows the signed-in user's bookmarks in a pull-to-refresh list and opens the matching detail
 * screen when a row is tapped. onCreateView sets up the toolbar and RecyclerView, then calls
 * fetchingBookmarkList once, and again on every swipe-to-refresh. Each fetch empties objectList
 * and reads the user's mybookmarks subcollection from Firestore in descending offerCreateDate
 * order. It turns each document into an Event, Notice, Offer, Result or JobCircular by its type
 * field and hands the list to a new AllBookmarksListAdapter. The same list backs both the adapter
 * and the click handler, so a tapped position indexes the object that row shows.
 */
package com.torvibex.tahirpurhelpline.ui.main.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular.UpdatesJobcircularActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Firestore handle obtained when the fragment object is built; every fetch queries through it.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAuth mAuth;
    /**
     * Read only in onCreateView; its uid picks the users/<uid>/mybookmarks path for the first load
     * and for every refresh.
     */
    private FirebaseUser currentUser;
    /**
     * Shared by reference with each adapter and its click callback, so rows and clicks index the
     * same objects; created in onCreateView and refilled by every fetch.
     */
    private List<Object> objectList;
    /**
     * Replaced by a new instance after each fetch that returns at least one bookmark; null until
     * the first such fetch.
     */
    private AllBookmarksListAdapter allBookmarksListAdapter;

    public BookmarksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.offers_list_layout, container, false);

        // The user is captured only here, so later refreshes keep using the uid read when the view
        // was created.
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // The inflated toolbar becomes the host activity's action bar; the casts require the host
        // to be an AppCompatActivity.
        Toolbar toolbar = view.findViewById(R.id.action_bar_layout);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Bookmarks");

        recyclerView = view.findViewById(R.id.all_offers_list);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefershAllOfferList);

        // Created before the first fetch because fetchingBookmarkList reads and clears it straight
        // away.
        objectList = new ArrayList<>();
        // Declares that row content does not change the RecyclerView's own size, which lets it
        // skip full relayouts when the data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Initial load; the refresh listener below repeats the same call with the same view.
        fetchingBookmarkList(view);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchingBookmarkList(view);
            }
        });
        return view;
    }

    private void fetchingBookmarkList(View view) {
        // The spinner is shown at the start of every fetch and is turned off only in the success
        // callback.
        swipeRefreshLayout.setRefreshing(true);
        // Clearing first stops a refresh from adding a second copy of every bookmark. The adapter
        // already shown over this list is told at once, so it never counts rows that are gone.
        if (objectList.size() > 0 && objectList != null) {
            objectList.clear();
            if (allBookmarksListAdapter != null) {
                allBookmarksListAdapter.notifyDataSetChanged();
            }
        }
        // After the clearing above, the list is empty here on every call, so each call issues the
        // query.
        if (objectList.isEmpty()) {
            // Sorted descending on offerCreateDate, so rows of all bookmark types appear in that
            // one order.
            db.collection("users").document(currentUser.getUid()).collection("mybookmarks")
                    .orderBy("offerCreateDate", Query.Direction.DESCENDING).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // The spinner stops as soon as results arrive, even when no document
                            // yields a bookmark.
                            swipeRefreshLayout.setRefreshing(false);
                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                // Matching uses contains and tests event, notice, offer, result
                                // and jobcircular in that order; a type such as "special_offer"
                                // becomes an Offer, and a document whose type matches none of them
                                // is skipped.
                                String type = documentSnapshot.get("type").toString();
                                if (type.contains("event")) {
                                    Event event = documentSnapshot.toObject(Event.class);
                                    // The Firestore document id is copied onto the model so the
                                    // click handler can later pass it as the docId extra.
                                    event.setDocumentId(documentSnapshot.getId());
                                    objectList.add(event);

                                } else if (type.contains("notice")) {
                                    Notice notice = documentSnapshot.toObject(Notice.class);
                                    notice.setDocumentId(documentSnapshot.getId());
                                    objectList.add(notice);

                                } else if (type.contains("offer")){
                                    Offer offer = documentSnapshot.toObject(Offer.class);
                                    offer.setDocumentId(documentSnapshot.getId());
                                    objectList.add(offer);

                                    }else if (type.contains("result")){
                                    Result result= documentSnapshot.toObject(Result.class);
                                    result.setDocumentId(documentSnapshot.getId());
                                    objectList.add(result);
                                    }else if (type.contains("jobcircular")) {
                                    JobCircular jobCircular = documentSnapshot.toObject(JobCircular.class);
                                    jobCircular.setDocumentId(documentSnapshot.getId());
                                    objectList.add(jobCircular);
                                }
                            }
                            // With no bookmarks no adapter is built; any adapter set earlier was
                            // already notified of the cleared list, so the screen ends up empty.
                            if (objectList.isEmpty()) return;
                            // A fresh adapter wraps the same objectList on each fetch that finds
                            // bookmarks, replacing the adapter from the previous load.
                            allBookmarksListAdapter = new AllBookmarksListAdapter(getActivity(), objectList,
                                    new AllBookmarksListAdapter.AllOfferListItemClick() {
                                        @Override
                                        public void allOfferItemClick(int position) {
                                            // The instanceof chain mirrors the type branches
                                            // above: each model class opens its own detail
                                            // activity, passing the bookmark's document id as the
                                            // docId extra.
                                            if (objectList.get(position) instanceof Event) {
                                                Event event = (Event) objectList.get(position);
                                                Intent intent = new Intent(getActivity(), UpdatesEventActivity.class);
                                                intent.putExtra("docId", event.getDocumentId());
                                                startActivity(intent);
                                            } else if (objectList.get(position) instanceof Notice) {
                                                Notice notice = (Notice) objectList.get(position);
                                                Intent intent = new Intent(getActivity(), UpdatesNoticeActivity.class);
                                                intent.putExtra("docId", notice.getDocumentId());
                                                startActivity(intent);
                                            } else if (objectList.get(position) instanceof Offer) {
                                                Offer offer = (Offer) objectList.get(position);
                                                Intent intent = new Intent(getActivity(), UpdatesOfferActivity.class);
                                                intent.putExtra("docId", offer.getDocumentId());
                                                startActivity(intent);
                                            }
                                            else if (objectList.get(position) instanceof Result) {
                                                Result result = (Result) objectList.get(position);
                                                Intent intent = new Intent(getActivity(), UpdatesResultActivity.class);
                                                intent.putExtra("docId", result.getDocumentId());
                                                startActivity(intent);
                                            }
                                            else if (objectList.get(position) instanceof JobCircular) {
                                                JobCircular jobCircular = (JobCircular) objectList.get(position);
                                                Intent intent = new Intent(getActivity(), UpdatesJobcircularActivity.class);
                                                intent.putExtra("docId", jobCircular.getDocumentId());
                                                startActivity(intent);

                                            }
                                        }
                                    });

                            recyclerView.setAdapter(allBookmarksListAdapter);
                        }
                    });
        }

    }
}
