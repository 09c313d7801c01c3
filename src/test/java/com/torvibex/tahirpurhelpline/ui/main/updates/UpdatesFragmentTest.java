/*
 * Exercises the City Updates feed inside MainActivity. Updates are posted with an ordering
 * argument, and the feed shows them in the expected order, loading more rows as it scrolls.
 * Expired offers are deleted once shown, and a bookmark copies an update into the user's
 * bookmarks. A tap on a poster opens a helpline profile only when the poster has a category.
 * Unknown kinds leave blank rows, and reused offer rows drop the verified badge. cityUpdates opens
 * the shell and switches tabs, and feed scrolls to every position to collect the names.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates;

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
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Update;
import com.torvibex.tahirpurhelpline.ui.main.MainActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The City Updates feed, the start destination of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesFragmentTest {

    /**
     * Id of the signed-in user, used in the bookmark path.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /** The names the feed shows, top to bottom, scrolling down to its end. */
    private static List<String> feed(Activity main) {
        // Walks each adapter position, scrolling to it and settling so its row is bound. It then
        // takes the name from whichever of the offer, event or notice name views the row has, so
        // rows with none add nothing. The item count is read again on every pass, so rows appended
        // while scrolling are walked too.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle();
            View row = row(main, R.id.recyclerView, i);
            for (int name : new int[]{R.id.offer_list_name, R.id.event_list_name, R.id.notice_list_name}) {
                if (row.findViewById(name) != null) {
                    names.add(text(row, name));
                }
            }
        }
        return names;
    }

    /** The app's shell, moved from Home to the City Updates tab. */
    private static MainActivity cityUpdates() {
        // Launch lands on Home; the tab click moves to City Updates.
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_updates).performClick();
        Host.settle();
        return main;
    }

    @Test
    public void offersEventsAndNoticesShowNewestFirstAndMoreLoadOnScroll() throws Exception {
        // Nine updates cycle through offer, event and notice. The last argument, 9 - i, gives u0
        // the value 9 and u8 the value 1, and the expected feed starts with u8.
        for (int i = 0; i < 9; i++) {
            Update update = i % 3 == 0 ? offer("December 31, 2099") : i % 3 == 1 ? new Event() : new Notice();
            post("u" + i, update, "u" + i, "Rahman Store", 9 - i);
        }
        MainActivity main = cityUpdates();
        // Fewer than nine rows at first shows that the feed loads in parts; the full order only
        // appears once feed has scrolled to the end.
        assertTrue(rows(main, R.id.recyclerView) < 9);
        assertEquals(Arrays.asList("u8", "u7", "u6", "u5", "u4", "u3", "u2", "u1", "u0"), feed(main));

        // Position 8 holds u0, an offer because 0 % 3 is 0, so the tap opens the offer details
        // screen.
        row(main, R.id.recyclerView, 8).performClick();
        Activity details = Host.follow(main);
        assertTrue(details instanceof UpdatesOfferActivity);
        assertEquals("u0", text(details, R.id.offer_details_offer_title));
    }

    @Test
    public void anExpiredOfferIsDeletedWhenShownAndLeavesTheFeedOnRefresh() {
        // One offer expired long ago and one expires far ahead.
        post("old", offer("January 01, 2020"), "old", "Rahman Store", 1);
        post("new", offer("December 31, 2099"), "new", "Rahman Store", 2);
        MainActivity main = cityUpdates();
        // Showing the feed deletes the expired document, yet its row stays until a refresh, hence
        // two rows.
        assertFalse(read("offers/old").exists());
        assertTrue(read("offers/new").exists());
        assertEquals(2, rows(main, R.id.recyclerView));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_to_refresh);
        // No swipe gesture is simulated. The refresh listener is read from the layout's private
        // mListener field and called directly, and the spinner must be off afterwards.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Host.settle();
        assertEquals(Arrays.asList("new"), feed(main));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void bookmarkingFromTheMenuStoresACopyThatTheBookmarksTabLists() {
        post("e1", new Event(), "e1", "Rahman Store");
        MainActivity main = cityUpdates();
        // Opens the row's overflow menu; menuItem then picks its Bookmark entry.
        row(main, R.id.recyclerView, 0).findViewById(R.id.event_list_more).performClick();
        menuItem("Bookmark");
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());
        // The bookmark is a copy with the same id under the user's mybookmarks, and it keeps the
        // type and name.
        DocumentSnapshot bookmark = read("users/" + uid + "/mybookmarks/e1");
        assertEquals("event", bookmark.get("type"));
        assertEquals("e1", bookmark.get("name"));

        main.findViewById(R.id.navigation_bookmarks).performClick();
        Host.settle();
        assertEquals("e1", rowText(main, R.id.all_offers_list, 0, R.id.eventName));
    }

    @Test
    public void aPosterWithNoCategoryOpensNothingAndAHelplinesPosterOpensItsProfile() {
        // Clearing the category id gives a poster with no category, so taps on its name and image
        // must start nothing.
        Offer itSupport = offer("December 31, 2099");
        itSupport.setCategoryId(null);
        post("it", itSupport, "Laptop service", "IT Support", 1);
        post("shop", offer("December 31, 2099"), "Fan sale", "Rahman Store", 2);
        MainActivity main = cityUpdates();

        row(main, R.id.recyclerView, 0).findViewById(R.id.offer_list_user_name).performClick();
        row(main, R.id.recyclerView, 0).findViewById(R.id.offer_list_user_image).performClick();
        // Null means neither tap started an activity; the feed still lists both offers, this one
        // first.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("Laptop service", "Fan sale"), feed(main));

        row(main, R.id.recyclerView, 1).findViewById(R.id.offer_list_user_name).performClick();
        // The other poster has a category, so a tap on its name opens the helpline profile with
        // the helpline and category ids as extras.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkersHelplineProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("h1", profile.getStringExtra("helplineInfo"));
        assertEquals("electrician", profile.getStringExtra("categoryId"));
    }

    @Test
    public void updatesOfAnUnknownOrNoTypeShowAsBlankRows() {
        post("known", new Event(), "known", "Rahman Store", 3);
        // Writes two raw maps straight to Firestore, one typed "poll" and one with no type. The
        // name is built from the type, so the second reads "A null".
        for (String type : new String[]{"poll", null}) {
            Map<String, Object> update = new HashMap<>();
            if (type != null) {
                update.put("type", type);
            }
            update.put("name", "A " + type);
            update.put("offerCreateDate", new Date());
            FirebaseFirestore.getInstance().collection("offers").document("odd " + type).set(update);
        }
        Host.settle();
        MainActivity main = cityUpdates();
        // Each document gets a row, but only the event has a name view, so the blank rows add
        // nothing to feed.
        assertEquals(3, rows(main, R.id.recyclerView));
        assertEquals(Arrays.asList("known"), feed(main));
    }

    @Test
    public void anUnverifiedOfferInARowThatShowedAVerifiedOneHasNoBadge() throws Exception {
        // One verified offer comes first, followed by eight plain ones, so later rows can be bound
        // into views that earlier rows used.
        Offer verified = offer("December 31, 2099");
        verified.setHelplineVerified(true);
        post("v", verified, "v", "Rahman Store", 1);
        for (int i = 2; i < 10; i++) {
            post("u" + i, offer("December 31, 2099"), "u" + i, "Rahman Store", i);
        }
        MainActivity main = cityUpdates();
        assertNotNull(loaded(row(main, R.id.recyclerView, 0).findViewById(R.id.offer_list_helpline_verified)));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle();
            // Every later row's badge must have no drawable, so binding an unverified offer has to
            // clear any image left from a verified one.
            assertNull(((ImageView) row(main, R.id.recyclerView, i).findViewById(R.id.offer_list_helpline_verified)).getDrawable());
        }
    }
}
