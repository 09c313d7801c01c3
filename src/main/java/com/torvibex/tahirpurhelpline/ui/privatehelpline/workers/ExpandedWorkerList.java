/*
 * Lists the accounts of one helpline category that carry a given tier flag and opens a profile
 * screen for the tapped one. onCreate first sets up the toolbar, the RecyclerView and the shared
 * list, then reads the category id and the company, star and basic flags from the starting intent.
 * The first flag that is true picks the title and the field on which to filter the category's
 * "accounts" subcollection in Firestore. Each successful query appends its documents to
 * mHelplineList and sets a new WorkerProfileListAdapter with this activity as the click listener.
 * workerItemClick copies the tapped entry's fields into the intent for WorkersHelplineProfile.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.workers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile;
import com.torvibex.tahirpurhelpline.utils.SpaceItemDecoration;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ExpandedWorkerList extends AppCompatActivity implements WorkerProfileListAdapter
        .OnItemStarClickListener{

    private RecyclerView mRecyclerView;
    /**
     * Created in setRecyclerview, so that call must run before any query below adds to it; the
     * adapter and workerItemClick both read this same instance.
     */
    private List<Helpline> mHelplineList;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CollectionReference mCategoryRef;
    private WorkerProfileListAdapter mWorkerProfileListAdapter;
    /**
     * Kept from the starting intent so workerItemClick can pass them on to the profile screen.
     */
    private String categoryId, collectionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_list);

        // Status and navigation bar colours can only be set from API 21 (Lollipop) on, so older
        // devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //Methods
        setToolbar();
        // setToolbar must run before the branches below, which set the title on its action bar.
        // setViews finds the RecyclerView before setRecyclerview configures it and creates the
        // list the queries fill.
        setViews();
        setRecyclerview();

        //receiving data from pre activity
        Intent receiveIntent = getIntent();
        String name = receiveIntent.getStringExtra("category");
        categoryId = receiveIntent.getStringExtra("categoryId");
        // Each flag defaults to false when absent. They are checked in the order company, star,
        // basic: if several are true only the first applies, and if none is, nothing loads and no
        // title is set.
        boolean company = receiveIntent.getBooleanExtra("company", false);
        boolean star = receiveIntent.getBooleanExtra("star", false);
        boolean basic = receiveIntent.getBooleanExtra("basic", false);
        collectionName = name;

        // The reference is built only when the category name extra is present; its path is the
        // accounts subcollection under the document named by categoryId.
        if (name != null) {
            mCategoryRef = db.collection("helplines")
                    .document(categoryId)
                    .collection("accounts");
        }

        if (company) {
            //clear if list already has items
            if (mHelplineList.size() > 0) {
                mHelplineList.clear();
            }

            // The company flag filters on the accounts' business field.
            getSupportActionBar().setTitle("Business Helplines");

            if (mHelplineList.isEmpty()) {
                //firestore query
                if (mCategoryRef != null) {
                    // Only success is handled. The adapter is created inside the callback, so the
                    // screen shows no rows until results arrive.
                    mCategoryRef.whereEqualTo("business", true)
                            .get()
                            .addOnSuccessListener(queryDocumentSnapshots -> {
                                for (QueryDocumentSnapshot queryDocumentSnapshot :
                                        queryDocumentSnapshots) {
                                    Helpline helpline =
                                            queryDocumentSnapshot.toObject(Helpline.class);
                                    helpline.setDocumentId(queryDocumentSnapshot.getId());
                                    mHelplineList.add(helpline);
                                }
                                mWorkerProfileListAdapter = new WorkerProfileListAdapter
                                        (mHelplineList);
                                mRecyclerView.setAdapter(mWorkerProfileListAdapter);
                                mWorkerProfileListAdapter.setOnItemWorkerClickListener(this);
                            });
                }
            }
        } else if (star) {
            //clear if list already has items
            if (mHelplineList.size() > 0) {
                mHelplineList.clear();
            }

            getSupportActionBar().setTitle("Standard Helplines");

            //firestore query
            mCategoryRef.whereEqualTo("star", true)
                    .get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        for (QueryDocumentSnapshot queryDocumentSnapshot :
                                queryDocumentSnapshots) {
                            Helpline helpline =
                                    queryDocumentSnapshot.toObject(Helpline.class);
                            helpline.setDocumentId(queryDocumentSnapshot.getId());
                            mHelplineList.add(helpline);
                        }
                        mWorkerProfileListAdapter = new WorkerProfileListAdapter
                                (mHelplineList);
                        mRecyclerView.setAdapter(mWorkerProfileListAdapter);
                        mWorkerProfileListAdapter.setOnItemWorkerClickListener(this);
                    });
        } else if (basic) {
            //clear if list already has items
            if (mHelplineList.size() > 0) {
                mHelplineList.clear();
            }

            getSupportActionBar().setTitle("Basic Helplines");

            //firestore query
            mCategoryRef.whereEqualTo("basic", true)
                    .get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        for (QueryDocumentSnapshot queryDocumentSnapshot :
                                queryDocumentSnapshots) {
                            Helpline helpline =
                                    queryDocumentSnapshot.toObject(Helpline.class);
                            helpline.setDocumentId(queryDocumentSnapshot.getId());
                            mHelplineList.add(helpline);
                        }
                        mWorkerProfileListAdapter = new WorkerProfileListAdapter
                                (mHelplineList);
                        mRecyclerView.setAdapter(mWorkerProfileListAdapter);
                        mWorkerProfileListAdapter.setOnItemWorkerClickListener(this);
                    });
        }
    }

    //setting up views
    private void setViews() {
        mRecyclerView = findViewById(R.id.companyRecyclerview);
    }

    //setting toolbar
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //recyclerview
    private void setRecyclerview() {
        mHelplineList = new ArrayList<>();
        mRecyclerView.setHasFixedSize(true);
        SpaceItemDecoration space = new SpaceItemDecoration(3, 8, true);
        // Added once here, because each call to addItemDecoration stacks another decoration on top
        // of the ones already added.
        mRecyclerView.addItemDecoration(space);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void workerItemClick(int position) {
        // Every field is read from the tapped entry in mHelplineList, the same list the adapter
        // shows, so positions match.
        Intent intent = new Intent(this, WorkersHelplineProfile.class);
        // The document id goes in twice, under both helplineInfo and documentid.
        intent.putExtra("helplineInfo", mHelplineList.get(position).getDocumentId());
        intent.putExtra("documentid", mHelplineList.get(position).getDocumentId());
        intent.putExtra("name", mHelplineList.get(position).getName());
        intent.putExtra("category", mHelplineList.get(position).getCategory());
        intent.putExtra("number", mHelplineList.get(position).getPhone());
        intent.putExtra("image", mHelplineList.get(position).getImage());
        intent.putExtra("coverimage", mHelplineList.get(position).getCoverimage());
        intent.putExtra("company", mHelplineList.get(position).getCompany());
        intent.putExtra("address", mHelplineList.get(position).getAddress());
        intent.putExtra("about", mHelplineList.get(position).getAbout());
        intent.putExtra("reviews", mHelplineList.get(position).getReviews());
        intent.putExtra("basic", mHelplineList.get(position).getBasic());
        intent.putExtra("star", mHelplineList.get(position).getStar());
        intent.putExtra("business", mHelplineList.get(position).getBusiness());
        intent.putExtra("adUser", mHelplineList.get(position).getAdUser());
        intent.putExtra("verified", mHelplineList.get(position).getVerified());
        // categoryId and collectionName come from this screen's own intent, not from the entry.
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("collectionName", collectionName);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow, enabled in setToolbar, simply closes this screen.
        finish();
        return true;
    }
}
