/*
 * Drives the details screens of the five update kinds. Each screen opens on the document id in its
 * "docId" extra and shows the title, poster, info and publish date. Its up next list holds the
 * poster's updates of the same kind, and tapping one replaces the screen. SCREENS pairs every
 * screen with a factory for its kind, so the loop tests can post a matching document before
 * launching it. Before each test, setUp signs a user in, and that user's uid names the bookmark
 * path checked later.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates;

import static com.torvibex.tahirpurhelpline.Fixtures.offer;
import static com.torvibex.tahirpurhelpline.Fixtures.post;
import static com.torvibex.tahirpurhelpline.Fixtures.read;
import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Comment;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Offer;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.model.Update;
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular.UpdatesJobcircularActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The event, notice, result and job circular screens, and what they share with the offer's. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailsTest {

    /** Each details screen with the kind of update it shows. */
    private static final Map<Class<? extends Activity>, Supplier<Update>> SCREENS = new LinkedHashMap<>();

    static {
        // Insertion order is kept, so the loops visit the screens in this order.
        SCREENS.put(UpdatesEventActivity.class, Event::new);
        SCREENS.put(UpdatesNoticeActivity.class, Notice::new);
        SCREENS.put(UpdatesJobcircularActivity.class, JobCircular::new);
        SCREENS.put(UpdatesResultActivity.class, Result::new);
        // The offer gets an expiry far ahead, so it is not expired and its countdown runs.
        SCREENS.put(UpdatesOfferActivity.class, () -> offer("December 31, 2099"));
    }

    /**
     * Id of the signed-in user, used to build the path of its bookmarks.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /**
     * Opens the poster's first update of a kind: it shows its details, and up next lists the
     * poster's updates of that kind only; tapping one opens it in place of this one.
     */
    private static void opens(Supplier<Update> kind, Class<? extends Activity> screen, int title, int info, int published,
                              int date, String dateText) throws Exception {
        // The screen's simple name serves as both the poster name and the id prefix, which keeps
        // each call's documents apart from the other calls' in the same test.
        String poster = screen.getSimpleName();
        post(poster + "1", kind.get(), "First", poster);
        post(poster + "2", kind.get(), "Second", poster);
        // Documents 3 and 4 are the negatives: the same kind from another poster, and another kind
        // from the same poster. Neither may appear in up next.
        post(poster + "3", kind.get(), "Someone else's", "Another poster");
        post(poster + "4", new Offer(), "Another kind", poster);

        Activity first = Host.launch(screen, new Intent().putExtra("docId", poster + "1"));
        assertEquals("First", text(first, title));
        assertEquals("Posted by " + poster, text(first, R.id.posted_by));
        assertEquals("All about First", text(first, info));
        // Screens without a date view are passed 0, which skips this check; the result screen is
        // one of them.
        if (date != 0) {
            assertEquals(dateText, text(first, date));
        }
        // The expected text formats the current date with a full month name, a two-digit day and
        // the year.
        assertEquals("Published on " + new SimpleDateFormat("MMMM dd, yyyy").format(new Date()), text(first, published));

        // Two rows are expected: the poster's two updates of this kind, the opened one included,
        // with Second at position 1.
        assertEquals(2, rows(first, R.id.upnext_recyclerview));
        // Event rows use their own layout with a different name view; every other kind uses the
        // offer row's name view.
        int nameId = screen == UpdatesEventActivity.class ? R.id.home_event_list_name : R.id.home_offer_list_name;
        assertEquals("Second", rowText(first, R.id.upnext_recyclerview, 1, nameId));
        // Tapping a row must finish this screen and start a new one, which is reached through
        // Host.follow and must show Second.
        row(first, R.id.upnext_recyclerview, 1).performClick();
        assertTrue(first.isFinishing());
        assertEquals("Second", text(Host.follow(first), title));
    }

    @Test
    public void eachUpdateShowsItsDetailsAndItsPostersOthersOfItsKind() throws Exception {
        opens(Event::new, UpdatesEventActivity.class, R.id.event_details_event_title, R.id.event_Details_event_info,
                R.id.event_Details_publish_date, R.id.event_date, "Dec 20");
        opens(Notice::new, UpdatesNoticeActivity.class, R.id.notice_details_notice_title, R.id.notice_Details_notice_info,
                R.id.notice_Details_publish_date, R.id.notice_date, "Dec 21");
        opens(JobCircular::new, UpdatesJobcircularActivity.class, R.id.jobcircular_details_jobcircular_title,
                R.id.jobcircular_Details_jobcircular_info, R.id.jobcircular_Details_publish_date, R.id.jobcircular_date, "Dec 22");
        // Results have no date view, so they pass 0 and null.
        opens(Result::new, UpdatesResultActivity.class, R.id.result_details_result_title, R.id.result_Details_result_info,
                R.id.result_Details_publish_date, 0, null);
    }

    @Test
    public void shareAndBookmarkOfAnUpdateThatIsGoneDoNothing() {
        // Launches every screen on an id that was never posted. The share and bookmark taps must
        // not fail, and they must not write a bookmark under that id.
        for (Class<? extends Activity> screen : SCREENS.keySet()) {
            Activity details = Host.launch(screen, new Intent().putExtra("docId", "gone"));
            details.findViewById(R.id.click_share_button).performClick();
            details.findViewById(R.id.click_bookmark_button).performClick();
            Host.settle();
            assertFalse(read("users/" + uid + "/mybookmarks/gone").exists());
        }
    }

    /** Once a screen is closed, others' likes and comments and the offer's countdown no longer reach it. */
    @Test
    public void aClosedScreenNoLongerFollowsLikesCommentsOrItsCountdown() {
        // For each kind, this posts one update, opens it, likes it and comments on it, then
        // destroys the screen. It then writes more likes and comments to check that the closed
        // screen no longer changes.
        for (Map.Entry<Class<? extends Activity>, Supplier<Update>> screen : SCREENS.entrySet()) {
            String id = screen.getKey().getSimpleName();
            post(id, screen.getValue().get(), id, "Rahman Store");
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen.getKey(), new Intent().putExtra("docId", id)).setup();
            Host.settle();
            Activity details = controller.get();
            // Unlike followed by like switches this user's single vote to a like, so the count
            // reads 1.
            details.findViewById(R.id.click_unlike_button).performClick();
            details.findViewById(R.id.click_like_button).performClick();
            EditText comment = details.findViewById(R.id.write_comment);
            comment.setText("Is it open to all?");
            // Sending from the keyboard's action posts the comment.
            comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
            Host.settle();
            assertEquals("1", text(details, R.id.like_count));
            assertEquals("Comments 1", text(details, R.id.comments_count_text));
            boolean isOffer = screen.getKey() == UpdatesOfferActivity.class;
            // Only the offer screen has a countdown; its text is captured before destroy so it can
            // be compared afterwards.
            String countdown = isOffer ? text(details, R.id.offer_details_expire_Date) : null;
            controller.pause().stop().destroy();

            // Every kind is stored in the "offers" collection, so these writes land under the same
            // document the screen showed.
            DocumentReference update = FirebaseFirestore.getInstance().collection("offers").document(id);
            update.collection("likes").document("someone").set(Collections.singletonMap("like", true));
            update.collection("comments").add(new Comment());
            // Two seconds of main-looper time let listener callbacks and countdown ticks run.
            // Unchanged text then shows that none of them reached the destroyed screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("1", text(details, R.id.like_count));
            assertEquals("Comments 1", text(details, R.id.comments_count_text));
            if (isOffer) {
                assertEquals(countdown, text(details, R.id.offer_details_expire_Date));
            }
        }
    }
}
