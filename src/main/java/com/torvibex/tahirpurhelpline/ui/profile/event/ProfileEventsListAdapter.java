/*
 * Lists the user's events on their profile and lets each row be deleted. A row tap goes back to
 * the owner through ProfileEventsClickListener with the adapter position. The three-dot icon opens
 * a popup whose delete item asks for confirmation. Deletion then runs in two steps: first from the
 * public offers collection, then from the user's myevents collection. Only after both succeed is
 * the event removed from the shared list and the rows redrawn.
 */
package com.torvibex.tahirpurhelpline.ui.profile.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileEventsListAdapter extends RecyclerView.Adapter<ProfileEventsListAdapter.ProfileEventListViewHolder> {

    /**
     * Used to inflate rows, build the popup menu and the confirmation dialog, and show the toast.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy, so removals made here are seen by the caller.
     */
    private List<Event> eventList;
    private ProfileEventsClickListener listener;

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;

    public class ProfileEventListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView eventCoverImage, moreIcon;
        private TextView eventName, eventusername, eventdate;

        public ProfileEventListViewHolder(@NonNull View view) {
            super(view);

            eventName = view.findViewById(R.id.event_title_name);
            eventCoverImage = view.findViewById(R.id.event_cover_image);
            moreIcon = view.findViewById(R.id.more_icon);
            eventusername = view.findViewById(R.id.event_username);
            eventdate = view.findViewById(R.id.event_expire_date);

            // The whole row is the click target; the three-dot icon gets its own listener during
            // binding.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // NO_POSITION is returned when the row was removed, or the data changed and has
                // not been laid out again. The click is then ignored instead of passing a bad
                // index.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // User clicked on item perform action
                    if (listener != null) {
                        listener.profileEventClick(position);
                    }
                }
            }
        }
    }

    public ProfileEventsListAdapter(Context context, List<Event> eventList, ProfileEventsClickListener listener) {
        this.context = context;
        this.eventList = eventList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProfileEventListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The current user is read here, so it is set before any row exists and the delete handler
        // can build the myevents path from it.
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // Create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.profile_event_list_row, parent, false);
        return new ProfileEventListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileEventListViewHolder holder, int position) {

        Event event = eventList.get(position);

        // Binding event data with view
        Picasso.get().load(event.getCoverImage()).into(holder.eventCoverImage);
        holder.eventName.setText(event.getName());
        holder.eventusername.setText(event.getUserName());
        // Joins expire date and event time with a comma and a space. A null part appears as the
        // text null, since Java string concatenation writes null that way.
        holder.eventdate.setText(event.getExpireDate() + ", " + event.getEventTime());

        // On click on thurm dots perform pop up menu and the options delete offer
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new click listener is attached to the icon on each bind. The popup and delete
                // below therefore act on the event captured in this bind, which is the one the
                // recycled row currently shows.
                PopupMenu popupMenu = new PopupMenu(context, holder.moreIcon);
                popupMenu.inflate(R.menu.profile_offer_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the delete item is handled, and it is consumed by returning true;
                        // any other item returns false.
                        switch (menuItem.getItemId()) {
                            case R.id.delete_offer:
                                new AlertDialog.Builder(context)
                                        .setTitle("Delete offer")
                                        .setMessage("Are you sure you want to delete? You can not recover it again.")
                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Reference of the offer in public offers
                                                db.collection("offers")
                                                        .document(event.getDocumentId())
                                                        .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // The profile copy is deleted only after the public
                                                        // copy is gone. If the first delete fails, nothing
                                                        // else happens and the row stays.
                                                        if (task.isSuccessful()){
                                                        // Reference of the offer in profile offers
                                                        db.collection("users")
                                                                .document(currentUser.getUid()).collection("myevents")
                                                                .document(event.getDocumentId())
                                                                .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    // After the toast, List.remove(Object) drops the
                                                                    // first element equal to the event.
                                                                    // notifyDataSetChanged then redraws every row, so
                                                                    // later rows shift up by one and get new positions.
                                                                    Toast.makeText(context, "Event deleted", Toast.LENGTH_SHORT).show();

                                                                    // Removing offer from list and updating UI.
                                                                    eventList.remove(event);
                                                                    notifyDataSetChanged();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel only closes the dialog; no data is touched.
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so after a successful delete the count drops by one.
        return this.eventList.size();
    }

    /**
     * Implemented by the owner to react to a row tap; the position passed is the adapter position
     * at click time.
     */
    public interface ProfileEventsClickListener {
        void profileEventClick(int position);
    }
}
