package com.torvibex.tahirpurhelpline.itsupport;

import static com.torvibex.tahirpurhelpline.Fixtures.read;
import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.Fixtures.snackbar;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Portfolio;
import com.torvibex.tahirpurhelpline.model.Review;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Checks the details screen of one IT support service, opened with the service's name as the name
 * extra. It covers the title and description, the rating summary taken from counters on the
 * service document, reviews from itSupport/web/usersReview, the portfolio from
 * itSupport/web/portfolio, writing and replacing a review, and placing a call. Each test starts a
 * new process signed in as one user, whose uid names that user's review document. The helpers
 * write fixtures straight to Firestore and settle, so the data is in place before the screen
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ItSupportDetailsActivityTest {

    private static final String NAME = "Web design & development";
    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /** An IT support service as the admins keep it under itSupport, with its stored counters. */
    static void service(String id, String name, Object... counters) {
        Map<String, Object> service = new HashMap<>();
        service.put("name", name);
        service.put("description", "What " + name + " offers");
        // Counters are read as key, value pairs, such as "reviews", 3, "5_star", 2; an odd count
        // throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < counters.length; i += 2) {
            service.put((String) counters[i], counters[i + 1]);
        }
        // set replaces any earlier document with this id, so a test can redefine a service.
        FirebaseFirestore.getInstance().collection("itSupport").document(id).set(service);
        Host.settle();
    }

    private static void portfolio(String name) {
        Portfolio portfolio = new Portfolio();
        portfolio.setName(name);
        portfolio.setLink("https://" + name + ".example/");
        portfolio.setLogo("https://img.example/" + name + ".png");
        FirebaseFirestore.getInstance().collection("itSupport/web/portfolio").document(name).set(portfolio);
        Host.settle();
    }

    private static void review(String user, int stars, String text) {
        Review review = new Review();
        review.setRating(stars);
        review.setReviews(text);
        review.setUsername(user);
        review.setDate(new Date());
        // The username is the document id, so a second review under the same name replaces the
        // first.
        FirebaseFirestore.getInstance().collection("itSupport/web/usersReview").document(user).set(review);
        Host.settle();
    }

    private static ItSupportDetailsActivity open() {
        return Host.launch(ItSupportDetailsActivity.class, new Intent().putExtra("name", NAME));
    }

    private static void send(ItSupportDetailsActivity details, int stars, String text) {
        // write_review reveals the rating bar and the text field, which are filled before send is
        // tapped.
        details.findViewById(R.id.write_review).performClick();
        ((MaterialRatingBar) details.findViewById(R.id.userRating)).setRating(stars);
        ((EditText) details.findViewById(R.id.user_review)).setText(text);
        details.findViewById(R.id.review_send).performClick();
        Host.settle();
    }

    @Test
    public void aServiceShowsItsRatingsReviewsAndPortfolioWhoseLinksOpen() throws Exception {
        // The counters give 3 reviews, two of 5 stars and one of 4 stars, separately from the two
        // review documents written next.
        service("web", NAME, "reviews", 3, "5_star", 2, "4_star", 1);
        review("Ayesha", 5, "A clean site");
        review("Babul", 4, "Done on time");
        portfolio("bazaar");
        portfolio("school");

        ItSupportDetailsActivity details = open();
        assertEquals(NAME, text(details, R.id.support_title));
        assertEquals("What " + NAME + " offers", text(details, R.id.support_description));
        // The expected average is (2·5 + 1·4) / 3 = 14 / 3 ≈ 4.67, shown to one decimal as 4.7.
        assertEquals("4.7", text(details, R.id.avearage_rating));
        assertEquals("3", text(details, R.id.total_rating));
        ProgressBar fiveStars = details.findViewById(R.id.ratingbar5);
        assertEquals(2, fiveStars.getProgress());
        // The five-star bar's maximum is the review count, 3, and its progress is the five-star
        // count, 2.
        assertEquals(3, fiveStars.getMax());
        assertEquals(1, ((ProgressBar) details.findViewById(R.id.ratingbar4)).getProgress());
        assertEquals(2, rows(details, R.id.review_recyclerview));
        assertEquals("Ayesha", rowText(details, R.id.review_recyclerview, 0, R.id.userNametext));
        assertEquals("A clean site", rowText(details, R.id.review_recyclerview, 0, R.id.reviewText));

        assertEquals(2, rows(details, R.id.portfolio_recyclerview));
        // Row 1 is school, after bazaar, matching Firestore's default order by document id.
        row(details, R.id.portfolio_recyclerview, 1).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://school.example/"), link.getData());
    }

    @Test
    public void returningToAServiceShowsItsReviewsAfresh() throws Exception {
        service("web", NAME);
        review("Ayesha", 5, "A clean site");
        ActivityController<ItSupportDetailsActivity> controller =
                Robolectric.buildActivity(ItSupportDetailsActivity.class, new Intent().putExtra("name", NAME)).setup();
        Host.settle();
        ItSupportDetailsActivity details = controller.get();
        assertEquals(1, rows(details, R.id.review_recyclerview));

        // The screen is stopped while a second review is written, then brought back through
        // restart.
        controller.pause().stop();
        review("Babul", 4, "Done on time");
        controller.restart().start().resume();
        Host.settle();
        // The list shows two rows, not three, so on returning it is rebuilt rather than appended
        // to, with the new review last.
        assertEquals(2, rows(details, R.id.review_recyclerview));
        assertEquals("Babul", rowText(details, R.id.review_recyclerview, 1, R.id.userNametext));
    }

    @Test
    public void aServiceWithoutReviewsShowsNoRating() throws Exception {
        service("web", NAME);
        ItSupportDetailsActivity details = open();
        // With no counters stored, both the count and the average show 0.
        assertEquals("0", text(details, R.id.total_rating));
        assertEquals("0", text(details, R.id.avearage_rating));
        assertEquals(0, rows(details, R.id.portfolio_recyclerview));
    }

    @Test
    public void aReviewIsStoredUnderTheUserAndAllCountsAreRecounted() throws Exception {
        // The stored counters claim one 5-star review, which the review by someone written next
        // matches.
        service("web", NAME, "reviews", 1, "5_star", 1);
        review("someone", 5, "Great");
        ItSupportDetailsActivity details = open();

        send(details, 4, "Built our shop's site");
        DocumentSnapshot mine = read("itSupport/web/usersReview/" + uid);
        // Firestore returns whole numbers as Long, hence 4L.
        assertEquals(4L, mine.get("rating"));
        assertEquals("Built our shop's site", mine.get("reviews"));
        assertEquals("Rahim Uddin", mine.get("username"));
        DocumentSnapshot web = read("itSupport/web");
        // The counters are recounted from the two review documents, rated 5 and 4, and every star
        // counter from 1 to 5 is written, zeros included.
        assertEquals(2L, web.get("reviews"));
        assertEquals(1L, web.get("5_star"));
        assertEquals(1L, web.get("4_star"));
        assertEquals(0L, web.get("3_star"));
        assertEquals(0L, web.get("2_star"));
        assertEquals(0L, web.get("1_star"));
        assertEquals("Successfully review added", ShadowToast.getTextOfLatestToast());
        // (5 + 4) / 2 = 4.5; the text field is then emptied.
        assertEquals("4.5", text(details, R.id.avearage_rating));
        assertEquals("", text(details, R.id.user_review));

        // a second review by the same user replaces the first
        send(details, 2, "Slow to answer later");
        // The second send rewrites this user's document, so the count stays 2 while 4_star drops
        // to 0 and 2_star rises to 1; the average becomes (5 + 2) / 2 = 3.5.
        web = read("itSupport/web");
        assertEquals(2L, web.get("reviews"));
        assertEquals(0L, web.get("4_star"));
        assertEquals(1L, web.get("2_star"));
        assertEquals("3.5", text(details, R.id.avearage_rating));
    }

    @Test
    public void aReviewNeedsARatingAndText() throws Exception {
        service("web", NAME);
        ItSupportDetailsActivity details = open();
        details.findViewById(R.id.write_review).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.userRating).getVisibility());
        EditText text = details.findViewById(R.id.user_review);

        text.setText("No stars given");
        // A rating still at 0 is refused with a toast, even though text is present.
        details.findViewById(R.id.review_send).performClick();
        Host.settle();
        assertEquals("Please add rating", ShadowToast.getTextOfLatestToast());

        // Whitespace-only text counts as empty: the field gets an error and no review document is
        // written.
        send(details, 3, "  ");
        assertEquals("write review", text.getError().toString());
        assertFalse(read("itSupport/web/usersReview/" + uid).exists());
    }

    @Test
    public void callingAsksForThePermissionThenCalls() throws Exception {
        service("web", NAME);
        ItSupportDetailsActivity details = open();

        details.findViewById(R.id.support_call).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Answering the request directly takes the place of the system dialog; a denial is
        // expected to leave a snackbar.
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        assertEquals("NEED PERMISSION TO CALL", snackbar(details));

        // The grant is recorded on the application before the granted answer is delivered,
        // matching the state a real grant leaves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:01700000000"), call.getData());
    }
}
