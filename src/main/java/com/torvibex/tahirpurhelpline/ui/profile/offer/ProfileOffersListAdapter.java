/*
 * Binds the user's offers into rows that show a cover image, a verified icon, the name, the
 * category and an expiry label, and handles two row actions. A tap on a row is turned into its
 * current adapter position and handed to the ProfileOffersClickListener passed in. The more icon
 * opens a popup menu whose delete entry asks for confirmation. It then deletes the offer from the
 * offers collection and, if that succeeds, from users/{uid}/myoffers, and removes it from the
 * shared list only when both deletes succeed.
 */
package com.torvibex.tahirpurhelpline.ui.profile.offer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileOffersListAdapter extends RecyclerView.Adapter<ProfileOffersListAdapter.ProfileOfferListViewholder> {

    private Context context;
    private List<Offer> offerList;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAuth mAuth;
    /**
     * Read once at construction. The delete path calls getUid on it, so a signed-in user is
     * expected.
     */
    private FirebaseUser currentUser;

    private ProfileOffersClickListener listener;

    public interface  ProfileOffersClickListener {
        void profileOffersClick(int position);
    }

    public ProfileOffersListAdapter(Context context, List<Offer> offerList, ProfileOffersClickListener listener ){
        this.context = context;
        // Kept by reference, so removing a deleted offer here also removes it from the list the
        // caller passed in.
        this.offerList  = offerList;
        this.listener = listener;

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
    }

    @Override
    public ProfileOfferListViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.profile_offer_list_row, parent, false);
        return new ProfileOfferListViewholder(view);
    }

    @Override
    public void onBindViewHolder(final ProfileOfferListViewholder holder, final int position) {

       final Offer offer = offerList.get(position);
       Picasso.get().load(offer.getCoverImage()).into(holder.offerCoverImage);

        // The verified icon is loaded only for verified helplines, and cleared for the others.
        if (offer.isHelplineVerified()){
            Picasso.get().load(R.drawable.ic_verified).into(holder.helplineVerifiedImage);

        } else {
            // Cancelling any pending load first keeps a verified icon requested for this view's
            // previous offer from arriving after the image has been cleared.
            Picasso.get().cancelRequest(holder.helplineVerifiedImage);
            holder.helplineVerifiedImage.setImageDrawable(null);
        }

        holder.offerName.setText(offer.getName());
        holder.userCategory.setText(offer.getCategory());

        // set offer expired date
        Calendar calendar = Calendar.getInstance();
        // Today's date is formatted with the pattern below, the one the expiry is stored in, and
        // then parsed back. This drops the time of day, so the comparison is per calendar day.
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        String currentDate = dateFormat.format(calendar.getTime());
        // initial conditions
        String expiredDate = offer.getExpireDate(); // from db
        //date format
        SimpleDateFormat sdfo = new SimpleDateFormat("MMMM dd, yyyy");
        try {
            Date currentDateFormated = sdfo.parse(currentDate);
            // The stored expiry string must match the MMMM dd, yyyy pattern in the device's
            // default locale, since month names are parsed by name. A string that does not parse
            // throws ParseException, and the label is left unchanged.
            Date expiredDateFormated = sdfo.parse(expiredDate);
            // A positive result means today is after the expiry day. The equal case below is also
            // labeled expired, so only an expiry day still in the future shows the Offer expires
            // text. For example, an offer expiring today shows Offer Expired, and one expiring
            // tomorrow shows Offer expires followed by the stored string.
            if (currentDateFormated.compareTo(expiredDateFormated) > 0) {
                //the current date is the day after the second date.
                holder.expiredIn.setText("Offer Expired");
                // The text color is changed only in the two expired branches.
                holder.expiredIn.setTextColor(context.getResources().getColor(R.color.basic_color));
            }
            else if (currentDateFormated.compareTo(expiredDateFormated) < 0) {
                //the current date is the day before the second date.
                holder.expiredIn.setText("Offer expires "+ offer.getExpireDate());
            }
            else if (currentDateFormated.compareTo(expiredDateFormated) == 0) {
                holder.expiredIn.setText("Offer Expired");
                holder.expiredIn.setTextColor(context.getResources().getColor(R.color.basic_color));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, holder.moreIcon);
                menu.inflate(R.menu.profile_offer_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the delete_offer item is handled, and it consumes the click. Any
                        // other item returns false.
                        switch (item.getItemId()){
                            case R.id.delete_offer:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Delete offer")
                                        .setMessage("Are you sure you want to delete? You can not recover it again.")
                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The offers document is deleted first. The user's
                                                // myoffers copy is deleted only if that succeeds,
                                                // and the row is removed only if both succeed. If
                                                // the second delete fails, the offers document is
                                                // already gone while the myoffers copy and the row
                                                // remain.
                                                db.collection("offers").document(offer.getDocumentId())
                                                        .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if (task.isSuccessful()){
                                                            db.collection("users").document(currentUser.getUid())
                                                                    .collection("myoffers").document(offer.getDocumentId())
                                                                    .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(Task<Void> task) {
                                                                    if (task.isSuccessful()){
                                                                        Toast.makeText(context, "Offer deleted", Toast.LENGTH_SHORT).show();
                                                                        // The offer bound to this row is removed by object,
                                                                        // so earlier removals do not shift it.
                                                                        offerList.remove(offer);
                                                                        // Rebinds every row, so bound positions and click
                                                                        // listeners match the shortened list.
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
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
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
        return offerList.size();
    }

    /**
     * The holder itself is the row's click listener, registered in its constructor.
     */
    public class ProfileOfferListViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView offerName, userCategory, expiredIn;
        private ImageView offerCoverImage, moreIcon, helplineVerifiedImage;

        public ProfileOfferListViewholder(View itemView) {
            super(itemView);
            offerName = itemView.findViewById(R.id.offer_list_profile_offer_name);
            userCategory = itemView.findViewById(R.id.offer_list_profile_category_tv);
            expiredIn = itemView.findViewById(R.id.offer_list_expired_date);
            offerCoverImage = itemView.findViewById(R.id.offer_list_profile_cover_image);
            moreIcon = itemView.findViewById(R.id.offer_list_profile_more_icon_iv);
            helplineVerifiedImage = itemView.findViewById(R.id.offer_list_profile_helpline_verified);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after removals. NO_POSITION, returned when the holder has no
                // current adapter position, is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION){
                    if (listener != null){
                        listener.profileOffersClick(position);
                    }
                }
            }
        }
    }
}
