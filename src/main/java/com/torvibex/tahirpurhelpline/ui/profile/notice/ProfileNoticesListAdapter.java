/*
 * Lists the user's notices, each row showing a cover image loaded with Picasso and the notice
 * name, and offers deletion through a popup menu. Row taps go through the holder's onClick to the
 * ProfileNoticesClickListener supplied by the caller, together with the adapter position. Delete
 * asks for confirmation and removes the notice from the offers collection, then from
 * users/{uid}/mynotices. Only after both deletes succeed does it drop the notice from the list and
 * refresh. The list is the caller's own object, not a copy, so removals here change the caller's
 * list too.
 */
package com.torvibex.tahirpurhelpline.ui.profile.notice;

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
import com.torvibex.tahirpurhelpline.model.Notice;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileNoticesListAdapter extends RecyclerView.Adapter<ProfileNoticesListAdapter.ProfileNoticeListViewHolder> {
    private Context context;
    /**
     * Held by reference; getItemCount and every bind read it directly, and the delete path removes
     * from it.
     */
    private List<Notice> noticeList;
    private ProfileNoticesClickListener listener;
    private FirebaseAuth mAuth;
    /**
     * Set each time a view holder is created; the delete path reads its uid to reach the user's
     * mynotices entry.
     */
    private FirebaseUser currentUser;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    public interface ProfileNoticesClickListener{
        void profileNoticeClick(int position);
    }

    public ProfileNoticesListAdapter(Context context, List<Notice> noticeList,ProfileNoticesClickListener listener) {
        this.context = context;
        this.noticeList = noticeList;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ProfileNoticeListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mAuth=FirebaseAuth.getInstance();
        currentUser=mAuth.getCurrentUser();
        View view = LayoutInflater.from(context).inflate(R.layout.profile_notice_list_row, parent, false);
        return new ProfileNoticeListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileNoticeListViewHolder holder, int position) {
        Notice notice = noticeList.get(position);

        /*----------Loading image using Picasso------*/
        Picasso.get().load(notice.getCoverImage()).into(holder.noticeCoverImage);
        holder.noticeName.setText(notice.getName());

        // The popup keeps the notice bound here; delete uses it for both document ids and for the
        // list removal, so a list that changed meanwhile does not shift it.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu=new PopupMenu(context,holder.moreIcon);
                popupMenu.inflate(R.menu.profile_offer_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Only the delete item is handled; returning false for any other item
                        // leaves it unhandled.
                        if(id==R.id.delete_offer){
                            AlertDialog.Builder alertDialog= new AlertDialog.Builder(context);
                            alertDialog.setTitle("Delete notice").setMessage("Are you sure you want to delete? You can not recover it again.")
                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                           // The same document id is used in both collections, so
                                           // a notice's offers document and its mynotices entry
                                           // share one id.
                                           db.collection("offers").document(notice.getDocumentId())
                                                   .delete()
                                                   .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                       @Override
                                                       public void onComplete(@NonNull Task<Void> task) {
                                                           // The mynotices entry is deleted only after the
                                                           // offers document is gone; if that first delete
                                                           // fails, nothing else happens and the row stays.
                                                           if(task.isSuccessful()){
                                                               db.collection("users")
                                                                       .document(currentUser.getUid())
                                                                       .collection("mynotices")
                                                                       .document(notice.getDocumentId())
                                                                       .delete()
                                                                       .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                           @Override
                                                                           public void onComplete(@NonNull Task<Void> task) {
                                                                               if(task.isSuccessful()){
                                                                                   // Runs only after both deletes succeed; a failure of
                                                                                   // either one leaves the row in the list.
                                                                                   Toast.makeText(context,"Notice deleted",Toast.LENGTH_SHORT).show();
                                                                                   noticeList.remove(notice);
                                                                                   // notifyDataSetChanged rebinds every row with its
                                                                                   // notice.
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
                            return true;
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }



    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    /**
     * Handles taps on the whole row; the more icon has its own listener, set in onBindViewHolder.
     */
    public class ProfileNoticeListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView noticeName;
        private ImageView noticeCoverImage;
        private ImageView moreIcon;
        public ProfileNoticeListViewHolder(@NonNull View itemView) {
            super(itemView);

            //hooks
            noticeName = itemView.findViewById(R.id.notice_Name);
            noticeCoverImage = itemView.findViewById(R.id.notice_cover_image);
            moreIcon=itemView.findViewById(R.id.more_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener!=null)
            {
                // NO_POSITION is returned while the item is being removed or before the layout
                // updates, so a tap in that window is dropped instead of passing -1 to the
                // listener.
                int position = getAdapterPosition();
                if(position!=RecyclerView.NO_POSITION && listener != null){
                    listener.profileNoticeClick(position);
                }
            }

        }
    }
}
