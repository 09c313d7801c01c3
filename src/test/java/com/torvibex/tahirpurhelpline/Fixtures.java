package com.torvibex.tahirpurhelpline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Update;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** Data put in the Firestore stand-in as the app writes it, and what tests read off the screens. */
public final class Fixtures {

    private Fixtures() {
    }

    /** An update as the posting screens store it (the whole model under offers/{id}), every text filled. */
    public static <T extends Update> T post(String id, T update, String name, String poster) {
        update.setName(name);
        update.setUserName(poster);
        update.setCoverImage("https://img.example/" + id + ".png");
        update.setPhone("01711000000");
        update.setDescription("All about " + name);
        update.setHelplineDocId("h1");
        update.setOfferCreateDate(new Date());
        if (update instanceof Event) {
            ((Event) update).setExpireDate("Dec 20");
        } else if (update instanceof Notice) {
            ((Notice) update).setExpireDate("Dec 21");
        } else if (update instanceof JobCircular) {
            ((JobCircular) update).setExpireDate("Dec 22");
        }
        FirebaseFirestore.getInstance().collection("offers").document(id).set(update);
        Host.settle();
        return update;
    }

    public static DocumentSnapshot read(String path) {
        DocumentSnapshot[] read = new DocumentSnapshot[1];
        String collection = path.substring(0, path.lastIndexOf('/'));
        FirebaseFirestore.getInstance().collection(collection).document(path.substring(path.lastIndexOf('/') + 1)).get()
                .addOnSuccessListener(snapshot -> read[0] = snapshot);
        Host.settle();
        return read[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static View row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String rowText(Activity activity, int list, int position, int id) {
        return ((TextView) row(activity, list, position).findViewById(id)).getText().toString();
    }

    public static int rows(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    /** An offer, not yet posted, with every field its screens read, expiring on the given "MMMM dd, yyyy" day. */
    public static Offer offer(String expires) {
        Offer offer = new Offer();
        offer.setCategory("Electrician");
        offer.setCategoryId("electrician");
        offer.setExpireDate(expires);
        offer.setUserProfile("https://img.example/shop.png");
        offer.setTerms("");
        offer.setOfferItems(new ArrayList<>());
        return offer;
    }

    /** As post, created the given number of hours ago (lists order updates by creation time). */
    public static <T extends Update> T post(String id, T update, String name, String poster, int hoursAgo) {
        post(id, update, name, poster);
        update.setOfferCreateDate(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        FirebaseFirestore.getInstance().collection("offers").document(id).set(update);
        Host.settle();
        return update;
    }

    /** Taps the item with this title in the popup menu shown last. */
    public static void menuItem(String title) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                Host.settle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }
}
