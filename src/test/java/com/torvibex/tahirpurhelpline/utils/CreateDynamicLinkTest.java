/*
 * Robolectric tests of sharing an update and opening the shared link. shareAndOpen posts an
 * update, launches its screen by docId, clicks share and captures the ACTION_SEND intent. It
 * checks the text prefix, then asks the PackageManager which activity the share.example deep link
 * resolves to. Last, it launches the screen with the link cut from the end of the text and checks
 * that the title is shown. One test runs this for all five update kinds; the other opens a link
 * that cannot be resolved.
 */
package com.torvibex.tahirpurhelpline.utils;

import static com.torvibex.tahirpurhelpline.Fixtures.post;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateDynamicLinkTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /**
     * Shares the update from its screen, then opens the shared link as Android does: the link's
     * deep link (http://share.example/<path>?shareId=...) picks the screen by the manifest's
     * filters, and the screen shows that update.
     */
    private static void shareAndOpen(Update update, Class<? extends Activity> screen, String path, int title) throws Exception {
        // The document id, title and poster all come from path; for example "tahnotices" gives the
        // document "u-tahnotices" titled "Shared tahnotices" by "Poster".
        post("u-" + path, update, "Shared " + path, "Poster");
        Activity from = Host.launch(screen, new Intent().putExtra("docId", "u-" + path));
        from.findViewById(R.id.click_share_button).performClick();
        Host.settle();
        Intent share = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Shared " + path + " by Poster https://links.example/", text.substring(0, text.lastIndexOf('/') + 1));

        // This deep link is built by hand with shareId equal to the document id, and it is only
        // resolved, never launched. The check proves that the manifest's filters map the path to
        // the expected screen class.
        Uri deepLink = Uri.parse("http://share.example/" + path + "?shareId=u-" + path);
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, deepLink), 0).activityInfo.name);
        // The shared link is everything after the last space of the text, which is the URL itself.
        Activity opened = Host.launch(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1))));
        assertEquals("Shared " + path, text(opened, title));
    }

    @Test
    public void eachUpdatesSharedLinkOpensItOnItsScreen() throws Exception {
        // Only the offer gets fields set beyond what post writes; the other four kinds are posted
        // as freshly constructed models.
        Offer offer = new Offer();
        offer.setCategory("Food");
        offer.setUserProfile("https://img.example/shop.png");
        offer.setExpireDate("December 31, 2099");
        offer.setTerms("");
        offer.setOfferItems(new ArrayList<>());
        shareAndOpen(offer, UpdatesOfferActivity.class, "tahupdates", R.id.offer_details_offer_title);
        shareAndOpen(new Event(), UpdatesEventActivity.class, "tahevents", R.id.event_details_event_title);
        shareAndOpen(new Notice(), UpdatesNoticeActivity.class, "tahnotices", R.id.notice_details_notice_title);
        shareAndOpen(new Result(), UpdatesResultActivity.class, "tahresults", R.id.result_details_result_title);
        shareAndOpen(new JobCircular(), UpdatesJobcircularActivity.class, "tahjobcirculars", R.id.jobcircular_details_jobcircular_title);
    }

    @Test
    public void aLinkThatCannotBeResolvedLeavesTheScreenEmpty() throws Exception {
        // A valid share is made first, so the failure below comes from the unknown link itself
        // rather than from an empty store.
        shareAndOpen(new Notice(), UpdatesNoticeActivity.class, "tahnotices", R.id.notice_details_notice_title);
        Activity opened = Host.launch(UpdatesNoticeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/unknown")));
        assertEquals("Failed to load link", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(opened, R.id.notice_details_notice_title));
        assertNull(shadowOf(opened).getNextStartedActivity());
    }
}
