/*
 * Lists the signed-in user's own helpline entries, read from the myhelplines subcollection under
 * their users document, and lets them add a new entry or open an existing one for editing.
 * onCreateView wires the views and the add button once. Every onStart then empties the list and
 * queries Firestore again, so the list is reloaded each time the fragment becomes visible again,
 * for example on returning from the editor. The loaded list is handed by reference to a new
 * UserProfileHelplineListAdapter, and that adapter's row taps come back here as positions into the
 * same list. A signed-in user must exist, because the query path is built from their uid.
 */
package com.torvibex.tahirpurhelpline.ui.profile.helpline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class ProfileHelplinesFragment extends Fragment {

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAuth mAuth;
    /**
     * Read once in onCreateView and reused by every later fetch; fetchingHelplineList calls
     * getUid() on it without a null check.
     */
    private FirebaseUser currentUser;
    private RecyclerView recyclerView;
    private Button addHelplineBtn;
    private TextView yourHelplineTv;
    private UserProfileHelplineListAdapter mUserProfileHelplineListAdapter;
    /**
     * Shared by reference with the adapter, so removals the adapter makes after a delete also
     * shrink this list, and tap positions from the adapter index straight into it. It is typed as
     * Object because the adapter also accepts NationalHelpline items, but this fragment only ever
     * adds Helpline.
     */
    List<Object> helplines;

    //Loading animation
    private LottieAnimationView lottieAnimationView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_helplines_fragment, container, false);
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        recyclerView = view.findViewById(R.id.user_profile_recyclerview);
        yourHelplineTv = view.findViewById(R.id.your_provided_helpline);
        addHelplineBtn = view.findViewById(R.id.add_helpline_btn);
        lottieAnimationView = view.findViewById(R.id.progressBar2);
        helplines = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The add button opens the editor with no extras, while a row tap opens the same activity
        // with the row's fields attached.
        addHelplineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddEditServiceActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //show loading animation
        lottieAnimationView.setVisibility(View.VISIBLE);

        // The spinner shown just above is hidden again in both the success callback and the
        // failure callback.
        fetchingHelplineList();

    }

    private void fetchingHelplineList() {
        // Clears the entries from the previous onStart and tells the old adapter, if one exists,
        // so it does not draw rows for removed items before a new adapter replaces it. After this
        // step the list is always empty, so the isEmpty check below always passes.
        if (helplines != null && helplines.size() > 0) {
            helplines.clear();
            if (mUserProfileHelplineListAdapter != null) {
                mUserProfileHelplineListAdapter.notifyDataSetChanged();
            }
        }
        if (helplines.isEmpty()) {
            // Reads every document in users/{uid}/myhelplines; with no executor given, the
            // listeners run on the main thread, so they can touch views directly.
            db.collection("users").document(currentUser.getUid()).collection("myhelplines").get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            lottieAnimationView.setVisibility(View.GONE);
                            for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                                Helpline helpline = snapshot.toObject(Helpline.class);
                                // The type is copied by hand only when the document has that
                                // field, so otherwise it stays as toObject left it. The adapter
                                // uses a type of "collaborated" to choose how a delete works.
                                if (snapshot.get("type") != null) {
                                    //so it set type
                                    helpline.setType(snapshot.get("type").toString());
                                }
                                //then set doc id
                                helpline.setDocumentId(snapshot.getId());
                                //then add object to helpline list
                                helplines.add(helpline);
                            }
                            // The heading is only made visible here, so with zero documents it
                            // keeps whatever visibility the layout gave it.
                            if (!helplines.isEmpty()) {
                                yourHelplineTv.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is built after every successful fetch, wrapping the
                            // same list object, and the tap listener must be registered on this
                            // new instance because the old one is dropped.
                            mUserProfileHelplineListAdapter = new UserProfileHelplineListAdapter(getActivity(), helplines);
                            recyclerView.setAdapter(mUserProfileHelplineListAdapter);

                            //register interface here
                            mUserProfileHelplineListAdapter.setOnItemProfileListListener(new UserProfileHelplineListAdapter.ProfielListListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // The position comes from the adapter over this same list, so
                                    // with three rows a tap on the second gives 1 and reads
                                    // helplines.get(1). The cast holds because only Helpline
                                    // objects are added above.
                                    Helpline clickedItem = (Helpline) helplines.get(position);
                                    Intent intent = new Intent(getActivity(), AddEditServiceActivity.class);
                                    // Each field goes out under its own key, spelled as written
                                    // here, including "bussiness" and "pofileImage". userDocId
                                    // carries the myhelplines document id that was set during the
                                    // load.
                                    intent.putExtra("name", clickedItem.getName());
                                    intent.putExtra("phone", clickedItem.getPhone());
                                    intent.putExtra("address", clickedItem.getAddress());
                                    intent.putExtra("category", clickedItem.getCategory());
                                    intent.putExtra("categoryId", clickedItem.getCategoryId());
                                    intent.putExtra("company", clickedItem.getCompany());
                                    intent.putExtra("about", clickedItem.getAbout());
                                    intent.putExtra("basic", clickedItem.getBasic());
                                    intent.putExtra("star", clickedItem.getStar());
                                    intent.putExtra("verified", clickedItem.getVerified());
                                    intent.putExtra("bussiness", clickedItem.getBusiness());
                                    intent.putExtra("pofileImage", clickedItem.getImage());
                                    intent.putExtra("coverImage", clickedItem.getCoverimage());
                                    intent.putExtra("userDocId", clickedItem.getDocumentId());
                                    startActivity(intent);
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    lottieAnimationView.setVisibility(View.GONE);
                    // The list stays cleared from the step above, so no rows show until a later
                    // onStart fetch succeeds.
                    Toast.makeText(getActivity(), "Failed to load data" , Toast.LENGTH_SHORT).show();
                }
            });

        }

    }
}
