/*
 * Adapter for the profile job circular list: each row shows a circular's cover image, loaded by
 * Picasso, and its name. A row tap goes to ProfileJobCircularsClickListener with the current
 * adapter position, and the row's more icon opens a popup whose delete item asks for confirmation.
 * A confirmed delete removes the offers document with the circular's id, then, only if that
 * succeeded, the users/{uid}/myjobcirculars document with the same id, and only after both succeed
 * drops the circular from the list and refreshes. The list is the caller's own object, so removals
 * here are seen by the fragment that passed it.
 */
package com.torvibex.tahirpurhelpline.ui.profile.jobCircular;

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

import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileJobCircularsListAdapter extends RecyclerView.Adapter<ProfileJobCircularsListAdapter.ProfileJobCircularListViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; ProfileJobCircularFragment passes its jobcircularList and
     * later indexes it by the positions this adapter reports.
     */
    private List<JobCircular> jobcircularlist;

    private ProfileJobCircularsClickListener listener;

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Set in onCreateViewHolder, which always runs before a holder is bound, so it is assigned
     * before any delete listener reads its uid.
     */
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;

    public ProfileJobCircularsListAdapter(Context context, List<JobCircular> jobcircularlist, ProfileJobCircularsClickListener listener) {
        this.context = context;
        this.jobcircularlist = jobcircularlist;
        this.listener = listener;
    }

    @Override
    public ProfileJobCircularListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Re-read on every holder creation, so a delete uses the user signed in when the last
        // holder was made.
        mAuth = FirebaseAuth.getInstance();

        currentUser = mAuth.getCurrentUser();

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.profile_job_circular_list_row, parent, false);

        return new ProfileJobCircularListViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ProfileJobCircularListViewHolder holder, final int position) {
        // The listeners below capture this bind-time circular and use it again when the delete
        // completes, so a list that changed meanwhile does not shift it.
        final JobCircular jobcircular = jobcircularlist.get(position);

        // Picasso cancels any earlier request on the same ImageView, so a recycled row does not
        // end up with the previous circular's image.
        Picasso.get().load(jobcircular.getCoverImage()).into(holder.jobcircularCoverImage);
        holder.jobcircularName.setText(jobcircular.getName());

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //More icon popup menu
                PopupMenu popupMenu = new PopupMenu(context, holder.moreIcon);

                popupMenu.inflate(R.menu.profile_offer_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only delete_offer is handled; returning true marks the click consumed,
                        // and any other item falls through to return false.
                        switch (item.getItemId()) {
                            case R.id.delete_offer:

                                //if user click on delete menu item, show a dialog to confirm

                                new AlertDialog.Builder(context)
                                        .setTitle("Delete job circular")
                                        .setMessage("Are you sure you want to delete? You can not recover it again.")

                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {


                                                        // The offers document goes first, and the user's own
                                                        // copy is deleted only if that succeeds, so a failed
                                                        // first delete leaves both documents and the row in
                                                        // place. If the second delete fails, the offers
                                                        // document is gone but the myjobcirculars entry and
                                                        // the row remain.
                                                        db.collection("offers")
                                                                .document(jobcircular.getDocumentId())
                                                                .delete()
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(Task<Void> task) {
                                                                        if (task.isSuccessful()){
                                                                            db.collection("users")
                                                                                    .document(currentUser.getUid())
                                                                                    .collection("myjobcirculars")
                                                                                    .document(jobcircular.getDocumentId())
                                                                                    .delete()
                                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                        @Override
                                                                                        public void onComplete(Task<Void> task) {
                                                                                            if (task.isSuccessful()){
                                                                                                Toast.makeText(context, "JobCircular deleted", Toast.LENGTH_SHORT).show();
                                                                                                // Removed by object: earlier removals do not shift it.
                                                                                                jobcircularlist.remove(jobcircular);
                                                                                                // notifyDataSetChanged rebinds every row, so each
                                                                                                // holder's listeners then capture the circular now
                                                                                                // at its position.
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
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();

                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                //Displaying popup menu
                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size, so it reflects removals made by the delete flow.
        return jobcircularlist.size();
    }

    public class ProfileJobCircularListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView jobcircularCoverImage;
        private TextView jobcircularName;
        private ImageView moreIcon;

        public ProfileJobCircularListViewHolder(View itemView) {
            super(itemView);

            jobcircularName = itemView.findViewById(R.id.profile_jobcircular_name);
            jobcircularCoverImage = itemView.findViewById(R.id.profile_jobcircular_coverimage);
            moreIcon = itemView.findViewById(R.id.more_popup);

            // The whole row forwards taps to the listener; the more icon gets its own click
            // listener at bind time.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                // getAdapterPosition gives the current position rather than the one at bind; it is
                // NO_POSITION while the item is being removed or not yet laid out, and such clicks
                // are dropped.
                int position = getAdapterPosition();

                if (position != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.profileJobCircularClick(position);
                    }
                }
            }

        }
    }

    /**
     * Receives the adapter position of a tapped row; ProfileJobCircularFragment indexes its
     * jobcircularList with it.
     */
    public interface ProfileJobCircularsClickListener {

        void profileJobCircularClick(int position);

    }
}
