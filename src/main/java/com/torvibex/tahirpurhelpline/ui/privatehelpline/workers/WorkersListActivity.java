/*
 * Lists the accounts of one helpline category in three horizontal sections (star,
 * business/company, basic), each loaded from the Firestore collection
 * helplines/{categoryId}/accounts filtered on a boolean field of that name. onCreate reads the
 * category name and id from the intent, builds the collection reference, creates the three empty
 * lists with their cards hidden, and then calls fetchingData. That starts one unfiltered query and
 * three filtered ones, which complete asynchronously and in no fixed order. Each filtered result
 * fills its list, shows or hides its card, installs a fresh adapter and registers this activity as
 * its click listener. A row tap passes that list and the tapped position to sendData, which opens
 * the profile screen, and each "more" button opens ExpandedWorkerList with a flag naming its
 * section.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.workers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * One class handles all three adapters' click interfaces. Each callback is tied to the list its
 * adapter was built from.
 */
public class WorkersListActivity extends AppCompatActivity implements WorkerProfileListAdapter.OnItemStarClickListener, StarWorkersListAdapter.OnItemStarClickListener, BusinessWorkersListAdapter.OnItemBusinessClickListener {


    private CardView mCompanyCardView;
    private CardView mStarCardView;
    private CardView mBasicCardView;
    /**
     * Obtained at field initialisation, before onCreate runs.
     */
    private FirebaseFirestore db=FirebaseFirestore.getInstance();
    private TextView mRecyclerViewCompanyMoreButton;
    private TextView mRecyclerViewStarMoreButton;
    private TextView mRecyclerViewBasicMoreButton;

    private RecyclerView mStarRecyclerView;
    private List<Helpline> mStarHelplineList;
    /**
     * The category's display name, used as the toolbar title, passed on to the expanded list, and
     * also the condition for building mCategoryRef.
     */
    private String collectionName;
    private String categoryId;
    private List<Helpline> mBasicHelplineList;
    private RecyclerView mBasicRecyclerview;
    private WorkerProfileListAdapter mWorkerProfileListAdapter;
    private RecyclerView mBusinessRecyclerview;
    private BusinessWorkersListAdapter mBusinessWorkersListAdapter;
    private StarWorkersListAdapter mStarWorkersListAdapter;
    private List<Helpline> mBusinessHelplineList;
    private LottieAnimationView mLottieAnimationView;
    private NestedScrollView mMainLayout;
    /**
     * Remains null when the intent carries no category name. Every query in fetchingData is
     * guarded by a null check on it.
     */
    private CollectionReference mCategoryRef;
    private ConstraintLayout mNodataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workers_list);
        // Must follow setContentView, because the view lookups search the layout that call
        // inflated.
        init();
        Intent intent=getIntent();
        collectionName=intent.getStringExtra("categoryname");
        categoryId=intent.getStringExtra("categoryId");
        if (collectionName!=null){
            getSupportActionBar().setTitle(collectionName);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The gate is the name extra, while the path itself is built from the categoryId extra.
        if (collectionName != null) {
            mCategoryRef=db.collection("helplines")
                    .document(categoryId)
                    .collection("accounts");
        }
        // The three setup calls must come before fetchingData, because they create the lists that
        // fetchingData clears and fills. In the reverse order, the size checks there would hit
        // null lists.
        setUpStarRecyclerView();
        setUpBasicRecyclerView();
        setupCompanyRecyclerView();
        fetchingData();
        // Each of the three "more" buttons sends the same category name and id plus one true
        // boolean extra ("company", "star" or "basic") that names the section to expand.
        mRecyclerViewCompanyMoreButton.setOnClickListener(view -> {
            Intent expandedListIntent = new Intent(WorkersListActivity.this, ExpandedWorkerList.class);
            expandedListIntent.putExtra("category",collectionName);
            expandedListIntent.putExtra("company",true);
            expandedListIntent.putExtra("categoryId",categoryId);
            startActivity(expandedListIntent);
        });
        mRecyclerViewStarMoreButton.setOnClickListener(view -> {
            Intent expandedListIntent = new Intent(WorkersListActivity.this, ExpandedWorkerList.class);
            expandedListIntent.putExtra("category",collectionName);
            expandedListIntent.putExtra("star",true);
            expandedListIntent.putExtra("categoryId",categoryId);
            startActivity(expandedListIntent);
        });
        mRecyclerViewBasicMoreButton.setOnClickListener(view -> {
            Intent expandedListIntent = new Intent(WorkersListActivity.this, ExpandedWorkerList.class);
            expandedListIntent.putExtra("category",collectionName);
            expandedListIntent.putExtra("basic",true);
            expandedListIntent.putExtra("categoryId",categoryId);
            startActivity(expandedListIntent);
        });

    }

    private void init() {
        mCompanyCardView=findViewById(R.id.companyCardView);
        mStarCardView=findViewById(R.id.starCardView);
        mBasicCardView=findViewById(R.id.basicCardView);
        mRecyclerViewCompanyMoreButton=findViewById(R.id.recyclerViewCompanyMoreBtn);
        mRecyclerViewStarMoreButton=findViewById(R.id.recyclerViewMoreBtn);
        mRecyclerViewBasicMoreButton=findViewById(R.id.recyclerViewBasicMoreBtn);

        mStarRecyclerView=findViewById(R.id.star_recycler_view);
        mBasicRecyclerview=findViewById(R.id.basic_recycler_view);
        mBusinessRecyclerview=findViewById(R.id.company_recycler_view);
        mLottieAnimationView=findViewById(R.id.progress_animation_lottie);
        mMainLayout=findViewById(R.id.content_list);
        mNodataLayout=findViewById(R.id.no_data_layout);
    }

    /**
     * A freshly created list is always empty, so the card always starts hidden here and only the
     * star query callback can reveal it. The section scrolls horizontally.
     */
    private void setUpStarRecyclerView() {
        mStarHelplineList = new ArrayList<>();
        if (mStarHelplineList.isEmpty()) {
            mStarCardView.setVisibility(View.GONE);
        }
        // setHasFixedSize tells RecyclerView that adapter content changes will not change the
        // view's own size, so it can skip a full relayout.
        mStarRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mStarRecyclerView.setLayoutManager(linearLayoutManager);
        mStarRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }
    /**
     * Same preparation as the star section, applied to the basic card and recycler.
     */
    private void setUpBasicRecyclerView() {

        mBasicHelplineList=new ArrayList<>();
        if (mBasicHelplineList.isEmpty()){
            mBasicCardView.setVisibility(View.GONE);
        }

        mBasicRecyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mBasicRecyclerview.setLayoutManager(linearLayoutManager);
        mBasicRecyclerview.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Same preparation for the business rows, which appear under the company card.
     */
    private void setupCompanyRecyclerView() {
        mBusinessHelplineList = new ArrayList<>();
        if (mBusinessHelplineList.isEmpty()) {
            mCompanyCardView.setVisibility(View.GONE);
        }
        mBusinessRecyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mBusinessRecyclerview.setLayoutManager(linearLayoutManager);
        mBusinessRecyclerview.setItemAnimator(new DefaultItemAnimator());
    }
    /**
     * Shows the progress animation and fires four independent queries. Whichever callback finishes
     * first hides the animation, and later callbacks set it GONE again.
     */
    private void fetchingData(){
        mLottieAnimationView.setVisibility(View.VISIBLE);
        // This unfiltered query only decides whether the no-data view shows and adds nothing to
        // the lists. An empty category tints the background and reveals the no-data layout. Like
        // the row queries, it skips itself while the reference is null.
        if (mCategoryRef!=null){
            mCategoryRef.get().addOnCompleteListener(task -> {
                if (task.isSuccessful()){
                    mLottieAnimationView.setVisibility(View.GONE);
                   QuerySnapshot querySnapshot=task.getResult();
                   if (querySnapshot.isEmpty()){
                       mMainLayout.setBackgroundColor(getResources().getColor(R.color.intro_status_bar));
                       mNodataLayout.setVisibility(View.VISIBLE);
                   }else {
                       mNodataLayout.setVisibility(View.GONE);
                   }
                }
            });
        }
        // On a repeat call this empties all three lists so rows are not appended twice. On the
        // first call from onCreate they are already empty. Either way, each of the following
        // isEmpty checks is then true.
        if (mStarHelplineList.size()>0 || mBasicHelplineList.size()>0 || mBusinessHelplineList.size()>0){
            mStarHelplineList.clear();
            mBasicHelplineList.clear();
            mBusinessHelplineList.clear();
        }
        if (mStarHelplineList.isEmpty()){
            if (mCategoryRef!=null){
                // Only success is handled. If the query fails, the star card stays hidden and this
                // callback never hides the progress animation.
                mCategoryRef.whereEqualTo("star",true).get().addOnSuccessListener(queryDocumentSnapshots -> {
                    for (QueryDocumentSnapshot starDocument : queryDocumentSnapshots) {
                        Helpline starTModel = starDocument.toObject(Helpline.class);
                        // toObject does not carry the document id, so it is copied onto the model
                        // here. sendData later passes it on as the "helplineInfo" extra.
                        starTModel.setDocumentId(starDocument.getId());
                        mStarHelplineList.add(starTModel);
                    }
                    if (mStarHelplineList.isEmpty()) {
                        mStarCardView.setVisibility(View.GONE);
                    } else {
                        mStarCardView.setVisibility(View.VISIBLE);
                    }
                    // A new adapter wraps the now-filled list on each result. Its listener is set
                    // in the same callback, before any tap on the new rows can reach it.
                    mStarWorkersListAdapter = new StarWorkersListAdapter(mStarHelplineList);
                    mStarRecyclerView.setAdapter(mStarWorkersListAdapter);
                    mStarWorkersListAdapter.setOnItemStarClickListener(this);
                    mLottieAnimationView.setVisibility(View.GONE);
                });
            }
        }
        if (mBusinessHelplineList.isEmpty()){
            if (mCategoryRef!=null){
                // The three filtered queries are independent, so a document with more than one of
                // the star, business and basic flags set to true appears in each matching section.
                mCategoryRef.whereEqualTo("business",true).get().addOnSuccessListener(queryDocumentSnapshots -> {
                    for (QueryDocumentSnapshot businessDocument : queryDocumentSnapshots) {
                        Helpline businessTModel = businessDocument.toObject(Helpline.class);
                        businessTModel.setDocumentId(businessDocument.getId());
                        mBusinessHelplineList.add(businessTModel);
                    }
                    if (mBusinessHelplineList.isEmpty()) {
                        mCompanyCardView.setVisibility(View.GONE);
                    } else {
                        mCompanyCardView.setVisibility(View.VISIBLE);
                    }
                    // The company section gets its own adapter type, with a listener that reports
                    // back through businessItemCLick.
                    mBusinessWorkersListAdapter = new BusinessWorkersListAdapter(mBusinessHelplineList);
                    mBusinessRecyclerview.setAdapter(mBusinessWorkersListAdapter);
                    mBusinessWorkersListAdapter.setOnItemBusinessClickListener(this);
                    mLottieAnimationView.setVisibility(View.GONE);
                });
            }

        }
        if (mBasicHelplineList.isEmpty()){
            if (mCategoryRef!=null){
                mCategoryRef.whereEqualTo("basic",true).get().addOnSuccessListener(queryDocumentSnapshots -> {
                    for (QueryDocumentSnapshot basicDocument : queryDocumentSnapshots) {
                        Helpline basicTModel = basicDocument.toObject(Helpline.class);
                        basicTModel.setDocumentId(basicDocument.getId());
                        mBasicHelplineList.add(basicTModel);
                    }
                    if (mBasicHelplineList.isEmpty()) {
                        mBasicCardView.setVisibility(View.GONE);
                    } else {
                        mBasicCardView.setVisibility(View.VISIBLE);
                    }
                    // Basic rows reuse WorkerProfileListAdapter, whose clicks arrive in
                    // workerItemClick.
                    mWorkerProfileListAdapter=new WorkerProfileListAdapter(mBasicHelplineList);
                    mBasicRecyclerview.setAdapter(mWorkerProfileListAdapter);
                    mWorkerProfileListAdapter.setOnItemWorkerClickListener(this);
                    mLottieAnimationView.setVisibility(View.GONE);
                });
            }

        }

    }

    /**
     * The position comes from WorkerProfileListAdapter, which was built on mBasicHelplineList, so
     * the index lines up with that list.
     */
    @Override
    public void workerItemClick(int position) {
      sendData(mBasicHelplineList,position);
    }

    @Override
    public void starItemCLick(int position) {
        // For example, a tap on the third star card gives position 2, and sendData reads
        // mStarHelplineList.get(2).
        sendData(mStarHelplineList,position);
    }

    @Override
    public void businessItemCLick(int position) {

        sendData(mBusinessHelplineList,position);
    }

    /**
     * The target screen receives the tapped record's document id under "helplineInfo" and the
     * category id stored on the model itself, not this activity's categoryId field.
     */
    private void sendData(List<Helpline> helplineList, int position) {
        Intent intent=new Intent(WorkersListActivity.this, WorkersHelplineProfile.class);
        intent.putExtra("helplineInfo",helplineList.get(position).getDocumentId());
        intent.putExtra("categoryId",helplineList.get(position).getCategoryId());
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation closes this screen and returns to the activity beneath it in the back
        // stack, instead of creating a parent activity.
        finish();
        return true;
    }

}
