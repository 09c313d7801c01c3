/*
 * Shows each Collection in a list as a row with its name and reports taps back through
 * OnItemCategoryCLick. The list is held by reference, so the caller can change it and then notify.
 * Each holder hands its current adapter position to whatever listener setOnItemClick last stored.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Collection;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter <CategoriesAdapter.CategoriesHolder> {

    private List<Collection> mCollectionList;
    private OnItemCategoryCLick mCategoryCLick;

    public CategoriesAdapter(List<Collection> mCollectionList) {
        this.mCollectionList = mCollectionList;
    }

    @NonNull
    @Override
    public CategoriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_scrolling, parent, false);
        return new CategoriesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriesHolder holder, int position) {
        Collection model = mCollectionList.get(position);
        holder.mCategoriesName.setText(model.getName());
    }

    @Override
    public int getItemCount() {
        return mCollectionList.size();
    }

    /**
     * Listeners receive a position, not the item; CategoriesActivity looks it up in its own list,
     * which is the same instance this adapter shows.
     */
    public interface OnItemCategoryCLick {
        void categoriesClick(int position);
    }

    /**
     * With no listener stored, onClick does nothing.
     */
    public void setOnItemClick(OnItemCategoryCLick onItemClick) {
        mCategoryCLick = onItemClick;
    }

    class CategoriesHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mCategoriesName;

        public CategoriesHolder(@NonNull View itemView) {
            super(itemView);

            mCategoriesName = itemView.findViewById(R.id.categoryName);
            // One listener per holder, set once here, serves whichever item the holder is later
            // bound to.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mCategoryCLick != null) {
                // The position is read at tap time rather than stored at bind, so it stays right
                // after items move. NO_POSITION means the item was removed or the data changed and
                // no layout pass has run yet.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {

                    if (mCategoryCLick != null) {
                        mCategoryCLick.categoriesClick(position);
                    }
                }
            }
        }
    }
}
