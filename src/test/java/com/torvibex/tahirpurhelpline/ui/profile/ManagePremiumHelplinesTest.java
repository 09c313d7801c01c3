/*
 * Robolectric tests for the premium dashboard. Preference flags are set before each launch, and
 * the tests check which IT-support widgets the dashboard shows. They also pick update kinds in its
 * spinner to see which form each choice starts and which extras it carries. Then they save a
 * notice and an offer and read the single resulting document back from the offers collection. The
 * last test opens the saved offer's details screen and polls until its image changes from the
 * placeholder. Before every test, setUp starts the host process, signs in and grants camera and
 * storage permissions.
 */
package com.torvibex.tahirpurhelpline.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.itsupport.AddItSupportPortfolioActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.profile.event.AddEditEvents;
import com.torvibex.tahirpurhelpline.ui.profile.jobCircular.AddEditJobCircular;
import com.torvibex.tahirpurhelpline.ui.profile.notice.AddEditNotices;
import com.torvibex.tahirpurhelpline.ui.profile.offer.AddEditOffers;
import com.torvibex.tahirpurhelpline.ui.profile.result.AddEditResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The premium dashboard: its IT-support part shows to an admin, posts updates as IT Support and opens the portfolio form. */
@RunWith(RobolectricTestRunner.class)
public class ManagePremiumHelplinesTest {

    /**
     * The resource URI the offer form is expected to get as profilePic and to store as
     * userProfile; the last test also checks that the details screen shows the ic_itsupport
     * drawable for it.
     */
    private static final String PICTURE = "android.resource://com.torvibex.tahirpurhelpline/drawable/ic_itsupport";

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.signIn("Admin", "admin@example.com");
        // Granting camera and storage permissions before any form opens means a permission check
        // in the forms finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The dashboard as it opens for a user whose flags HomeFragment cached. */
    private static Activity dashboard(String... flags) {
        // Each flag is written as true before the launch, so the dashboard starts with it in
        // place; flags not passed are left as they are, not set to false.
        for (String flag : flags) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(flag, true).apply();
        }
        return Host.launch(ManagePremiumHelplines.class, new Intent());
    }

    private static Activity admin() {
        // Both flags are set together, and the tests treat this combination as the admin case.
        return dashboard("user_is_computer_gallery", "user_is_an_admin");
    }

    /** Chooses the label in the spinner and taps submit. */
    private static void post(Activity dashboard, String label) {
        Spinner kinds = dashboard.findViewById(R.id.it_support_spinner);
        // Scans every entry and selects each one equal to label, so the last match wins; if
        // nothing matches, the earlier selection stays and submit still runs with it.
        for (int i = 0; i < kinds.getCount(); i++) {
            if (kinds.getItemAtPosition(i).equals(label)) {
                kinds.setSelection(i);
            }
        }
        // Settling between selection and click lets any pending selection work run before submit
        // reads the chosen entry.
        Host.settle();
        dashboard.findViewById(R.id.submit_itsupport_updates).performClick();
        Host.settle();
    }

    private static DocumentSnapshot posted() {
        // A one-element array lets the listener lambda store its result, since a lambda may only
        // capture effectively final locals.
        List<DocumentSnapshot>[] read = new List[1];
        FirebaseFirestore.getInstance().collection("offers").get().addOnSuccessListener(snapshot -> read[0] = snapshot.getDocuments());
        // The success listener only runs once pending work is settled; without this, read[0] would
        // still be null on the next line.
        Host.settle();
        // Exactly one document is expected, so each test that calls this must have saved only
        // once.
        assertEquals(1, read[0].size());
        return read[0].get(0);
    }

    @Test
    public void theItSupportPartShowsOnlyToAnAdmin() throws Exception {
        Activity plain = dashboard();
        assertEquals("Premium Helplines", ((AppCompatActivity) plain).getSupportActionBar().getTitle());
        assertEquals(View.GONE, plain.findViewById(R.id.it_support_dashboard).getVisibility());
        // Preferences written by an earlier launch in the same test persist, so the admin launch
        // below also has user_is_pharmacy set.
        Activity premium = dashboard("user_is_pharmacy");
        assertEquals(View.GONE, premium.findViewById(R.id.it_support_dashboard).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.vieww).getVisibility());

        Activity admin = admin();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.it_support_dashboard).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.vieww).getVisibility());
        admin.findViewById(R.id.add_portfolio).performClick();
        assertTrue(Host.follow(admin) instanceof AddItSupportPortfolioActivity);
    }

    @Test
    public void eachChoiceOpensItsFormAsItSupportAndANoticeIsPostedAsItSupport() throws Exception {
        Activity dashboard = admin();
        // Pairs of spinner label and expected form class, posted one after another from the same
        // dashboard.
        Object[][] kinds = {{"Offer", AddEditOffers.class}, {"Event", AddEditEvents.class}, {"Notice", AddEditNotices.class},
                {"Job Circular", AddEditJobCircular.class}, {"Result", AddEditResult.class}};
        for (Object[] kind : kinds) {
            post(dashboard, (String) kind[0]);
            // getNextStartedActivityForResult removes the queued start, so each round reads the
            // intent started by its own submit.
            Intent form = shadowOf(dashboard).getNextStartedActivityForResult().intent;
            assertEquals(((Class<?>) kind[1]).getName(), form.getComponent().getClassName());
            assertEquals("itsupport", form.getStringExtra("helplineId"));
            assertEquals("IT Support", form.getStringExtra("username"));
            assertEquals("01", form.getStringExtra("phone"));
            // Only the offer form is expected to get the picture, category and verified extras.
            if (kind[1] == AddEditOffers.class) {
                assertEquals(PICTURE, form.getStringExtra("profilePic"));
                assertEquals("IT Support", form.getStringExtra("category"));
                assertTrue(form.getBooleanExtra("verified", false));
            }
        }

        // The loop only inspected intents. This Notice form is actually opened, filled and saved,
        // and its document must be the only one in offers.
        post(dashboard, "Notice");
        Activity notice = Host.follow(dashboard);
        ((TextView) notice.findViewById(R.id.notice_name_et)).setText("Server maintenance");
        ((TextView) notice.findViewById(R.id.notice_desc_et)).setText("The town's site is down on Friday");
        Fixtures.pickCover(notice);
        notice.findViewById(R.id.save_offer).performClick();
        Host.settle();
        DocumentSnapshot saved = posted();
        assertEquals("notice", saved.get("type"));
        assertEquals("IT Support", saved.get("userName"));
        assertEquals("itsupport", saved.get("helplineDocId"));
        assertEquals("01", saved.get("phone"));
    }

    @Test
    public void anOfferPostedAsItSupportShowsTheItSupportPicture() throws Exception {
        Activity dashboard = admin();
        post(dashboard, "Offer");
        Activity form = Host.follow(dashboard);
        ((TextView) form.findViewById(R.id.offer_name_ET)).setText("Laptop servicing");
        ((TextView) form.findViewById(R.id.offer_desc_ET)).setText("Half price this week");
        ((TextView) form.findViewById(R.id.offer_phone_ET)).setText("01700000000");
        Fixtures.pickCover(form);
        form.findViewById(R.id.save_btn_tv).performClick();
        Host.settle();
        DocumentSnapshot offer = posted();
        assertEquals(PICTURE, offer.get("userProfile"));

        Activity details = Host.launch(UpdatesOfferActivity.class, new Intent().putExtra("docId", offer.getId()));
        // Picasso shows its placeholder, then loads the picture on its own threads.
        ImageView poster = details.findViewById(R.id.offer_details_user_image);
        Drawable placeholder = poster.getDrawable();
        // Polls for up to 10000 ms in 50 ms steps, about 200 rounds. Idling the main looper runs
        // callbacks posted back to it, and the sleep gives the loader's threads real time. If the
        // picture never arrives, the check below fails.
        for (int waited = 0; poster.getDrawable() == placeholder && waited < 10000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // getCreatedFromResId shows which drawable resource the displayed bitmap was decoded from.
        assertEquals(R.drawable.ic_itsupport, shadowOf(((BitmapDrawable) poster.getDrawable()).getBitmap()).getCreatedFromResId());
    }
}
