/*
 * Shows every document of the Firestore "helplines" collection as a two-column grid of names and
 * lets the user filter it by name prefix. onCreate sets up the collapsing toolbar, the grid and
 * the search inputs, then gettingCategories loads the full list sorted by name. Each keystroke or
 * search-button press runs searchCategories, which queries again and swaps in a new
 * CategoriesAdapter. Both loads share mCollectionList, and the activity registers itself as each
 * new adapter's click listener, so a tap opens WorkersListActivity for that category.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.categories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Collection;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.workers.WorkersListActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends AppCompatActivity implements CategoriesAdapter
        .OnItemCategoryCLick{

    private LottieAnimationView mLottieAnimationView;

    /**
     * Every adapter created here wraps this same instance, and categoriesClick reads positions
     * from it, so it must match what the grid currently shows.
     */
    private List<Collection> mCollectionList = new ArrayList<>();
    private CategoriesAdapter categoriesAdapter;
    private RecyclerView mRecyclerView;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        //initializing lottie animation view
        mLottieAnimationView = findViewById(R.id.progress_animation_lottie);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared so that only the collapsing toolbar shows one, and only while
        // collapsed.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // verticalOffset runs from 0 when the bar is fully expanded down to minus the total scroll
        // range when fully collapsed, so a sum of zero means collapsed: with a range of 300, an
        // offset of -300 gives 0.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // isShow records whether the collapsed state was last applied. It starts true, so the
            // first callback in any other state clears the title and up button once; later scrolls
            // that stay expanded skip that branch.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(scrollRange == -1) {
                    // Read on the first callback, when the bar has been laid out, and kept after
                    // that.
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("সকল সেবা");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    isShow = true;
                } else if (isShow) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        //recyclerview
        mRecyclerView = findViewById(R.id.category_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Lets RecyclerView skip measuring itself again when items change, since the grid's size
        // doesn't depend on its content.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        gettingCategories();

        EditText searchText = findViewById(R.id.searchText);
        ImageView searchBtn = findViewById(R.id.searchBtn);
        // The button hides the keyboard and searches with surrounding spaces trimmed; typing,
        // below, searches on the raw text, spaces included.
        searchBtn.setOnClickListener(v -> {
            hideKeyboard(this);
            String key = searchText.getText().toString().trim();
            searchCategories(key);
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new Firestore query runs on each change, so typing a five-letter word sends
                // five queries.
                String key = s.toString();
                searchCategories(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //method to search categories from db
    private void searchCategories(String key) {
        //clear list if it already has data
        if (mCollectionList.size() > 0) {
            // The list is cleared now and refilled in the callback. The old adapter shares this
            // list, so it is told and briefly shows no items.
            mCollectionList.clear();
            // The size check also keeps this call away from a null adapter: the list only gains
            // items inside callbacks that assign categoriesAdapter.
            categoriesAdapter.notifyDataSetChanged();
        }

        // Prefix match on name: ordering by name, starting at the key and ending at the key
        // followed by a code point high in Unicode's private-use range takes every name that
        // begins with the key, so "Ele" matches "Electrician" but not "Doctor". The match is
        // case-sensitive. Only success is handled, so a failed query leaves the list as cleared
        // above.
        db.collection("helplines")
                .orderBy("name")
                .startAt(key).endAt(key + "\uf8ff")
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // Queries typed in quick succession overlap, so each result replaces the list.
                    mCollectionList.clear();
                    for (QueryDocumentSnapshot queryDocumentSnapshot : queryDocumentSnapshots) {
                        Collection collection = queryDocumentSnapshot.toObject(Collection.class);
                        collection.setId(queryDocumentSnapshot.getId());
                        mCollectionList.add(collection);
                    }
                    // A fresh adapter over the same list is set each time, and the listener must
                    // be set again because the new adapter starts without one.
                    categoriesAdapter = new CategoriesAdapter(mCollectionList);
                    mRecyclerView.setAdapter(categoriesAdapter);
                    categoriesAdapter.setOnItemClick(this);
                });
    }

    //method to get category names
    private void gettingCategories() {
        // Only a successful task hides the animation and fills the list; a failed one leaves both
        // as they were.
        mLottieAnimationView.setVisibility(View.VISIBLE);
        //clear list if it already has data
        if (mCollectionList.size() > 0) {
            mCollectionList.clear();
        }

        db.collection("helplines")
                .orderBy("name")
                .get()
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()) {
                        mLottieAnimationView.setVisibility(View.GONE);
                        // A search typed meanwhile may have filled the list, so this result replaces it.
                        mCollectionList.clear();
                        for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                            Collection collection = queryDocumentSnapshot.toObject(Collection.class);
                            collection.setId(queryDocumentSnapshot.getId());
                            mCollectionList.add(collection);
                        }
                        categoriesAdapter = new CategoriesAdapter(mCollectionList);
                        mRecyclerView.setAdapter(categoriesAdapter);
                        categoriesAdapter.setOnItemClick(this);
                    }
                });
    }

    @Override
    public void categoriesClick(int position) {
        // Guards against an empty list, for instance after a search has cleared it and before its
        // result arrives.
        if (!mCollectionList.isEmpty()) {
            Intent intent = new Intent(this, WorkersListActivity.class);
            intent.putExtra("categoryname", mCollectionList.get(position).getName());
            intent.putExtra("categoryId", mCollectionList.get(position).getId());
            startActivity(intent);
        }
    }

    //hiding key pad
    public static void hideKeyboard(Activity activity) {
        // Any view in the window gives the token needed to close the keyboard, so the content root
        // is used rather than the focused field; the flag 0 adds no extra conditions.
        View view = activity.findViewById(android.R.id.content);
        if (null != view) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow is shown only while the toolbar is collapsed; pressing it closes this
        // screen.
        finish();
        return true;
    }

}
