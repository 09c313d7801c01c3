/*
 * Binds the user's Result objects to rows that show a cover image and a name, and reports row taps
 * to a ProfileResultsClickListener by adapter position. Each row's overflow icon opens a popup
 * menu whose delete entry asks for confirmation. It then deletes the result's document from the
 * offers collection and, if that succeeds, the document with the same id under
 * users/{uid}/myresults. Only when both deletions succeed is the item removed from the list and
 * the view refreshed. The list is shared by reference with the caller, so removals also change the
 * caller's list.
 */
package com.torvibex.tahirpurhelpline.ui.profile.result;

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
import com.torvibex.tahirpurhelpline.model.Result;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileResultsListAdapter extends RecyclerView.Adapter<ProfileResultsListAdapter.ProfileResultListViewHolder> {

    private Context context;
    private List<Result> resultlist;
    private ProfileResultsClickListener listener;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;

    public ProfileResultsListAdapter(Context context, List<Result> resultlist,ProfileResultsClickListener listener) {
        this.context = context;
        // Stored by reference, not copied, so removing an item here also removes it from the list
        // the fragment holds.
        this.resultlist = resultlist;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProfileResultListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        mAuth = FirebaseAuth.getInstance();
        // The current user is read whenever a view holder is created; the delete path uses this
        // value to reach the myresults subcollection.
        currentUser = mAuth.getCurrentUser();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.profile_result_list_row, parent, false);

        return new ProfileResultListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProfileResultListViewHolder holder, final int position) {
        Result currentResult = resultlist.get(position);
        // Picasso loads the cover image URL asynchronously into the row's ImageView.
        Picasso.get().load(currentResult.getCoverImage()).into(holder.resultCoverImage);
        holder.resultName.setText(currentResult.getName());

        // Replaced on every bind; currentResult is captured here so the menu acts on the result
        // bound at this moment, not on whatever position the row holds later.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(context,holder.moreIcon);
                menu.inflate(R.menu.profile_offer_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only delete_offer is handled; any other item falls through and returns
                        // false.
                        switch (menuItem.getItemId()){
                            case R.id.delete_offer:
                                AlertDialog alertDialog = new AlertDialog.Builder(context)
                                        .setTitle("Delete result")
                                        .setMessage("Are you sure you want to delete? You can not recover it again.")
                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The result's document id names both the offers
                                                // document and the myresults document, so one id
                                                // serves for both deletions.
                                                db.collection("offers").document(currentResult.getDocumentId()).delete()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // The myresults document is deleted only after the
                                                                // offers delete succeeds; a failure in either step
                                                                // gives no message and leaves the list as it was.
                                                                if (task.isSuccessful()){
                                                                    db.collection("users").document(currentUser.getUid()).collection("myresults").document(currentResult.getDocumentId()).delete()
                                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task1) {
                                                                                   if (task1.isSuccessful()){
                                                                                       Toast.makeText(context,"Result deleted",Toast.LENGTH_SHORT).show();
                                                                                       resultlist.remove(currentResult);
                                                                                       // The result bound to this row is removed by
                                                                                       // object, so earlier removals do not shift it.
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
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).create();

                                alertDialog.show();
                                // Returning true marks the menu click as handled.
                                return true;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so it drops by one after a successful delete.
        return resultlist.size();
    }


    /**
     * Holds the row's views and handles taps on the whole row; the overflow icon has its own
     * listener set in onBindViewHolder.
     */
    public class ProfileResultListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView resultName;
        private ImageView resultCoverImage;
        private ImageView moreIcon;

        public ProfileResultListViewHolder(@NonNull View itemView) {
            super(itemView);

            resultName = itemView.findViewById(R.id.result_name_textview);
            resultCoverImage = itemView.findViewById(R.id.result_cover_image_imageview);
            moreIcon = itemView.findViewById(R.id.more_icon_imageview_result);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition returns NO_POSITION while the adapter is being updated, for
                // example right after notifyDataSetChanged, so such taps are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.profileResultClick(position);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the fragment to open the editor for the result at the tapped position.
     */
    public interface ProfileResultsClickListener{
        void profileResultClick(int position);
    }
}
