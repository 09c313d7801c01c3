/*
 * Renders a mixed list of Offer, Event, Notice, Result and JobCircular objects in a RecyclerView
 * and reports row taps by position. getItemViewType maps each item's class to a constant, and
 * onCreateViewHolder picks a layout and holder for that constant. onBindViewHolder casts the item
 * back and fills the row, loading the cover image with Picasso. Events get their own layout and
 * holder, while every other type shares the offer row. Both holders forward clicks to the single
 * HomeOfferListClick callback, whose position the caller resolves against its own list.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.offer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Result;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeOfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type constants shared by getItemViewType, onCreateViewHolder and onBindViewHolder; the
     * three switches must keep agreeing on each value.
     */
    private final int OFFER = 0;
    private final int EVENT = 1;
    private final int NOTICE = 2;
    private final int RESULT = 3;
    private final int JOBCIRCULAR = 4;

    private Context context;
    /**
     * Held by reference, not copied, so the caller's changes appear only once it notifies the
     * adapter.
     */
    private List<Object> items;
    private HomeOfferListAdapter.HomeOfferListClick homeOfferListClick;

    /**
     * The callback receives the row's adapter position, not the item, so the caller indexes its
     * own reference to the same list.
     */
    public interface HomeOfferListClick {
        void homeOfferListItem(int pos);
    }

    public HomeOfferListAdapter(Context context, List<Object> items, HomeOfferListAdapter.HomeOfferListClick homeOfferListClick) {
        this.context = context;
        this.items = items;
        this.homeOfferListClick = homeOfferListClick;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Every branch below, default included, assigns a holder, so null is never returned.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case OFFER:
                View viewOffer = inflater.inflate(R.layout.home_offer_row_item, parent, false);
                viewHolder = new HomeOfferListViewHolder(viewOffer);
                break;

            // Only events use a separate layout and holder; the other four constants reuse the
            // offer row.
            case EVENT:
                View viewEvent = inflater.inflate(R.layout.home_event_row_item, parent, false);
                viewHolder = new HomeEventListViewHolder(viewEvent);
                break;

            case NOTICE:
                View viewNotice = inflater.inflate(R.layout.home_offer_row_item, parent, false);
                viewHolder = new HomeOfferListViewHolder(viewNotice);
                break;
            case RESULT:
                View viewResult = inflater.inflate(R.layout.home_offer_row_item, parent, false);
                viewHolder = new HomeOfferListViewHolder(viewResult);
                break;
            case JOBCIRCULAR:
                View viewJobCircular= inflater.inflate(R.layout.home_offer_row_item, parent, false);
                viewHolder = new HomeOfferListViewHolder(viewJobCircular);
                break;
            // Reached for the -1 type from getItemViewType, so an unrecognised object still gets
            // an offer row.
            default:
                View defaultView = inflater.inflate(R.layout.home_offer_row_item, parent, false);
                viewHolder = new HomeOfferListViewHolder(defaultView);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // RecyclerView hands back each holder with the view type it was created for, so each cast
        // matches the holder built in onCreateViewHolder; a -1 holder matches no case and is left
        // unbound.
        switch (holder.getItemViewType()) {

            case OFFER:
                HomeOfferListViewHolder offerViewHolder = (HomeOfferListViewHolder) holder;

                Offer offer = (Offer) items.get(position);
                // Picasso shows the light colour until the cover loads, and loading into a
                // recycled ImageView replaces its earlier request.
                Picasso.get()
                        .load(offer.getCoverImage())
                        .placeholder(R.color.light)
                        .into(offerViewHolder.offerCoverImage);
                offerViewHolder.offerTitle.setText(offer.getName());
                // Only offers show their category in this slot; the notice, result and job
                // circular cases put their getUserName value here instead.
                offerViewHolder.offerCategory.setText(offer.getCategory());
                break;

            case EVENT:
                HomeEventListViewHolder eventViewHolder = (HomeEventListViewHolder) holder;

                Event event = (Event) items.get(position);
                Picasso.get()
                        .load(event.getCoverImage())
                        .placeholder(R.color.light)
                        .into(eventViewHolder.eventCoverImage);
                eventViewHolder.eventName.setText(event.getName());
                eventViewHolder.eventusername.setText(event.getUserName());

                break;

            case NOTICE:
                HomeOfferListViewHolder noticeViewHolder = (HomeOfferListViewHolder) holder;

                Notice notice = (Notice) items.get(position);
                Picasso.get()
                        .load(notice.getCoverImage())
                        .placeholder(R.color.light)
                        .into(noticeViewHolder.offerCoverImage);
                noticeViewHolder.offerTitle.setText(notice.getName());
                noticeViewHolder.offerCategory.setText(notice.getUserName());
                break;
            case RESULT:
                HomeOfferListViewHolder resultViewHolder = (HomeOfferListViewHolder) holder;

                Result result= (Result) items.get(position);
                Picasso.get()
                        .load(result.getCoverImage())
                        .placeholder(R.color.light)
                        .into(resultViewHolder.offerCoverImage);
                resultViewHolder.offerTitle.setText(result.getName());
                resultViewHolder.offerCategory.setText(result.getUserName());
                break;
            case JOBCIRCULAR:
                HomeOfferListViewHolder jobCircularViewHolder = (HomeOfferListViewHolder) holder;

                JobCircular jobCircular= (JobCircular) items.get(position);
                Picasso.get()
                        .load(jobCircular.getCoverImage())
                        .placeholder(R.color.light)
                        .into(jobCircularViewHolder.offerCoverImage);
                jobCircularViewHolder.offerTitle.setText(jobCircular.getName());
                jobCircularViewHolder.offerCategory.setText(jobCircular.getUserName());
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Checked in this order and the first match wins; any other object yields -1.
        if (items.get(position) instanceof Offer)
            return OFFER;

        else if (items.get(position) instanceof Event)
            return EVENT;

        else if (items.get(position) instanceof Notice)
            return NOTICE;

        else if (items.get(position) instanceof Result)
            return RESULT;

        else if (items.get(position) instanceof JobCircular)
            return JOBCIRCULAR;
        return -1;
    }

    @Override
    public int getItemCount() {
        // The count follows the list's size at call time, which is why the caller must notify
        // after changing the list.
        return items.size();
    }

    /**
     * Shared by offer, notice, result, job circular and unrecognised rows; its views are filled in
     * onBindViewHolder.
     */
    public class HomeOfferListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView offerCoverImage;
        private TextView offerTitle;
        private TextView offerCategory;

        public HomeOfferListViewHolder(@NonNull View itemView) {
            super(itemView);

            offerCoverImage = itemView.findViewById(R.id.home_offer_list_cover_image);
            offerTitle = itemView.findViewById(R.id.home_offer_list_name);
            offerCategory = itemView.findViewById(R.id.home_offer_list_category);

            // The holder handles its own click so it can read its current adapter position.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (homeOfferListClick != null) {
                // NO_POSITION (-1) is returned while a row is being removed or before layout
                // catches up; it is dropped, so the callback only gets a valid index.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (homeOfferListClick != null)
                        homeOfferListClick.homeOfferListItem(pos);
                }
            }
        }
    }

    /**
     * Event-only holder with its own view ids; it forwards clicks the same way as the offer
     * holder.
     */
    public class HomeEventListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private ImageView eventCoverImage;
        private TextView eventName;
        private TextView eventusername;

        public HomeEventListViewHolder(@NonNull View itemView) {
            super(itemView);

            eventName = itemView.findViewById(R.id.home_event_list_name);
            eventCoverImage = itemView.findViewById(R.id.home_event_list_cover_image);
            eventusername = itemView.findViewById(R.id.home_event_username);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (homeOfferListClick != null) {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (homeOfferListClick != null)
                        homeOfferListClick.homeOfferListItem(pos);
                }
            }

        }
    }


}
