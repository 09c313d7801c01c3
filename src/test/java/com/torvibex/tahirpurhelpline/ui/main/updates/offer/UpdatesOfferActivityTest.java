/*
 * Tests the offer details screen. It shows an offer's fields, its item list, a countdown to its
 * expiry and up next offers of the same category. It also records likes, unlikes and comments
 * under the offer's document. The local offer helper fills a model and posts it through the shared
 * fixture, and open launches the screen with the id in the "docId" extra. Countdown checks first
 * advance the main looper past one second. An expired offer shows "Expired" and hides two
 * sections.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.offer;

import static com.torvibex.tahirpurhelpline.Fixtures.post;
import static com.torvibex.tahirpurhelpline.Fixtures.read;
import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Offer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UpdatesOfferActivityTest {

    /**
     * Id of the signed-in user; likes are stored under this id.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /**
     * The category id is the category lower-cased, so "Food" gives "food". Items are copied into a
     * mutable list, and the result is whatever post returns for the offer.
     */
    private static Offer offer(String id, String name, String category, String expires, String terms, String... items) {
        Offer offer = new Offer();
        offer.setCategory(category);
        offer.setCategoryId(category.toLowerCase());
        offer.setUserProfile("https://img.example/shop.png");
        offer.setExpireDate(expires);
        offer.setTerms(terms);
        offer.setOfferItems(new ArrayList<>(Arrays.asList(items)));
        return post(id, offer, name, "Rahman Store");
    }

    private static UpdatesOfferActivity open(String docId) {
        return Host.launch(UpdatesOfferActivity.class, new Intent().putExtra("docId", docId));
    }

    @Test
    public void anOfferShowsItsItemsCountdownAndTheNextOffersOfItsCategory() throws Exception {
        // o1 and o2 share the Food category, and o2 has already expired. o3 is Medicine, so it
        // must stay out of o1's up next.
        offer("o1", "Eid sale", "Food", "December 31, 2099", "While stocks last", "Tea    10%", "Rice    5 Tk");
        offer("o2", "Old sale", "Food", "January 01, 2020", "");
        offer("o3", "Pills", "Medicine", "December 31, 2099", "");

        UpdatesOfferActivity screen = open("o1");
        assertEquals("Eid sale", text(screen, R.id.offer_details_offer_title));
        assertEquals("Rahman Store", text(screen, R.id.offer_details_user_name));
        assertEquals("Food", text(screen, R.id.offer_details_user_category));
        assertEquals("Published on " + new SimpleDateFormat("MMMM dd, yyyy").format(new Date()),
                text(screen, R.id.offer_Details_publish_date));
        assertEquals("While stocks last", text(screen, R.id.offer_details_terms_condition));
        // One row per item; the second row keeps the item's inner spacing as written.
        assertEquals(2, rows(screen, R.id.recyclerView));
        assertEquals("Rice    5 Tk", rowText(screen, R.id.recyclerView, 1, R.id.text11));

        // Advancing 1.1 seconds lets the countdown tick at least once. The expected text is days
        // of two or more digits, then two-digit hours, minutes and seconds, separated by two
        // spaces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(text(screen, R.id.offer_details_expire_Date).matches("\\d{2,}d  \\d\\dh  \\d\\dm  \\d\\ds"));

        // up next: the offers of the same category, this one included
        assertEquals(2, rows(screen, R.id.upnext_recyclerview));
        // Up next lists o1 and o2 but not o3, with o2 at position 1.
        assertEquals("Old sale", rowText(screen, R.id.upnext_recyclerview, 1, R.id.home_offer_list_name));
        row(screen, R.id.upnext_recyclerview, 1).performClick();
        // Opening from up next finishes the current screen instead of stacking a new one on top.
        assertTrue(screen.isFinishing());
        UpdatesOfferActivity next = (UpdatesOfferActivity) Host.follow(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Old sale", text(next, R.id.offer_details_offer_title));
        assertEquals("Expired", text(next, R.id.offer_details_expire_Date));
        // For an expired offer, both of these layouts are hidden.
        assertEquals(View.GONE, next.findViewById(R.id.constrainlayout3).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.constrainlayout5).getVisibility());
    }

    @Test
    public void likesAndCommentsLandUnderTheOffer() throws Exception {
        // Stores the user name in the default preferences before launch; the comment row later
        // shows this name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_user_name", "Rahim Uddin").apply();
        offer("o1", "Eid sale", "Food", "December 31, 2099", "");
        UpdatesOfferActivity screen = open("o1");

        // Like writes like=true to a document keyed by the user's id. Unlike rewrites that same
        // document to false, so the counts go from 1 like to 0 likes and 1 unlike instead of
        // adding a second vote.
        screen.findViewById(R.id.click_like_button).performClick();
        Host.settle();
        assertEquals(true, read("offers/o1/likes/" + uid).get("like"));
        assertEquals("1", text(screen, R.id.like_count));
        screen.findViewById(R.id.click_unlike_button).performClick();
        Host.settle();
        assertEquals(false, read("offers/o1/likes/" + uid).get("like"));
        assertEquals("0", text(screen, R.id.like_count));
        assertEquals("1", text(screen, R.id.unlike_count));

        EditText comment = screen.findViewById(R.id.write_comment);
        // The surrounding spaces must be trimmed from the saved comment, and the field must be
        // cleared after sending.
        comment.setText("  Is it for everyone?  ");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Host.settle();
        assertEquals("", comment.getText().toString());
        assertEquals("Comments 1", text(screen, R.id.comments_count_text));
        assertEquals("Is it for everyone?", rowText(screen, R.id.comment_recyclerview, 0, R.id.comment));
        assertEquals("Rahim Uddin", rowText(screen, R.id.comment_recyclerview, 0, R.id.userName));
        // A comment made moments ago is shown as "just now".
        assertEquals("just now", rowText(screen, R.id.comment_recyclerview, 0, R.id.whenComment));
    }
}
