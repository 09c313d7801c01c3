/*
 * Adapter that shows a profile's helpline entries as rows and handles each row's menu for deleting
 * the entry or inviting a team to it. It works directly on the list object it is given, so the
 * list's owner sees any removal that follows a delete. Each position is classed as a Helpline or a
 * NationalHelpline row. Both use the same layout, but only Helpline rows get the account label,
 * the verified icon and the menu. Row taps are passed out as adapter positions through
 * ProfielListListener, which the owner registers with setOnItemProfileListListener.
 */
package com.torvibex.tahirpurhelpline.ui.profile.helpline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;
import com.torvibex.tahirpurhelpline.ui.profile.invite.InviteTeamToHelplineActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

public class UserProfileHelplineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. Entries should be Helpline or NationalHelpline objects; any
     * other entry gets view type -1 and is left unbound.
     */
    private List<Object> mHelplineList;
    private Context context;
    /**
     * Null until setOnItemProfileListListener is called, and taps are ignored while it is null.
     */
    private ProfielListListener mProfielListListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int HELPLINE = 0;
    private final int LOCALHELPLINE = 1;
    private FirebaseAuth mAuth;
    /**
     * Captured once at construction. The delete and invite actions call getUid() on it, so a
     * signed-in user must exist when the adapter is built.
     */
    private FirebaseUser currentUser;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    public UserProfileHelplineListAdapter(Context context, List<Object> mHelplineList) {
        this.context = context;
        this.mHelplineList = mHelplineList;
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // All three branches inflate the same layout into the same holder class, so the view type
        // matters only when binding, and even a -1 row still gets a holder.
        switch (viewType) {
            case HELPLINE:
                view = inflater.inflate(R.layout.profile_helpline_list, parent, false);
                viewHolder = new UserProfileHelplineListViewHolder(view);
                break;
            case LOCALHELPLINE:
                view = inflater.inflate(R.layout.profile_helpline_list, parent, false);
                viewHolder = new UserProfileHelplineListViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.profile_helpline_list, parent, false);
                viewHolder = new UserProfileHelplineListViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only types 0 and 1 are bound. A -1 row keeps whatever the freshly inflated layout, or a
        // recycled holder, last showed.
        switch (holder.getItemViewType()) {
            case HELPLINE:
                configureHelplineViewHolder((UserProfileHelplineListViewHolder) holder, position);
                break;
            case LOCALHELPLINE:
                configureLocalHelplineViewHolder((UserProfileHelplineListViewHolder) holder, position);
        }
    }

    /**
     * NationalHelpline rows show only the name and hide the menu and the verified icon, so they
     * offer no delete or invite action.
     */
    private void configureLocalHelplineViewHolder(UserProfileHelplineListViewHolder holder, int position) {
        NationalHelpline helpline = (NationalHelpline) mHelplineList.get(position);
        holder.mHelplineName.setText(helpline.getName());
        holder.moreIcon.setVisibility(View.GONE);

        holder.accountType.setText("");
        holder.verifiedImage.setVisibility(View.GONE);
    }

    private void configureHelplineViewHolder(UserProfileHelplineListViewHolder holder, int position) {
        Helpline helpline = (Helpline) mHelplineList.get(position);
        // The row title is the category, not the name; the invite action below sends the name
        // instead.
        holder.mHelplineName.setText(helpline.getCategory());

        // The flags are checked in order, so basic wins over star. Basic true gives "Basic"
        // whatever star is, basic false with star true gives "Standard", and both false gives
        // "Business". getBusiness is never read here.
        if (helpline.getBasic()) {
            holder.accountType.setText("Basic");
        } else if (helpline.getStar()) {
            holder.accountType.setText("Standard");
        } else {
            holder.accountType.setText("Business");
        }


        if (helpline.getVerified()) {
            holder.verifiedImage.setImageResource(R.drawable.ic_verified);
        } else {
            holder.verifiedImage.setImageResource(R.drawable.ic_not_verified);
        }

        //handle more icon to delete helplines or invite team

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built fresh on each tap and anchored to the more icon. The listener
                // captures this row's helpline object, not its position, so later changes to the
                // list do not redirect the action to another entry.
                PopupMenu popupMenu = new PopupMenu(context, holder.moreIcon);
                popupMenu.inflate(R.menu.profile_helpline_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.delete_helpline:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // A null type counts as not collaborated and takes the two-step
                                // delete path below.
                                if (helpline.getType() != null && helpline.getType().equals("collaborated")) {
                                    builder.setTitle("Delete Helpline")
                                            .setMessage("Collaborated helpline only delete from your profile")
                                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Collaborated entries only lose their document in
                                                    // the user's own myhelplines subcollection; the
                                                    // account document under helplines is not touched.
                                                    db.collection("users").document(currentUser.getUid())
                                                            .collection("myhelplines").document(helpline.getDocumentId()).delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        Toast.makeText(context, "Helpline deleted", Toast.LENGTH_SHORT).show();
                                                                        // The row is removed only after the delete succeeds.
                                                                        // On failure nothing is removed and no message is
                                                                        // shown. The row's own helpline is removed, wherever
                                                                        // an earlier delete has moved it.
                                                                        mHelplineList.remove(helpline);
                                                                        notifyDataSetChanged();
                                                                    }
                                                                }
                                                            });
                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create().show();
                                } else {
                                    builder.setTitle("Delete Helpline")
                                            .setMessage("Are you sure you want to delete? You can not recover it again.")
                                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Owned entries are deleted in two steps: first the
                                                    // account at
                                                    // helplines/{categoryId}/accounts/{docId}, then,
                                                    // only if that succeeds,
                                                    // users/{uid}/myhelplines/{docId}. Both steps use
                                                    // getDocumentId, so the two documents are addressed
                                                    // by the same id.
                                                    db.collection("helplines").document(helpline.getCategoryId())
                                                            .collection("accounts").document(helpline.getDocumentId()).delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    // If the account delete fails, nothing more runs and
                                                                    // no message is shown.
                                                                    if (task.isSuccessful()) {
                                                                        db.collection("users").document(currentUser.getUid())
                                                                                .collection("myhelplines").document(helpline.getDocumentId()).delete()
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        // Reached only after the account delete succeeded.
                                                                                        // If this second delete fails, the row stays in the
                                                                                        // list and no message is shown.
                                                                                        if (task.isSuccessful()) {
                                                                                            Toast.makeText(context, "Helpline deleted", Toast.LENGTH_SHORT).show();
                                                                                            // remove(Object) drops the first entry equal to this
                                                                                            // helpline, and notifyDataSetChanged redraws every
                                                                                            // row because no position is tracked here.
                                                                                            mHelplineList.remove(helpline);
                                                                                            notifyDataSetChanged();
                                                                                        }
                                                                                    }
                                                                                });

                                                                    }
                                                                }
                                                            });
                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create().show();
                                }
                                break;

                            case R.id.invite_team:
                                // Sends the entry's name, its document id and the current user's
                                // uid as the sender.
                                Intent intent = new Intent(context, InviteTeamToHelplineActivity.class);
                                intent.putExtra("helplineName", helpline.getName());
                                intent.putExtra("helplineId", helpline.getDocumentId());
                                intent.putExtra("senderId", currentUser.getUid());
                                context.startActivity(intent);
                                break;

                            default:
                                // Returning false leaves unknown menu items unhandled; the two
                                // handled items fall through to return true.
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // Read live from the shared list, so the count reflects removals made here or by the
        // list's owner.
        return mHelplineList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Classes each entry by its runtime type: a Helpline gives 0, a NationalHelpline gives 1,
        // and anything else gives -1.
        if (mHelplineList.get(position) instanceof Helpline) {
            return HELPLINE;
        } else if (mHelplineList.get(position) instanceof NationalHelpline) {
            return LOCALHELPLINE;
        } else {
            return -1;
        }
    }

    /**
     * One holder class serves every view type. It looks up the four row views once and listens for
     * taps on the whole row.
     */
    public class UserProfileHelplineListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mHelplineName;
        private ImageView verifiedImage;
        private TextView accountType;
        private ImageView moreIcon;


        public UserProfileHelplineListViewHolder(@NonNull View itemView) {
            super(itemView);
            //init here
            mHelplineName = itemView.findViewById(R.id.user_helpline_name);
            accountType = itemView.findViewById(R.id.type_of_helpline);
            verifiedImage = itemView.findViewById(R.id.helpline_verified);
            moreIcon = itemView.findViewById(R.id.helpline_more);
            // The whole row forwards taps to the listener, while the more icon gets its own
            // listener in configureHelplineViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mProfielListListener != null) {
                // getAdapterPosition returns NO_POSITION once the item has been removed or while a
                // layout update is pending, so such taps are dropped instead of passing a stale
                // index.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mProfielListListener != null) {
                    mProfielListListener.onItemClick(position);
                }
            }
        }
    }

    /**
     * Implemented by the list's owner; the position it receives indexes the same list this adapter
     * was given.
     */
    public interface ProfielListListener {
        void onItemClick(int position);
    }

    /**
     * Replaces any earlier listener, and passing null stops taps from being forwarded.
     */
    public void setOnItemProfileListListener(ProfielListListener profielListListener) {
        mProfielListListener = profielListListener;
    }
}
