/*
 * Binds a list of History entries into RecyclerView rows. onCreateViewHolder inflates the history
 * row layout, and HistoryViewHolder looks up its text and image views once. onBindViewHolder then
 * fills those views for each position: the HTML-formatted name, the sender picture, an optional
 * subject picture and a relative time string from TimeAgo. The adapter keeps the list reference it
 * is given, so getItemCount and binding read the caller's list directly.
 */
package com.torvibex.tahirpurhelpline.ui.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.History;
import com.torvibex.tahirpurhelpline.utils.TimeAgo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private List<History> histories;

    /**
     * Looks each view up once per inflated row, so binding does not repeat findViewById.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView name, when;
        private ImageView senderImage;
        private ImageView subjectImage;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(de.mateware.snacky.R.id.content);
            when = itemView.findViewById(R.id.when);
            senderImage = itemView.findViewById(R.id.senderImage);
            subjectImage = itemView.findViewById(R.id.subjectImage);
        }
    }

    public HistoryAdapter(List<History> histories) {
        this.histories = histories;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.history_single_row_item, parent, false);

        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        History history = histories.get(position);

        if (history != null) {
            // FROM_HTML_MODE_LEGACY turns markup in the name, such as bold tags, into styled text
            // instead of showing the tags as characters.
            holder.name.setText(HtmlCompat.fromHtml(history.getName(), HtmlCompat.FROM_HTML_MODE_LEGACY));

            Picasso.get().load(history.getUserImage()).placeholder(R.color.doc_blue_light).into(holder.senderImage);

            // If there is any subject, a photo or post. We gonna show it.
            if (history.getSubjectImage() != null) {
                holder.subjectImage.setVisibility(View.VISIBLE);
                Picasso.get().load(history.getSubjectImage()).placeholder(R.color.doc_blue_light).into(holder.subjectImage);
            } else {
                // GONE is needed because rows are recycled. A row that showed a subject picture
                // earlier must drop it when bound to an entry without one, and GONE also frees the
                // space.
                holder.subjectImage.setVisibility(View.GONE);
            }

            String timeAgo = TimeAgo.getTimeAgo(history.getHistorycreate().getTime());
            holder.when.setText(timeAgo);
        }
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }
}
