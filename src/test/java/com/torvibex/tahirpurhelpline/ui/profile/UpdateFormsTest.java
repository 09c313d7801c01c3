/*
 * Robolectric tests for the five posting forms, launched with the extras of a new post. Each test
 * fills the form and saves it. The checks cover the offers document, the user's own copy, the
 * uploaded cover file, the push messages and the notification. setUp stores two device tokens, one
 * under the signed-in uid and one under another id, so each new post is expected to push exactly
 * twice. save() gathers the checks shared by every new post. The edit tests instead launch forms
 * with offer-prefixed extras of an existing post and check that the stored date, time and cover
 * are kept. Two further tests recreate a form while a camera capture is under way and switch the
 * default locale.
 */
package com.torvibex.tahirpurhelpline.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Token;
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular.UpdatesJobcircularActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity;
import com.torvibex.tahirpurhelpline.ui.profile.event.AddEditEvents;
import com.torvibex.tahirpurhelpline.ui.profile.jobCircular.AddEditJobCircular;
import com.torvibex.tahirpurhelpline.ui.profile.notice.AddEditNotices;
import com.torvibex.tahirpurhelpline.ui.profile.offer.AddEditOffers;
import com.torvibex.tahirpurhelpline.ui.profile.result.AddEditResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The five posting forms: each posts, uploads its cover and pushes to every stored token; an edit keeps its id and date. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFormsTest {

    /**
     * The id returned by sign-in; it names the user's own collections and the token document for
     * this device.
     */
    private String uid;
    /**
     * The token stored for the signed-in user, one of the two addresses save() expects a push to.
     */
    private String device;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device = Fixtures.deviceToken();
        // The set calls are only queued; the settle below flushes both writes before any test
        // starts.
        FirebaseFirestore.getInstance().collection("tokens").document(uid).set(new Token(device));
        FirebaseFirestore.getInstance().collection("tokens").document("other").set(new Token("another-device"));
        Host.settle();
    }

    private static Intent created() {
        // Extras for a new post. There is no offerDocId, unlike the edit tests, which pass one.
        return new Intent().putExtra("helplineId", "h1").putExtra("username", "Rahim Store").putExtra("phone", "01711000000");
    }

    private static void fill(Activity form, int name, int description) {
        ((TextView) form.findViewById(name)).setText("Eid fair");
        ((TextView) form.findViewById(description)).setText("All week at the school field");
    }

    private static List<DocumentSnapshot> offers() {
        // A nested array lets the listener lambda store the documents, because it cannot assign a
        // captured local.
        DocumentSnapshot[][] read = new DocumentSnapshot[1][];
        FirebaseFirestore.getInstance().collection("offers").get()
                .addOnSuccessListener(snapshot -> read[0] = snapshot.getDocuments().toArray(new DocumentSnapshot[0]));
        Host.settle();
        return Arrays.asList(read[0]);
    }

    private static String today(String pattern) {
        // SimpleDateFormat uses the default locale and time zone, so the expected strings follow
        // whatever Locale.setDefault last set.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Picks a cover, saves, and returns the one update written to offers/, after checking the
     * user's copy under the same id, the uploaded cover, and one push per stored token, whose
     * notification here opens the screen.
     */
    private DocumentSnapshot save(Activity form, int saveButton, String mine, String pushType, Class<?> screen, String coverFolder)
            throws Exception {
        // The cover is chosen before saving; anOfferNeedsACoverAndAnElevenDigitPhone shows that a
        // save without one writes nothing.
        Fixtures.pickCover(form);
        form.findViewById(saveButton).performClick();
        Host.settle();

        List<DocumentSnapshot> offers = offers();
        // Exactly one document is expected, so a test using save() must start with offers empty.
        assertEquals(1, offers.size());
        DocumentSnapshot posted = offers.get(0);
        String id = posted.getId();
        // The user's copy sits under users/<uid>/<mine>/<id> with the same id as the offers
        // document, and its name and create date must match.
        DocumentSnapshot mineCopy = Fixtures.read("users/" + uid + "/" + mine + "/" + id);
        assertEquals(posted.get("name"), mineCopy.get("name"));
        assertEquals(posted.get("offerCreateDate"), mineCopy.get("offerCreateDate"));
        // coverImage is stored as a URI string. Its path must be an existing local file in a
        // folder named coverFolder, for example coverimage for offers or eventimage for events.
        File cover = new File(Uri.parse((String) posted.get("coverImage")).getPath());
        assertTrue(cover.isFile());
        assertEquals(coverFolder, cover.getParentFile().getName());

        List<JSONObject> pushes = Fixtures.pushes(2);
        // One push per stored token. Comparing the targets as sets ignores the order they were
        // sent in.
        assertEquals(2, pushes.size());
        assertEquals(new HashSet<>(Arrays.asList(device, "another-device")),
                new HashSet<>(Arrays.asList(pushes.get(0).getString("to"), pushes.get(1).getString("to"))));
        for (JSONObject push : pushes) {
            // The push type can differ from the stored type: a job circular is stored as
            // jobcircular but pushed as job.
            assertEquals(pushType, push.getJSONObject("data").getString("type"));
            assertEquals(id, push.getJSONObject("data").getString("docId"));
        }
        // The notification's content intent must open the given screen with the same docId.
        Intent tap = shadowOf(Fixtures.lastNotification().contentIntent).getSavedIntent();
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        assertEquals(id, tap.getStringExtra("docId"));
        return posted;
    }

    @Test
    public void postingAnOfferWithAnItemStoresItForTheHelplineAndPushesIt() throws Exception {
        AddEditOffers form = Host.launch(AddEditOffers.class, created().putExtra("profilePic", "file:///rahim.png")
                .putExtra("category", "Grocery").putExtra("categoryId", "c1").putExtra("verified", true));
        fill(form, R.id.offer_name_ET, R.id.offer_desc_ET);
        form.findViewById(R.id.add_offer_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_name_et)).setText("Tea");
        ((EditText) dialog.findViewById(R.id.offer_item_et)).setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // A row is the item name, four spaces, the number and "% off": "Tea" and "10" give "Tea
        // 10% off", the same string stored in offerItems.
        assertEquals("Tea    10% off", Fixtures.rowText(form, R.id.offer_item_list, 0, R.id.details_item_name));

        DocumentSnapshot offer = save(form, R.id.save_btn_tv, "myoffers", "offer", UpdatesOfferActivity.class, "coverimage");
        assertEquals("offer", offer.get("type"));
        assertEquals(Collections.singletonList("Tea    10% off"), offer.get("offerItems"));
        // With no date picked, an offer's expireDate is today in the long "MMMM dd, yyyy" form;
        // the other forms use "MMM dd".
        assertEquals(today("MMMM dd, yyyy"), offer.get("expireDate"));
        assertEquals("c1", offer.get("categoryId"));
        assertEquals("h1", offer.get("helplineDocId"));
        assertEquals(true, offer.get("helplineVerified"));
        // The notification text is built from the username extra followed by "added an offer.".
        assertEquals("Rahim Store added an offer.", Fixtures.lastNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anOfferNeedsACoverAndAnElevenDigitPhone() throws Exception {
        AddEditOffers form = Host.launch(AddEditOffers.class, created().putExtra("category", "Grocery"));
        fill(form, R.id.offer_name_ET, R.id.offer_desc_ET);
        // The first save has no cover, so it stops at the toast.
        form.findViewById(R.id.save_btn_tv).performClick();
        assertEquals("Cover image required", ShadowToast.getTextOfLatestToast());

        Fixtures.pickCover(form);
        ((TextView) form.findViewById(R.id.offer_phone_ET)).setText("0171100000");
        form.findViewById(R.id.save_btn_tv).performClick();
        Host.settle();
        assertEquals("Enter valid phone number", ((TextView) form.findViewById(R.id.offer_phone_ET)).getError().toString());
        // Neither refused attempt wrote anything to offers.
        assertTrue(offers().isEmpty());
    }

    @Test
    public void postingAnEventStoresTodaysDateAndTimeAndPushesIt() throws Exception {
        // The time is taken before launch; eventTime may match it or the time after saving, so the
        // test still passes if a minute boundary is crossed.
        String launched = today("hh:mm a");
        Activity form = Host.launch(AddEditEvents.class, created());
        fill(form, R.id.event_name_et, R.id.event_desc_et);
        DocumentSnapshot event = save(form, R.id.save_btn, "myevents", "event", UpdatesEventActivity.class, "eventimage");
        assertEquals("event", event.get("type"));
        assertEquals(today("MMM dd"), event.get("expireDate"));
        assertTrue(Arrays.asList(launched, today("hh:mm a")).contains(event.get("eventTime")));
        assertEquals("Rahim Store", event.get("userName"));
    }

    @Test
    public void postingANoticeStoresItAndPushesIt() throws Exception {
        Activity form = Host.launch(AddEditNotices.class, created());
        fill(form, R.id.notice_name_et, R.id.notice_desc_et);
        DocumentSnapshot notice = save(form, R.id.save_offer, "mynotices", "notice", UpdatesNoticeActivity.class, "noticeimage");
        assertEquals("notice", notice.get("type"));
        assertEquals(today("MMM dd"), notice.get("expireDate"));
        assertEquals("01711000000", notice.get("phone"));
    }

    @Test
    public void postingAJobCircularStoresItAndPushesItAsAJob() throws Exception {
        Activity form = Host.launch(AddEditJobCircular.class, created());
        fill(form, R.id.jobcircular_name_et, R.id.jobcircular_desc_et);
        DocumentSnapshot circular = save(form, R.id.save_offer, "myjobcirculars", "job", UpdatesJobcircularActivity.class,
                "jobcircularimage");
        assertEquals("jobcircular", circular.get("type"));
        assertEquals(today("MMM dd"), circular.get("expireDate"));
    }

    @Test
    public void postingAResultStoresItAndPushesIt() throws Exception {
        Activity form = Host.launch(AddEditResult.class, created());
        // The form's heading in create mode, where no offerDocId is passed.
        assertEquals("Create a Result", Fixtures.text(form, R.id.offer_create));
        fill(form, R.id.result_name_et, R.id.result_desc_et);
        DocumentSnapshot result = save(form, R.id.save_offer, "myresults", "result", UpdatesResultActivity.class, "resultimage");
        assertEquals("result", result.get("type"));
        assertEquals("h1", result.get("helplineDocId"));
        assertEquals("Rahim Store", result.get("userName"));
    }

    @Test
    public void aResultNeedsAName() throws Exception {
        Activity form = Host.launch(AddEditResult.class, created());
        Fixtures.pickCover(form);
        // A cover is set but the name is empty, so the name field gets the error.
        form.findViewById(R.id.save_offer).performClick();
        Host.settle();
        assertEquals("Result name required", ((TextView) form.findViewById(R.id.result_name_et)).getError().toString());
        assertTrue(offers().isEmpty());
    }

    @Test
    public void editingKeepsTheIdAndTheStoredDateAndTime() throws Exception {
        // The stored expiry is 60 days ahead, so it can only come from the extra and never equals
        // today's date.
        String stored = new SimpleDateFormat("MMM dd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        Object[][] forms = {{AddEditEvents.class, R.id.save_btn, "myevents"}, {AddEditNotices.class, R.id.save_offer, "mynotices"},
                {AddEditJobCircular.class, R.id.save_offer, "myjobcirculars"}, {AddEditResult.class, R.id.save_offer, "myresults"}};
        for (Object[] edited : forms) {
            // Each form edits its own id, so the four saves land in four separate documents; the
            // final count checks that no extra ones were added.
            String id = "u-" + edited[2];
            Activity form = Host.launch(((Class<?>) edited[0]).asSubclass(Activity.class), new Intent().putExtra("offerDocId", id)
                    .putExtra("offerhelplineDocId", "h1").putExtra("offerName", "Eid fair").putExtra("offerUserName", "Rahim Store")
                    .putExtra("offerCoverImage", "file:///fair.png").putExtra("offerExpireDate", stored)
                    .putExtra("offerDescripiton", "At the field").putExtra("offerPhone", "01711000000")
                    .putExtra("offerEventTime", "06:30 PM"));
            // Saved with no field changed and no new cover picked, so every stored value must come
            // from the extras.
            form.findViewById((Integer) edited[1]).performClick();
            Host.settle();

            DocumentSnapshot saved = Fixtures.read("offers/" + id);
            // A result is expected to store no expireDate, and only an event an eventTime.
            assertEquals(edited[0] == AddEditResult.class ? null : stored, saved.get("expireDate"));
            assertEquals(edited[0] == AddEditEvents.class ? "06:30 PM" : null, saved.get("eventTime"));
            assertEquals("file:///fair.png", saved.get("coverImage"));
            assertEquals("Eid fair", Fixtures.read("users/" + uid + "/" + edited[2] + "/" + id).get("name"));
        }
        assertEquals(4, offers().size());
    }

    @Test
    public void aPhotoTakenWhileTheFormIsMadeAgainBecomesItsCover() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(AddEditOffers.class, AddEditEvents.class, AddEditNotices.class,
                AddEditJobCircular.class, AddEditResult.class)) {
            // setup drives the form to resumed, and the controller is kept so the same form can be
            // recreated later.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, created()).setup();
            Host.settle();
            controller.get().findViewById(R.id.upload_offer_photo).performClick();
            // Answers the dialog opened by the photo button with its positive button, which leads
            // to the camera intent read next.
            Fixtures.answer(DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
            // Android makes the form again while the camera app is open; then the camera writes the photo.
            controller.recreate();
            // The photo is written to the EXTRA_OUTPUT path only after the recreate, so the new
            // form instance must still know that path.
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
            // The result reaches the recreated form with null data, so the cover can only come
            // from the output file.
            shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
            Host.settle();
            // The form's simple name is the failure message, so it shows which of the five forms
            // failed.
            assertTrue(type.getSimpleName(),
                    ((ImageView) controller.get().findViewById(R.id.offers_cover_image)).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void editingOnADeviceInAnotherLanguageShowsTheStoredExpiry() {
        // The default locale is saved here and restored in finally, so later tests format dates as
        // before.
        Locale language = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Date later = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
            Object[][] forms = {{AddEditOffers.class, R.id.offer_date_tv, "MMMM dd, yyyy"}, {AddEditEvents.class, R.id.event_date_tv, "MMM dd"},
                    {AddEditNotices.class, R.id.notice_date_tv, "MMM dd"}, {AddEditJobCircular.class, R.id.jobcircular_date_tv, "MMM dd"}};
            for (Object[] edited : forms) {
                // The date is formatted under the German locale. The form's date view must show
                // exactly this stored text.
                String stored = new SimpleDateFormat((String) edited[2]).format(later);
                Activity form = Host.launch(((Class<?>) edited[0]).asSubclass(Activity.class),
                        new Intent().putExtra("offerDocId", "u1").putExtra("offerExpireDate", stored));
                assertEquals(stored, Fixtures.text(form, (Integer) edited[1]));
            }
        } finally {
            Locale.setDefault(language);
        }
    }
}
