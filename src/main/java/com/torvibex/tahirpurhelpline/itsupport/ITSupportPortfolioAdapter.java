/*
 * Binds a list of portfolio entries to rows that each show a logo loaded by Picasso, and opens the
 * entry's link in a viewing activity when a row is tapped. The list and the context passed to the
 * constructor are kept for the adapter's lifetime: rows read the list at bind and tap time, and
 * the context starts the view intent.
 */
package com.torvibex.tahirpurhelpline.itsupport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Portfolio;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ITSupportPortfolioAdapter extends RecyclerView.Adapter<ITSupportPortfolioAdapter.ItSupportPortfolioViewHolder> {

    private static final String TAG = "ITSupportPortfolioAdapt";
    private Context context;
    private List<Portfolio> portfolios;

    /**
     * The list is kept by reference, so callers that change it must notify the adapter for the
     * rows to match.
     */
    public ITSupportPortfolioAdapter(Context context, List<Portfolio> portfolios) {
        this.context = context;
        this.portfolios = portfolios;
    }

    @Override
    public ItSupportPortfolioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItSupportPortfolioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.it_support_portfolio_row, parent, false));

    }

    @Override
    public void onBindViewHolder(ItSupportPortfolioViewHolder holder, int position) {
        // Picasso loads asynchronously and replaces any earlier request on the same recycled
        // ImageView.
        Picasso.get().load(portfolios.get(position).getLogo()).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        return portfolios.size();
    }

    class ItSupportPortfolioViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;

        public ItSupportPortfolioViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.portfolio_logo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at tap time, so the link follows the row's current
                    // item; Uri.parse does not validate the link.
                    Intent webpage = new Intent(Intent.ACTION_VIEW, Uri.parse(portfolios.get(getAdapterPosition()).getLink()));
                    context.startActivity(webpage);
                }
            });
        }
    }
}
