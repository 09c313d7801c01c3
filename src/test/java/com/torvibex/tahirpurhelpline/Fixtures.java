package com.torvibex.tahirpurhelpline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FcmServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Update;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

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

    /** This device's push token, as the app keeps it once Messaging auto-init runs (IntroActivity turns it on). */
    public static String deviceToken() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        Host.settle();
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("newtokengenerate", null);
    }

    /** Picks a new photo as the form's cover (view upload_offer_photo) from the gallery, as a user does. */
    public static void pickCover(Activity form) throws Exception {
        pickImage(form, R.id.upload_offer_photo);
    }

    /** Taps the view that asks for an image, answers "Gallery" and picks a new photo there. */
    public static void pickImage(Activity form, int view) throws Exception {
        form.findViewById(view).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        File photo = File.createTempFile("cover", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.settle();
    }

    /** Taps this button (DialogInterface.BUTTON_...) of the dialog shown last, an androidx or a platform AlertDialog. */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        Host.settle();
    }

    /** Waits until the push endpoint has handled this many requests, then settles, so pushes to this device arrive. */
    public static List<JSONObject> pushes(int count) throws InterruptedException {
        for (int waited = 0; FcmServer.received().size() < count && waited < 10000; waited += 20) {
            Thread.sleep(20);
        }
        Host.settle();
        return FcmServer.received();
    }

    /** The notification shown last. */
    public static Notification lastNotification() {
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        return shown.get(shown.size() - 1);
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

    /** Waits while Picasso loads an image into the view on its own threads; returns what it shows. */
    public static Drawable loaded(ImageView view) throws InterruptedException {
        for (int waited = 0; view.getDrawable() == null && waited < 10000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return view.getDrawable();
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
