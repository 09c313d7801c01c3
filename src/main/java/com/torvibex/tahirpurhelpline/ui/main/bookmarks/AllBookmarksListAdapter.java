/*
 * Shows a user's bookmarked items of five kinds (Offer, Event, Notice, Result, JobCircular) in one
 * RecyclerView, with the list held as plain Objects. getItemViewType picks an int code from each
 * element's runtime class. onCreateViewHolder inflates the matching row layout and holder, and
 * onBindViewHolder casts that holder and hands it to the configure method for its kind, which
 * fills text and images and wires the row's menu. Each row's popup menu can delete the bookmark
 * document under users/{uid}/mybookmarks in Firestore; on success the element is dropped from the
 * shared list and the whole list is refreshed. Row taps go to the supplied listener with the
 * adapter position.
 */
package com.torvibex.tahirpurhelpline.ui.main.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile;
import com.torvibex.tahirpurhelpline.utils.TimeAgo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * RecyclerView reuses a holder only for positions with the same view type, so each holder is
 * rebound only to an element of its own kind; the casts in the configure methods rely on that
 * match.
 */
public class AllBookmarksListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to build popup menus, toasts and the profile Intent, and to call startActivity.
     */
    private Context context;
    /**
     * This is the caller's own list object, not a copy. A removed bookmark disappears from the
     * caller's list too, and any change the caller makes to it needs a notify call on this adapter
     * before the next layout.
     */
    private List<Object> items;
    /**
     * May be null; each holder's click handler checks it before calling. It receives taps from
     * rows of all five kinds, not only offers, so the receiver has to look up items.get(position)
     * to learn which kind was tapped.
     */
    private AllOfferListItemClick listener;
    /**
     * These view-type codes are returned by getItemViewType and used by both switches, so all
     * three must stay in step when a kind is added. For example, an Event at position 3 gives 1,
     * which inflates profile_event_list_row with an AllEventViewHolder.
     */
    private final int OFFER = 0, EVENT = 1, NOTICE = 2, RESULT = 3, JOBCIRCULAR = 4;

    /**
     * Read once in the constructor and never refreshed, and every bookmark deletion uses its uid.
     * The adapter therefore expects a user to be signed in when it is built.
     */
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    /**
     * Shared Firestore handle used by every remove-bookmark delete below.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();


    /**
     * Stores the arguments as given and takes a snapshot of the signed-in user, so a later sign-in
     * change is not seen by this adapter.
     */
    public AllBookmarksListAdapter(Context context, List<Object> items, AllOfferListItemClick listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. The parent is
     * still passed so the row's layout params are resolved against it.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Each case pairs a layout with the holder whose findViewById ids exist in it. Pairing a
        // holder with a different layout would leave its view fields null.
        switch (viewType) {
            case OFFER:
                view = inflater.inflate(R.layout.offer_row_single_item, parent, false);
                viewHolder = new AllBookmarksListAdapter.AllOffersViewHolder(view);
                break;
            case EVENT:
                view = inflater.inflate(R.layout.profile_event_list_row, parent, false);
                viewHolder = new AllBookmarksListAdapter.AllEventViewHolder(view);
                break;
            case NOTICE:
                view = inflater.inflate(R.layout.profile_notice_list_row, parent, false);
                viewHolder = new AllBookmarksListAdapter.AllNoticeViewHolder(view);
                break;
            case RESULT:
                view = inflater.inflate(R.layout.profile_result_list_row, parent, false);
                viewHolder = new AllBookmarksListAdapter.AllResultViewHolder(view);
                break;
            case JOBCIRCULAR:
                view = inflater.inflate(R.layout.profile_job_circular_list_row, parent, false);
                viewHolder = new AllBookmarksListAdapter.AllJobCircularViewHolder(view);
                break;
            // Reached for the -1 that getItemViewType returns for an element of any other class.
            // Such a row gets the event layout, but onBindViewHolder has no case for -1, so the
            // row stays as inflated.
            default:
                view = inflater.inflate(R.layout.profile_event_list_row, parent, false);
                viewHolder = new AllBookmarksListAdapter.AllEventViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the type RecyclerView stored on the holder from getItemViewType, so each
        // cast below matches the holder class created in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case OFFER:
                configureOfferViewHolder((AllOffersViewHolder) holder, position);
                break;
            case EVENT:
                configureEventViewHolder((AllEventViewHolder) holder, position);
                break;
            case NOTICE:
                configureNoticeViewHolder((AllNoticeViewHolder) holder, position);
                break;
            case RESULT:
                configureResultViewHolder((AllResultViewHolder) holder, position);
                break;
            case JOBCIRCULAR:
                configureJobCircularViewHolder((AllJobCircularViewHolder) holder, position);
                break;
        }
    }

    /**
     * Counts every element, including any whose class is not one of the five kinds.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called for a tap on a whole row. The position is the adapter position at tap time and is
     * never NO_POSITION, because the holders filter that value out.
     */
    public interface AllOfferListItemClick {
        void allOfferItemClick(int position);
    }


    /**
     * Holds the offer row's views, looked up once when the holder is created so rebinding does not
     * search the view tree again.
     */
    public class AllOffersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView offerCoverImage, moreIcon, helplineVerifiedImage;
        private CircleImageView userProfileImage;
        private TextView offerName, userName, userCategory, timeAgo;

        public AllOffersViewHolder(View itemView) {
            super(itemView);

            offerName = itemView.findViewById(R.id.offerName);
            userName = itemView.findViewById(R.id.userName);
            userCategory = itemView.findViewById(R.id.userCategory);
            timeAgo = itemView.findViewById(R.id.timeAgo);
            offerCoverImage = itemView.findViewById(R.id.offerCoverImage);
            userProfileImage = itemView.findViewById(R.id.userProfileImageInOffer);
            moreIcon = itemView.findViewById(R.id.offerSettings);
            helplineVerifiedImage = itemView.findViewById(R.id.helplineVerifiedImage);

            // The whole row forwards taps to onClick. The avatar, name and more-icon get their own
            // listeners in configureOfferViewHolder, so taps on those children go to those
            // listeners instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Read at tap time rather than captured at bind time, so it reflects removals made
                // since the row was bound.
                int itemPosition = getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or while a data change
                // awaits layout; such taps are dropped.
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.allOfferItemClick(itemPosition);
                    }
                }
            }
        }
    }

    /**
     * Forwards taps the same way as the offer holder. The event row has a date line in place of a
     * time-ago label.
     */
    public class AllEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView eventCoverImage, moreIcon;
        private TextView eventName, eventusername, eventdate;

        public AllEventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventName = itemView.findViewById(R.id.eventName);
            eventCoverImage = itemView.findViewById(R.id.eventCoverImage);
            moreIcon = itemView.findViewById(R.id.moreIcon);
            eventusername = itemView.findViewById(R.id.eventusername);
            eventdate = itemView.findViewById(R.id.eventdate);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                int itemPosition = getAdapterPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.allOfferItemClick(itemPosition);
                    }
                }
            }
        }
    }

    /**
     * Notice row holder. The Result and JobCircular holders below keep the same field set and
     * differ only in the title and cover image ids.
     */
    public class AllNoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView noticecoverimage, moreIcon;
        private TextView noticename, publishername, noticetimeago;

        public AllNoticeViewHolder(View view) {
            super(view);

            noticename = view.findViewById(R.id.noticename);
            noticecoverimage = view.findViewById(R.id.noticecoverimage);
            moreIcon = view.findViewById(R.id.moreIcon);
            publishername = view.findViewById(R.id.publishername);
            noticetimeago = view.findViewById(R.id.noticetimeago);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                int itemPosition = getAdapterPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.allOfferItemClick(itemPosition);
                    }
                }
            }
        }
    }

    /**
     * Result row holder; its time label field keeps the notice-style name noticetimeago because
     * the row layout uses that id.
     */
    public class AllResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView resultcoverimage, moreIcon;
        private TextView resultname, publishername, noticetimeago;

        public AllResultViewHolder(View itemView) {
            super(itemView);

            resultname = itemView.findViewById(R.id.resultname);
            resultcoverimage = itemView.findViewById(R.id.resultcoverimage);
            moreIcon = itemView.findViewById(R.id.moreIcon);
            publishername = itemView.findViewById(R.id.publishername);
            noticetimeago = itemView.findViewById(R.id.noticetimeago);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                int itemPosition = getAdapterPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.allOfferItemClick(itemPosition);
                    }
                }
            }
        }
    }

    /**
     * Job circular row holder, laid out and wired like the notice and result holders.
     */
    public class AllJobCircularViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView jobcircularcoverimage, moreIcon;
        private TextView jobcircularname, publishername, noticetimeago;

        public AllJobCircularViewHolder(View itemView) {
            super(itemView);

            jobcircularname = itemView.findViewById(R.id.jobcircularname);
            jobcircularcoverimage = itemView.findViewById(R.id.jobcircularcoverimage);
            moreIcon = itemView.findViewById(R.id.moreIcon);
            publishername = itemView.findViewById(R.id.publishername);
            noticetimeago = itemView.findViewById(R.id.noticetimeago);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                int itemPosition = getAdapterPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.allOfferItemClick(itemPosition);
                    }
                }
            }
        }
    }

    /**
     * Binds an Offer and attaches three click listeners: the avatar and the name open the poster's
     * profile, and the more-icon opens the remove menu. The listeners capture this offer object,
     * so a click acts on the element bound here even if its position has changed since. Each
     * rebind replaces them.
     */
    private void configureOfferViewHolder(final AllOffersViewHolder allOfferItemViewHolder, final int position) {
        final Offer offer = (Offer) items.get(position);
        // Loads the cover asynchronously by URL. Picasso cancels any earlier request into the same
        // ImageView, so a recycled row does not later receive the previous item's image.
        Picasso.get().load(offer.getCoverImage()).into(allOfferItemViewHolder.offerCoverImage);
        // The account icon shows while the avatar loads.
        Picasso.get().load(offer.getUserProfile()).placeholder(R.drawable.ic_account_circle_black_24dp).into(allOfferItemViewHolder.userProfileImage);

        // The badge is loaded only for verified offers; a recycled row's badge is cleared otherwise.
        if (offer.isHelplineVerified()) {
            Picasso.get().load(R.drawable.ic_verified).into(allOfferItemViewHolder.helplineVerifiedImage);
        } else {
            Picasso.get().load((String) null).into(allOfferItemViewHolder.helplineVerifiedImage);
        }

        allOfferItemViewHolder.offerName.setText(offer.getName());
        allOfferItemViewHolder.userName.setText(offer.getUserName());
        allOfferItemViewHolder.userCategory.setText(offer.getCategory());

        // getTime gives epoch milliseconds, which TimeAgo turns into the relative label shown.
        // getOfferCreateDate must be non-null for this line to run.
        long timeInMilliseconds = offer.getOfferCreateDate().getTime();
        String timeAgoText = TimeAgo.getTimeAgo(timeInMilliseconds);
        allOfferItemViewHolder.timeAgo.setText(timeAgoText);

        // The avatar and the name share identical handlers, so both open the same profile.
        allOfferItemViewHolder.userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Doc ids containing any of the three listed substrings are not opened. Every
                // other id goes to naviagateToHelplineProfile, which adds its own empty-id and
                // null-category checks.
                if (!offer.getHelplineDocId().contains("pharmacy") &&
                        !offer.getHelplineDocId().contains("royalSpice") &&
                        !offer.getHelplineDocId().contains("computerGallery")) {
                    naviagateToHelplineProfile(offer.getHelplineDocId(), offer.getCategoryId());
                }
            }
        });

        // Same check and target as the avatar handler; a change to the excluded ids has to be made
        // in both places.
        allOfferItemViewHolder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!offer.getHelplineDocId().contains("pharmacy") &&
                        !offer.getHelplineDocId().contains("royalSpice") &&
                        !offer.getHelplineDocId().contains("computerGallery")) {
                    naviagateToHelplineProfile(offer.getHelplineDocId(), offer.getCategoryId());
                }
            }
        });


        // A new menu is built on each click and anchored to the icon, so it opens next to the
        // tapped row.
        allOfferItemViewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PopupMenu needs a themed Context, which is why the adapter's context is used
                // here rather than the icon's.
                PopupMenu popupMenu = new PopupMenu(context, allOfferItemViewHolder.moreIcon);
                popupMenu.inflate(R.menu.bookmark_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.remove_bookmark:
                                // Deletes users/{uid}/mybookmarks/{id}, where the bookmark is
                                // addressed by the item's getDocumentId value.
                                db.collection("users")
                                        .document(currentUser.getUid())
                                        .collection("mybookmarks")
                                        .document(offer.getDocumentId())
                                        .delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The local list changes only after Firestore
                                                // reports success. A failed delete leaves the row in
                                                // place and shows no message.
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                                                    // Removes the item itself, so another removal that
                                                    // completed first cannot shift it onto a wrong row.
                                                    items.remove(offer);
                                                    // A full refresh rebinds the visible rows.
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                // Returns true at once, before the delete finishes, to mark the
                                // menu click as handled.
                                return true;
                        }
                        // Any other menu entry is reported as unhandled.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Binds an Event. Unlike the other kinds, it shows no time-ago label and has no profile links,
     * only the cover, name, poster name and date line, plus the same remove menu.
     */
    private void configureEventViewHolder(final AllEventViewHolder allEventHolder, final int position) {
        final Event event = (Event) items.get(position);
        Picasso.get().load(event.getCoverImage()).into(allEventHolder.eventCoverImage);
        allEventHolder.eventName.setText(event.getName());
        allEventHolder.eventusername.setText(event.getUserName());
        // Joins the two values with a comma and a space: an expire date A and a time B give "A,
        // B". A null part appears as the text null.
        allEventHolder.eventdate.setText(event.getExpireDate() + ", " + event.getEventTime());

        allEventHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, allEventHolder.moreIcon);
                popupMenu.inflate(R.menu.bookmark_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.remove_bookmark:
                                db.collection("users")
                                        .document(currentUser.getUid())
                                        .collection("mybookmarks")
                                        .document(event.getDocumentId())
                                        .delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                                                    // List.remove(Object) drops the first element equal
                                                    // to this event; if Event does not override equals,
                                                    // that is this same instance.
                                                    items.remove(event);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Binds a Notice with its time-ago label. Its remove menu behaves the same as the offer menu.
     */
    private void configureNoticeViewHolder(final AllNoticeViewHolder noticeHolder, final int position) {
        final Notice noticeData = (Notice) items.get(position);
        Picasso.get().load(noticeData.getCoverImage()).into(noticeHolder.noticecoverimage);
        noticeHolder.noticename.setText(noticeData.getName());
        noticeHolder.publishername.setText(noticeData.getUserName());

        // Notice also takes its timestamp from getOfferCreateDate, which must be set for the label
        // to be built.
        long timeInMilliseconds = noticeData.getOfferCreateDate().getTime();
        String timeAgoText = TimeAgo.getTimeAgo(timeInMilliseconds);
        noticeHolder.noticetimeago.setText(timeAgoText);

        noticeHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, noticeHolder.moreIcon);
                popupMenu.inflate(R.menu.bookmark_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.remove_bookmark:
                                db.collection("users")
                                        .document(currentUser.getUid())
                                        .collection("mybookmarks")
                                        .document(noticeData.getDocumentId())
                                        .delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                                                    items.remove(noticeData);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Binds a Result into the notice-style fields, with its time label placed in the view named
     * noticetimeago.
     */
    private void configureResultViewHolder(final AllResultViewHolder resultHolder, final int position) {
        final Result result = (Result) items.get(position);
        Picasso.get().load(result.getCoverImage()).into(resultHolder.resultcoverimage);
        resultHolder.resultname.setText(result.getName());
        resultHolder.publishername.setText(result.getUserName());

        long timeInMilliseconds = result.getOfferCreateDate().getTime();
        String timeAgoText = TimeAgo.getTimeAgo(timeInMilliseconds);
        resultHolder.noticetimeago.setText(timeAgoText);

        resultHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, resultHolder.moreIcon);
                popupMenu.inflate(R.menu.bookmark_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.remove_bookmark:
                                db.collection("users")
                                        .document(currentUser.getUid())
                                        .collection("mybookmarks")
                                        .document(result.getDocumentId())
                                        .delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                                                    items.remove(result);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Binds a JobCircular the same way as a Result, using the job circular title and cover ids.
     */
    private void configureJobCircularViewHolder(final AllJobCircularViewHolder jobCircularHolder, final int position) {
        final JobCircular circularData = (JobCircular) items.get(position);
        Picasso.get().load(circularData.getCoverImage()).into(jobCircularHolder.jobcircularcoverimage);
        jobCircularHolder.jobcircularname.setText(circularData.getName());
        jobCircularHolder.publishername.setText(circularData.getUserName());

        long timeInMilliseconds = circularData.getOfferCreateDate().getTime();
        String timeAgoText = TimeAgo.getTimeAgo(timeInMilliseconds);
        jobCircularHolder.noticetimeago.setText(timeAgoText);

        jobCircularHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, jobCircularHolder.moreIcon);
                popupMenu.inflate(R.menu.bookmark_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.remove_bookmark:
                                db.collection("users")
                                        .document(currentUser.getUid())
                                        .collection("mybookmarks")
                                        .document(circularData.getDocumentId())
                                        .delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                                                    items.remove(circularData);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }


    /**
     * Starts the profile screen with the doc id under "helplineInfo" and the category id under
     * "categoryId". An empty id, or a poster with no category, does nothing. No
     * FLAG_ACTIVITY_NEW_TASK is set, so context needs to be an Activity.
     */
    private void naviagateToHelplineProfile(String helplineDocId, String category) {
        // Both click paths call contains on the id first, so the id is already known to be
        // non-null when it reaches this check.
        if (!helplineDocId.isEmpty() && category != null) {
            Intent intent = new Intent(context, WorkersHelplineProfile.class);
            intent.putExtra("helplineInfo", helplineDocId);
            intent.putExtra("categoryId", category);
            context.startActivity(intent);
        }
    }

    /**
     * Tests the classes in a fixed order and returns the first match, or -1 when none match. For
     * example, [Offer, Result, Event] yields 0, 3 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof Offer) {
            return OFFER;
        } else if (items.get(position) instanceof Event) {
            return EVENT;
        } else if (items.get(position) instanceof Notice) {
            return NOTICE;
        } else if (items.get(position) instanceof Result) {
            return RESULT;
        } else if (items.get(position) instanceof JobCircular) {
            return JOBCIRCULAR;
        }

        // -1 matches no constant, so onCreateViewHolder takes its default branch for this element.
        return -1;
    }
}
