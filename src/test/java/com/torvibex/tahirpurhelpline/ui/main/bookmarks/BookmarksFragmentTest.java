/*
 * Tests the Bookmarks tab, which lists users/{uid}/mybookmarks. Updates are posted through
 * Fixtures.post. They are then bookmarked either with the button on their details screens or by
 * writing copies directly, as the feed's menu does. The tests check newest-first order, opening
 * details and the poster's helpline from a row, and removing a bookmark through the row menu. Two
 * cases cover overlapping work: two removals left pending at the same time, and a refresh running
 * while the list scrolls.
 */
package com.torvibex.tahirpurhelpline.ui.main.bookmarks;

import static com.torvibex.tahirpurhelpline.Fixtures.loaded;
import static com.torvibex.tahirpurhelpline.Fixtures.menuItem;
import static com.torvibex.tahirpurhelpline.Fixtures.offer;
import static com.torvibex.tahirpurhelpline.Fixtures.post;
import static com.torvibex.tahirpurhelpline.Fixtures.read;
import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Update;
import com.torvibex.tahirpurhelpline.ui.main.MainActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** The Bookmarks tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /** Posts an offer (o1) and, an hour older, a notice (n1); returns both. */
    private static Update[] offerAndNotice() {
        // By the method's note, the last post argument sets the age: the notice at 2 is an hour
        // older than the offer at 1.
        return new Update[]{post("o1", offer("December 31, 2099"), "o1", "Rahman Store", 1),
                post("n1", new Notice(), "n1", "Rahman Store", 2)};
    }

    /** Bookmarks the updates as the feed's menu does: a copy under the update's id. */
    private void bookmarked(Update... updates) {
        for (Update update : updates) {
            FirebaseFirestore.getInstance().collection("users").document(uid).collection("mybookmarks")
                    .document(update.getName()).set(update);
        }
        Host.settle();
    }

    private static void bookmarkOnItsScreen(Class<? extends Activity> screen, String id) {
        // The docId extra selects which update the details screen shows before its bookmark button
        // is tapped.
        Host.launch(screen, new Intent().putExtra("docId", id)).findViewById(R.id.click_bookmark_button).performClick();
        Host.settle();
    }

    private static MainActivity bookmarksTab() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_bookmarks).performClick();
        Host.settle();
        return main;
    }

    @Test
    public void bookmarksFromTheDetailsScreensListNewestFirstAndOpenTheirDetails() throws Exception {
        // The returned updates are unused; here the bookmarks are made through the details screens
        // instead.
        offerAndNotice();
        bookmarkOnItsScreen(UpdatesNoticeActivity.class, "n1");
        bookmarkOnItsScreen(UpdatesOfferActivity.class, "o1");
        MainActivity main = bookmarksTab();
        assertEquals("Bookmarks", main.getSupportActionBar().getTitle());
        // n1 was bookmarked first, yet o1 is row 0, so the order follows the update's age (1 is
        // newer than 2), not the time of bookmarking.
        assertEquals("o1", rowText(main, R.id.all_offers_list, 0, R.id.offerName));
        assertEquals("n1", rowText(main, R.id.all_offers_list, 1, R.id.noticename));

        row(main, R.id.all_offers_list, 1).performClick();
        // Host.follow returns the activity that the row click started from main.
        Activity details = Host.follow(main);
        assertTrue(details instanceof UpdatesNoticeActivity);
        assertEquals("n1", text(details, R.id.notice_details_notice_title));
    }

    @Test
    public void removingABookmarkDeletesItAndDropsItsRow() {
        bookmarked(offerAndNotice());
        MainActivity main = bookmarksTab();
        row(main, R.id.all_offers_list, 0).findViewById(R.id.offerSettings).performClick();
        menuItem("Remove bookmark");
        // Only the user's bookmark copy is deleted, while the offer itself at offers/o1 must
        // survive.
        assertFalse(read("users/" + uid + "/mybookmarks/o1").exists());
        assertTrue(read("offers/o1").exists());
        assertEquals(1, rows(main, R.id.all_offers_list));
        assertEquals("n1", rowText(main, R.id.all_offers_list, 0, R.id.noticename));
    }

    @Test
    public void aBookmarkedOffersPosterOpensItsHelplineInItsCategory() throws Exception {
        Map<String, Object> helpline = new HashMap<>();
        // The helpline expected to open from the offer's poster image, stored under the
        // electrician category with id h1.
        helpline.put("name", "Karim Electric");
        helpline.put("basic", true);
        FirebaseFirestore.getInstance().collection("helplines").document("electrician").collection("accounts").document("h1")
                .set(helpline);
        bookmarked(offerAndNotice());
        MainActivity main = bookmarksTab();
        row(main, R.id.all_offers_list, 0).findViewById(R.id.userProfileImageInOffer).performClick();
        Activity profile = Host.follow(main);
        assertTrue(profile instanceof WorkersHelplineProfile);
        assertEquals("Karim Electric", text(profile, R.id.profileName));
    }

    /** Chooses "Remove bookmark" in the menu of this row, leaving the delete pending. */
    private static void chooseRemove(MainActivity main, int position) {
        row(main, R.id.all_offers_list, position).findViewById(R.id.offerSettings).performClick();
        // Taps item 0 of the newest popup, which the method's note names as "Remove bookmark";
        // nothing settles here, so the delete stays pending.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
    }

    @Test
    public void twoRemovalsAtOnceDropTheirOwnRowsAndLeaveNoBadgeBehind() throws Exception {
        Offer verified = offer("December 31, 2099");
        // Only o1 carries the verified flag, so only its row should show the badge image.
        verified.setHelplineVerified(true);
        bookmarked(post("o1", verified, "o1", "Rahman Store", 1), post("o2", offer("December 31, 2099"), "o2", "Rahman Store", 2),
                post("o3", offer("December 31, 2099"), "o3", "Rahman Store", 3));
        MainActivity main = bookmarksTab();
        assertNotNull(loaded(row(main, R.id.all_offers_list, 0).findViewById(R.id.helplineVerifiedImage)));
        chooseRemove(main, 0);
        // The second removal runs before the first completes, so position 1 still means o2 at this
        // point.
        chooseRemove(main, 1);
        Host.settle();
        assertEquals(1, rows(main, R.id.all_offers_list));
        assertEquals("o3", rowText(main, R.id.all_offers_list, 0, R.id.offerName));
        assertTrue(read("users/" + uid + "/mybookmarks/o3").exists());
        // The remaining o3 row may reuse the view that showed o1's badge, so an empty drawable
        // shows the badge was cleared for an unverified offer.
        assertNull(((ImageView) row(main, R.id.all_offers_list, 0).findViewById(R.id.helplineVerifiedImage)).getDrawable());
    }

    @Test
    public void scrollingWhileARefreshLoadsKeepsTheListWhole() {
        Update[] notices = new Update[8];
        for (int i = 0; i < notices.length; i++) {
            // Eight notices with ages 1 to 8, so n0 is the newest and comes first.
            notices[i] = post("n" + i, new Notice(), "n" + i, "Rahman Store", i + 1);
        }
        bookmarked(notices);
        MainActivity main = bookmarksTab();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefershAllOfferList);
        // Reads SwipeRefreshLayout's private mListener through reflection and calls onRefresh
        // directly, which starts a refresh without a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        ((RecyclerView) main.findViewById(R.id.all_offers_list)).scrollBy(0, 3000);
        Host.settle();
        // All eight rows must remain, with none lost or repeated by the overlapping loads.
        assertEquals(8, rows(main, R.id.all_offers_list));
    }
}
