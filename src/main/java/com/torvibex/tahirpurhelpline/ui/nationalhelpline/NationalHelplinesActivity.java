/*
 * Lists either national or local helplines in a three-column grid, chosen by which string extra
 * the launching intent carries. onCreate reads the extras, shows the chosen type as the heading,
 * configures the RecyclerView and then starts fetchNationalHelplineLists. That method queries one
 * Firestore collection. When the asynchronous result arrives, it maps every document to a
 * NationalHelpline, appends each to the shared mNationalHelplines list and installs a new
 * NationalHelplineAdapter over it. The Lottie animation covers the wait and is hidden on both
 * success and failure.
 */
package com.torvibex.tahirpurhelpline.ui.nationalhelpline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;
import com.torvibex.tahirpurhelpline.utils.SpaceItemDecoration;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class NationalHelplinesActivity extends AppCompatActivity {
    private List<NationalHelpline> mNationalHelplines;
    private RecyclerView mRecyclerView;
    private LottieAnimationView mLottieAnimationView;
    private NationalHelplineAdapter mNationalHelplineAdapter;
    private ImageView mClose;
    /**
     * The Firestore instance is obtained when the activity object is constructed, before onCreate
     * runs.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private  TextView mTextView;
    /**
     * These extras decide which collection fetchNationalHelplineLists queries; when both are set,
     * the national one wins.
     */
    String national_helpline_type;
    String local_helpline_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_helplines);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(" ");

        // The list is created before the fetch because the query callback appends into it and the
        // adapter wraps it.
        mNationalHelplines = new ArrayList<>();
        init();
        Intent intent = getIntent();
        // The extras must be read before fetchNationalHelplineLists, which branches on them. If
        // neither is present, no query runs and the progress animation made visible at the start
        // of the fetch stays shown.
        national_helpline_type = intent.getStringExtra("national_helpline_type");
        local_helpline_type = intent.getStringExtra("local_helpline_type");
        if(national_helpline_type!=null){
            mTextView.setText(national_helpline_type);
        }
        else if(local_helpline_type!=null){
            mTextView.setText(local_helpline_type);
        }
        setRecyclerView();
        fetchNationalHelplineLists();


    }

    private void init() {
        mRecyclerView = findViewById(R.id.national_helpline_recyclerview);
        mLottieAnimationView = findViewById(R.id.progress_animation_lottie);
        mTextView = findViewById(R.id.textView);
    }

    private void setRecyclerView() {
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(3, 8, true));
        // Three columns per row; setHasFixedSize tells RecyclerView that item changes will not
        // alter its own size, so it can skip re-measuring itself.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The progress animation is shown here and hidden when the query completes; a failed query
     * also shows a toast.
     */
    private void fetchNationalHelplineLists() {
        mLottieAnimationView.setVisibility(View.VISIBLE);

        // Any earlier results are dropped so that a repeat fetch does not append duplicates to the
        // list.
        if (mNationalHelplines.size() > 0) {
            mNationalHelplines.clear();
        }
        if(national_helpline_type!=null) {

            // National helplines are sorted by the phone field in descending order.
            db.collection("nationalhelplines")
                    .orderBy("phone", Query.Direction.DESCENDING)
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            mLottieAnimationView.setVisibility(View.GONE);

                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                NationalHelpline nationalHelpline = doc.toObject(NationalHelpline.class);
                                mNationalHelplines.add(nationalHelpline);
                            }

                            // Each successful fetch creates a new adapter over the filled list
                            // instead of notifying an existing one.
                            mNationalHelplineAdapter = new NationalHelplineAdapter(mNationalHelplines, NationalHelplinesActivity.this);
                            mRecyclerView.setAdapter(mNationalHelplineAdapter);
                        } else {
                            mLottieAnimationView.setVisibility(View.GONE);
                            Toast.makeText(NationalHelplinesActivity.this, "error fetching data", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else if (local_helpline_type!=null){

            // Local helplines come from a separate collection, sorted by name in ascending order.
            db.collection("localhelplines")
                    .orderBy("name", Query.Direction.ASCENDING)
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            mLottieAnimationView.setVisibility(View.GONE);

                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                NationalHelpline nationalHelpline = doc.toObject(NationalHelpline.class);
                                // The document id is copied onto each local entry explicitly;
                                // national entries are not given one here.
                                nationalHelpline.setDocId(doc.getId());
                                mNationalHelplines.add(nationalHelpline);
                            }

                            mNationalHelplineAdapter = new NationalHelplineAdapter(mNationalHelplines, NationalHelplinesActivity.this);
                            mRecyclerView.setAdapter(mNationalHelplineAdapter);
                        } else {
                            mLottieAnimationView.setVisibility(View.GONE);
                            Toast.makeText(NationalHelplinesActivity.this, "error fetching data", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen and returns to whatever launched it, instead of navigating to
        // a declared parent.
        finish();
        return true;
    }

}
