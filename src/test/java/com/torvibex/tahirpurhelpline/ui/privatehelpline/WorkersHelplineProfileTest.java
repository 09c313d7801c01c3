/*
 * Drives the worker helpline profile screen against documents stored under
 * helplines/{category}/accounts. The checks cover the profile fields, rating counters and newest
 * reviews, the helpline's own updates and recommended helplines of the same tier, writing and
 * replacing a review, call permission handling, the badge dialogs, and share links that reopen the
 * profile. setUp signs in a user whose uid keys that user's review document. The helpline and
 * review helpers write fixtures and settle before each screen is opened through open.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline;

import static com.torvibex.tahirpurhelpline.Fixtures.post;
import static com.torvibex.tahirpurhelpline.Fixtures.read;
import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.Fixtures.snackbar;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Review;
import com.torvibex.tahirpurhelpline.ui.main.add.AboutPackageDialogFragment;
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class WorkersHelplineProfileTest {

    /**
     * Uid of the signed-in test user, used as the document id under usersReview when checking
     * where a sent review was stored.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /** A helpline account as the add-helpline screens store it, with its review counters. */
    private static void helpline(String id, String category, String name, String tier, Object... counters) {
        Map<String, Object> account = new HashMap<>();
        account.put("name", name);
        // Every account gets the category label "Electrician". The category argument only sets
        // categoryId and the storage path, so accounts in cat1 and cat2 differ only by path.
        account.put("category", "Electrician");
        account.put("categoryId", category);
        account.put("phone", "01711111111");
        account.put("company", name + " & Sons");
        account.put("address", "Main Road, Tahirpur");
        account.put("about", "Wiring and repairs");
        account.put("image", "https://img.example/" + id + ".png");
        account.put("coverimage", "https://img.example/" + id + "-cover.png");
        // A tier of "basic" or "star" sets the matching flag. Any other string, such as "none",
        // leaves both false, and business is false for every tier.
        account.put("basic", tier.equals("basic"));
        account.put("star", tier.equals("star"));
        account.put("business", false);
        account.put("verified", true);
        account.put("adUser", false);
        // The varargs are read as key/value pairs that override or add counter fields. For
        // example, "reviews", 3, "5_star", 2 puts reviews=3 and 5_star=2. An odd count would index
        // past the end of the array.
        for (int i = 0; i < counters.length; i += 2) {
            account.put((String) counters[i], counters[i + 1]);
        }
        FirebaseFirestore.getInstance().collection("helplines").document(category).collection("accounts").document(id).set(account);
        Host.settle();
    }

    private static void review(String user, int stars, String text, long daysAgo) {
        Review review = new Review();
        review.setRating(stars);
        review.setReviews(text);
        review.setUsername(user);
        // 86_400_000 milliseconds is one day, so daysAgo=2 dates the review two days before now.
        // These dates decide the newest-first review order.
        review.setDate(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        // Reviews always go to helpline h1 in cat1, keyed by username, so a second review under
        // the same name overwrites the first.
        FirebaseFirestore.getInstance().collection("helplines/cat1/accounts/h1/usersReview").document(user).set(review);
        Host.settle();
    }

    /**
     * Opens the profile by helpline id, always in category cat1, which matches where review and
     * most helpline calls store their data.
     */
    private static WorkersHelplineProfile open(String id) {
        return Host.launch(WorkersHelplineProfile.class, new Intent().putExtra("helplineInfo", id).putExtra("categoryId", "cat1"));
    }

    @Test
    public void aProfileShowsTheHelplineItsRatingsAndNewestReviews() throws Exception {
        // The counters describe three reviews, two of five stars and one of three stars, while
        // four review documents are stored below. The average shown comes from the counters: (2×5
        // + 1×3) / 3 = 13 / 3 ≈ 4.33, displayed as "4.3".
        helpline("h1", "cat1", "Karim Electric", "star", "reviews", 3, "5_star", 2, "3_star", 1);
        review("Ayesha", 5, "Quick and tidy", 4);
        review("Babul", 5, "Came at night", 3);
        review("Chanda", 3, "A bit late", 2);
        review("Dipu", 5, "Fair price", 1);

        WorkersHelplineProfile profile = open("h1");
        assertEquals("Karim Electric", text(profile, R.id.profileName));
        assertEquals("Electrician", text(profile, R.id.occupation));
        assertEquals("Main Road, Tahirpur", text(profile, R.id.details_user_address));
        assertEquals("Karim Electric & Sons", text(profile, R.id.details_user_company));
        assertEquals("Wiring and repairs", text(profile, R.id.details_user_about));
        assertEquals("Karim Electric helpline updates", text(profile, R.id.this_helpline_updates));

        assertEquals("4.3", text(profile, R.id.avearage_rating));
        assertEquals("4.3", text(profile, R.id.profile_total_rating));
        assertEquals("3", text(profile, R.id.total_rating));
        assertEquals("3 reviews", text(profile, R.id.profile_reviews));
        assertEquals(4.3f, ((RatingBar) profile.findViewById(R.id.average_rating_bar)).getRating(), 0.05f);
        ProgressBar fiveStars = profile.findViewById(R.id.ratingbar5);
        // The five-star bar's progress is the 5_star counter (2) and its max is the reviews
        // counter (3).
        assertEquals(2, fiveStars.getProgress());
        assertEquals(3, fiveStars.getMax());
        assertEquals(1, ((ProgressBar) profile.findViewById(R.id.ratingbar3)).getProgress());

        // the three newest reviews, newest first
        assertEquals(3, rows(profile, R.id.reviews_recyclerView));
        // Only three of the four stored reviews are listed, newest first. Dipu (1 day ago) leads,
        // then Chanda and Babul, and Ayesha (4 days ago) is left out.
        assertEquals("Dipu", rowText(profile, R.id.reviews_recyclerView, 0, R.id.userNametext));
        assertEquals("Fair price", rowText(profile, R.id.reviews_recyclerView, 0, R.id.reviewText));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86_400_000L)),
                rowText(profile, R.id.reviews_recyclerView, 0, R.id.review_date));
        // Row 1 is Chanda's three-star review, so its rating bar reports 3.
        assertEquals(3, ((RatingBar) row(profile, R.id.reviews_recyclerView, 1).findViewById(R.id.ratingBar)).getProgress());

        profile.findViewById(R.id.privacy_policy).performClick();
        assertTrue(Host.follow(profile) instanceof PrivacyPolicy);
    }

    @Test
    public void recommendedHelplinesAndTheHelplinesUpdatesOpenTheirScreens() throws Exception {
        // h1 and h2 are star accounts in cat1. h3 is basic and h4 is in cat2, so the
        // recommendations list holds only h1 and h2.
        helpline("h1", "cat1", "Karim Electric", "star", "reviews", 3);
        helpline("h2", "cat1", "Jalal Electric", "star", "reviews", 0);
        helpline("h3", "cat1", "Basic Electric", "basic");
        helpline("h4", "cat2", "Star Plumber", "star");
        post("e1", new Event(), "Free wiring check", "Karim Electric");
        // The event is stored in the offers collection like the offers. Setting its create date to
        // the epoch makes it older than o1, so it sorts second.
        FirebaseFirestore.getInstance().collection("offers").document("e1").update("offerCreateDate", new Date(0));
        Offer offer = new Offer();
        offer.setCategory("Electrician");
        post("o1", offer, "Fan sale", "Karim Electric");
        post("o2", new Offer(), "Another helpline's sale", "Someone");
        // Pointing o2 at another helpline id keeps it out of h1's updates, leaving two rows.
        FirebaseFirestore.getInstance().collection("offers").document("o2").update("helplineDocId", "h9");

        WorkersHelplineProfile profile = open("h1");
        // the newest updates of this helpline, each opening its own screen
        assertEquals(2, rows(profile, R.id.helpline_updates_recycler_view));
        // Row 0 is the offer o1 and opens the offer screen. Row 1 is the event e1 and opens the
        // event screen, each with its docId extra.
        row(profile, R.id.helpline_updates_recycler_view, 0).performClick();
        Intent newest = shadowOf(profile).getNextStartedActivity();
        assertEquals(UpdatesOfferActivity.class.getName(), newest.getComponent().getClassName());
        assertEquals("o1", newest.getStringExtra("docId"));
        row(profile, R.id.helpline_updates_recycler_view, 1).performClick();
        Intent older = shadowOf(profile).getNextStartedActivity();
        assertEquals(UpdatesEventActivity.class.getName(), older.getComponent().getClassName());
        assertEquals("e1", older.getStringExtra("docId"));

        // helplines of the same tier in the same category, this one included
        assertEquals(2, rows(profile, R.id.recommended_recycler_view));
        // h1 has reviews=3 and shows "3 Reviews". h2 has reviews=0 and shows "No Reviews".
        assertEquals("3 Reviews", rowText(profile, R.id.recommended_recycler_view, 0, R.id.staruserReview));
        assertEquals("No Reviews", rowText(profile, R.id.recommended_recycler_view, 1, R.id.staruserReview));
        row(profile, R.id.recommended_recycler_view, 1).performClick();
        Intent recommended = shadowOf(profile).getNextStartedActivity();
        assertEquals("cat1", recommended.getStringExtra("categoryId"));
        // The intent from the recommended row is launched directly to show that its extras are
        // enough to load that helpline.
        assertEquals("Jalal Electric", text(Host.launch(WorkersHelplineProfile.class, recommended), R.id.profileName));
    }

    @Test
    public void aReviewLandsUnderUsersReviewAndItsStarsAreRecounted() throws Exception {
        // Starts from one five-star review so that the recount after each submission can be
        // checked.
        helpline("h1", "cat1", "Karim Electric", "star", "reviews", 1, "5_star", 1);
        review("someone", 5, "Great", 2);
        WorkersHelplineProfile profile = open("h1");

        // The write-review button must be tapped first, which makes the review input visible.
        profile.findViewById(R.id.write_review).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_review).getVisibility());
        ((MaterialRatingBar) profile.findViewById(R.id.userRating)).setRating(4);
        ((EditText) profile.findViewById(R.id.user_review)).setText("Fixed my wiring fast");
        profile.findViewById(R.id.review_send).performClick();
        Host.settle();

        // The review is stored under the signed-in user's uid, not under the username "someone"
        // used by the fixture review.
        Review mine = read("helplines/cat1/accounts/h1/usersReview/" + uid).toObject(Review.class);
        assertEquals(4, mine.getRating());
        assertEquals("Fixed my wiring fast", mine.getReviews());
        assertEquals("Rahim Uddin", mine.getUsername());
        assertNull(mine.getUserimage()); // this account has no photo
        // Counters after the first submission: reviews goes from 1 to 2 and 4_star to 1, so the
        // average becomes (5 + 4) / 2 = 4.5. The input is cleared afterwards.
        assertEquals(2L, read("helplines/cat1/accounts/h1").get("reviews"));
        assertEquals(1L, read("helplines/cat1/accounts/h1").get("4_star"));
        assertEquals("Review submitted", snackbar(profile));
        assertEquals("4.5", text(profile, R.id.avearage_rating));
        assertEquals("", text(profile, R.id.user_review));

        // a second review by the same user replaces the first, and its old star is recounted
        ((MaterialRatingBar) profile.findViewById(R.id.userRating)).setRating(2);
        ((EditText) profile.findViewById(R.id.user_review)).setText("Came back late");
        profile.findViewById(R.id.review_send).performClick();
        Host.settle();
        // The same uid overwrites the earlier review. reviews stays at 2, 4_star drops back to 0
        // and 2_star becomes 1, so the average becomes (5 + 2) / 2 = 3.5.
        assertEquals(2L, read("helplines/cat1/accounts/h1").get("reviews"));
        assertEquals(0L, read("helplines/cat1/accounts/h1").get("4_star"));
        assertEquals(1L, read("helplines/cat1/accounts/h1").get("2_star"));
        assertEquals("3.5", text(profile, R.id.avearage_rating));
    }

    @Test
    public void aReviewNeedsARatingTextANetworkAndASignedInUser() throws Exception {
        helpline("h1", "cat1", "Karim Electric", "star");
        WorkersHelplineProfile profile = open("h1");
        EditText text = profile.findViewById(R.id.user_review);
        String mine = "helplines/cat1/accounts/h1/usersReview/" + uid;

        // Text without a rating is rejected first, with a snackbar message.
        text.setText("No stars given");
        profile.findViewById(R.id.review_send).performClick();
        Host.settle();
        assertEquals("Please add rating", snackbar(profile));

        ((MaterialRatingBar) profile.findViewById(R.id.userRating)).setRating(3);
        // Whitespace-only text with a rating set is rejected with an error on the text field. No
        // settle is needed before reading it.
        text.setText("  ");
        profile.findViewById(R.id.review_send).performClick();
        assertEquals("write review", text.getError().toString());

        // With the network turned off, a valid rating and text still store nothing.
        Host.network(false);
        text.setText("Offline review");
        profile.findViewById(R.id.review_send).performClick();
        Host.settle();
        assertFalse(read(mine).exists());

        Host.network(true);
        // After sign-out the screen is reopened, and a valid review still stores nothing under the
        // old uid.
        FirebaseAuth.getInstance().signOut();
        profile = open("h1");
        ((MaterialRatingBar) profile.findViewById(R.id.userRating)).setRating(3);
        ((EditText) profile.findViewById(R.id.user_review)).setText("Signed out review");
        profile.findViewById(R.id.review_send).performClick();
        Host.settle();
        assertFalse(read(mine).exists());
    }

    @Test
    public void callingAsksForThePermissionThenCalls() throws Exception {
        helpline("h1", "cat1", "Karim Electric", "star");
        WorkersHelplineProfile profile = open("h1");

        // Without CALL_PHONE granted, the tap requests the permission, and the test answers the
        // request itself through onRequestPermissionsResult.
        profile.findViewById(R.id.floating_btn_call).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // A denied result only shows a snackbar. The later granted result, with the permission
        // also granted in the shadow application, starts the call intent.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        assertEquals("NEED PERMISSION TO CALL", snackbar(profile));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:01711111111"), call.getData());
    }

    @Test
    public void aHelplineNotLoadedNeitherCallsNorShares() throws Exception {
        // The permission is granted up front so that the absence of a started activity cannot be
        // caused by a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // No document "gone" exists. The call, badge and share actions are all tried, and none of
        // them starts an activity.
        WorkersHelplineProfile profile = open("gone");

        profile.findViewById(R.id.floating_btn_call).performClick();
        profile.findViewById(R.id.details_verified_badge).performClick();
        shadowOf(profile).clickMenuItem(R.id.share_helpline);
        Host.settle();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void aHelplineWithoutATierShowsNoRecommendations() throws Exception {
        // With neither basic nor star set, the recommended list gets no adapter at all, even
        // though h2 is a star account in the same category.
        helpline("h1", "cat1", "Karim Electric", "none");
        helpline("h2", "cat1", "Jalal Electric", "star");
        WorkersHelplineProfile profile = open("h1");
        assertEquals("Karim Electric", text(profile, R.id.profileName));
        assertNull(((RecyclerView) profile.findViewById(R.id.recommended_recycler_view)).getAdapter());
    }

    @Test
    public void badgesExplainWhatTheyMean() throws Exception {
        helpline("h1", "cat1", "Karim Electric", "star");
        WorkersHelplineProfile profile = open("h1");
        // The badge dialog is read through the fragment's shared instance, which both badge taps
        // are expected to show.
        AboutPackageDialogFragment dialog = AboutPackageDialogFragment.Companion.getInstance();

        // The verified badge shows "Verified" with the verified_badge string. The account-type
        // badge of a star account shows "Standard" with star_account_badge.
        profile.findViewById(R.id.details_verified_badge).performClick();
        Host.settle();
        assertEquals("Verified", text(dialog.requireView(), R.id.header_name));
        assertEquals(profile.getString(R.string.verified_badge), text(dialog.requireView(), R.id.middle_text));
        dialog.requireView().findViewById(R.id.okay_button).performClick();
        Host.settle();

        profile.findViewById(R.id.details_account_type_badge).performClick();
        Host.settle();
        assertEquals("Standard", text(dialog.requireView(), R.id.header_name));
        assertEquals(profile.getString(R.string.star_account_badge), text(dialog.requireView(), R.id.middle_text));
        dialog.requireView().findViewById(R.id.okay_button).performClick();
        Host.settle();
        // After the second okay tap the dialog has no view, which shows that the button dismisses
        // it.
        assertNull(dialog.getView());
    }

    @Test
    public void sharingMakesALinkThatOpensTheProfile() throws Exception {
        helpline("h1", "cat1", "Karim Electric", "star");
        WorkersHelplineProfile profile = open("h1");

        shadowOf(profile).clickMenuItem(R.id.share_helpline);
        Host.settle();
        // The shared text is the helpline name, a space, and a generated link whose host is
        // checked by prefix.
        String text = shadowOf(profile).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Karim Electric https://links.helpdesk.example/"));

        // The deep-link form of the profile URL must resolve to this activity through the
        // manifest.
        Uri deepLink = Uri.parse("http://helpdesk.example/tahhelplines?helplineInfo=h1&categoryId=cat1");
        assertEquals(WorkersHelplineProfile.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, deepLink), 0).activityInfo.name);
        // The link is cut from the shared text after its last space and opened as a VIEW intent,
        // which must load the same profile.
        Activity opened = Host.launch(WorkersHelplineProfile.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1))));
        assertEquals("Karim Electric", text(opened, R.id.profileName));

        // a helpline without a profile image is shared too
        helpline("h2", "cat1", "Jalal Electric", "star");
        // With the image field set to null, sharing still produces a link.
        FirebaseFirestore.getInstance().collection("helplines/cat1/accounts").document("h2").update("image", null);
        profile = open("h2");
        shadowOf(profile).clickMenuItem(R.id.share_helpline);
        Host.settle();
        text = shadowOf(profile).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Jalal Electric https://links.helpdesk.example/"));
    }
}
