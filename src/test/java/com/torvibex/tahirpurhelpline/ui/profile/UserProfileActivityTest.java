/*
 * Robolectric tests drive the profile screen against Firestore documents and default preferences
 * written before launch, then check views, started intents and the stored documents. setUp signs a
 * user in, writes users/{uid} with three badge flags, caches the name and joined date in
 * preferences, and settles before any test opens the screen. The helpline and post helpers write a
 * public document and the user's own copy under the same id, so deletes can be checked on both
 * paths. The POSTS table runs one loop body over all five posts tabs, reading each value by its
 * index in the row. The tab, list and row helpers only find views after the tab has been selected
 * and the screen settled.
 */
package com.torvibex.tahirpurhelpline.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.kbeanie.multipicker.api.Picker;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Event;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Notice;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.model.Update;
import com.torvibex.tahirpurhelpline.ui.nationalhelpline.LocalHelplineActivity;
import com.torvibex.tahirpurhelpline.ui.profile.event.AddEditEvents;
import com.torvibex.tahirpurhelpline.ui.profile.helpline.AddEditServiceActivity;
import com.torvibex.tahirpurhelpline.ui.profile.jobCircular.AddEditJobCircular;
import com.torvibex.tahirpurhelpline.ui.profile.notice.AddEditNotices;
import com.torvibex.tahirpurhelpline.ui.profile.offer.AddEditOffers;
import com.torvibex.tahirpurhelpline.ui.profile.result.AddEditResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** My profile: its cached details and badges, the role entries, a new photo, and its tabs of my helplines and posts. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /** The posts tabs: position, my copies, the form, the row's name and menu views, the add button, the dialog's list. */
    private static final Object[][] POSTS = {
            {1, "myoffers", AddEditOffers.class, R.id.offer_list_profile_offer_name, R.id.offer_list_profile_more_icon_iv,
                    R.id.add_offers_btn, R.id.profile_helplines_list},
            {2, "myevents", AddEditEvents.class, R.id.event_title_name, R.id.more_icon, R.id.add_events_btn,
                    R.id.recyclerview_helpline_dialog},
            {3, "mynotices", AddEditNotices.class, R.id.notice_Name, R.id.more_icon, R.id.add_events_btn, R.id.recycler_view},
            {4, "myjobcirculars", AddEditJobCircular.class, R.id.profile_jobcircular_name, R.id.more_popup,
                    R.id.add_jobcircular_btn, R.id.dialog_helplines_list_recyclerView},
            {5, "myresults", AddEditResult.class, R.id.result_name_textview, R.id.more_icon_imageview_result, R.id.add_result_btn,
                    R.id.dialog_recyclerview}};

    /**
     * Set by setUp from Host.signIn; every users/ path and the localhelplines userId field are
     * built from it.
     */
    private String uid;
    /**
     * Single Firestore handle used only to seed documents; each helper settles after its writes.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void setUp() throws Exception {
        // The process is started before signing in, and the uid returned by signIn keys the users
        // document written next.
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Rahim Uddin");
        user.put("verified", true);
        user.put("star", true);
        user.put("adUser", true);
        // verified, star and adUser are the three flags the first test expects as the verified,
        // star and dollar badges.
        db.collection("users").document(uid).set(user);
        // What HomeFragment cached from users/{uid}.
        preferences().edit().putString("save_user_name", "Rahim Uddin").putString("user_joined_date", "Mar 03, 2021").apply();
        // Settles after both the set call and the preference apply, before any test launches the
        // screen.
        Host.settle();
    }

    private static SharedPreferences preferences() {
        // The screen's cached name, date and image and its role flags live here, so tests edit
        // this store before calling profile() to change what the screen shows.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static UserProfileActivity profile() {
        // An empty intent with no extras; each call launches a new activity that reads the
        // preferences as they are at that moment.
        return Host.launch(UserProfileActivity.class, new Intent());
    }

    /** Selects the tab at this position and returns the view of its page. */
    private static View tab(UserProfileActivity profile, int position) {
        TabLayout tabs = profile.findViewById(R.id.viewpagertab);
        // Selecting and settling must come first: the pager only creates a page after its tab is
        // shown, and before that the tag lookup returns null.
        tabs.getTabAt(position).select();
        Host.settle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; for
        // position 2 this finds the Events page.
        String name = "android:switcher:" + R.id.viewpager + ":" + position;
        Fragment page = profile.getSupportFragmentManager().findFragmentByTag(name);
        // requireView throws if the page has no view yet, so a failed lookup fails the test at
        // once.
        return page.requireView();
    }

    private static RecyclerView list(View parent, int id) {
        return parent.findViewById(id);
    }

    private static View row(View parent, int list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking
        // for one that is missing throws instead of returning a view.
        return list(parent, list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's menu icon, then "Delete", and confirms. */
    private static void delete(View row, int menu) {
        // The order matters: the icon opens the popup, the menu item opens the confirm dialog, and
        // only the positive answer runs the delete.
        row.findViewById(menu).performClick();
        Fixtures.menuItem("Delete");
        Fixtures.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static int resource(ImageView image) {
        // The cast requires a BitmapDrawable; Robolectric's shadow bitmap remembers the resource
        // it was decoded from, so the result compares directly with R.drawable ids.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * Writes helplines/{category in lower case}/accounts/{id} and users/{uid}/myhelplines/{id};
     * for "Plumber" the category id and document are "plumber". star is always the opposite of
     * basic, so a non-basic helpline is a starred one, which the edit intent check expects.
     */
    private void helpline(String id, String category, boolean basic, String type) {
        Map<String, Object> helpline = new HashMap<>();
        helpline.put("name", category + " Rahim");
        helpline.put("category", category);
        helpline.put("categoryId", category.toLowerCase());
        helpline.put("phone", "01711000000");
        helpline.put("basic", basic);
        helpline.put("star", !basic);
        helpline.put("business", false);
        helpline.put("verified", true);
        db.collection("helplines").document(category.toLowerCase()).collection("accounts").document(id).set(helpline);
        // type is added only after the public write, so the public document never carries it and
        // only the user's copy is marked, for example as "collaborated".
        if (type != null) {
            helpline.put("type", type);
        }
        db.collection("users").document(uid).collection("myhelplines").document(id).set(helpline);
        Host.settle();
    }

    /** An update posted as the forms post it: offers/{id} and my copy under the same id. */
    private <T extends Update> T post(String mine, String id, T update, String name, int hoursAgo) {
        // Fixtures.post writes the public document; hoursAgo sets how old the post is, which fixes
        // the newest-first order in the lists.
        Fixtures.post(id, update, name, "Rahim Store", hoursAgo);
        // The same object is written under the user's collection named by mine, so both documents
        // share the id.
        db.collection("users").document(uid).collection(mine).document(id).set(update);
        Host.settle();
        return update;
    }

    /**
     * Builds the model each collection holds; only offers use the expiry, and events get a fixed
     * time that the edit intent must carry back. Any name not listed, including "myresults", gets
     * a Result.
     */
    private static Update kind(String mine, String expires) {
        switch (mine) {
            case "myoffers":
                return Fixtures.offer(expires);
            case "myevents":
                Event event = new Event();
                event.setEventTime("06:30 PM");
                return event;
            case "mynotices":
                return new Notice();
            case "myjobcirculars":
                return new JobCircular();
            default:
                return new Result();
        }
    }

    private static String day(int daysFromNow) {
        // The day count is multiplied as a long, since 86,400,000 ms per day times an int would
        // otherwise overflow past about 24 days. The pattern uses the default locale, so day(3)
        // gives the month name in whatever language the test has set.
        return new SimpleDateFormat("MMMM dd, yyyy").format(new Date(System.currentTimeMillis() + daysFromNow * 86_400_000L));
    }

    @Test
    public void myProfileShowsMyCachedNameAndDateMyBadgesAndTheTabs() {
        UserProfileActivity profile = profile();
        assertEquals("Rahim Uddin", Fixtures.text(profile, R.id.profile_user_name));
        assertEquals("Joined On Mar 03, 2021", Fixtures.text(profile, R.id.when_user_joined));
        // Each badge matches one flag written in setUp: verified, star and adUser.
        assertEquals(R.drawable.ic_verified, resource(profile.findViewById(R.id.verified_badge)));
        assertEquals(R.drawable.ic_star_badge, resource(profile.findViewById(R.id.account_type_badge)));
        assertEquals(R.drawable.ic_dollar_badge, resource(profile.findViewById(R.id.add_user_badge)));
        // setUp sets no editor or premium preference, so both the dashboard and the premium entry
        // stay hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.admin_dashboard).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.this_helpline_layout).getVisibility());

        TabLayout tabs = profile.findViewById(R.id.viewpagertab);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        // Titles are collected in tab order, which is the position order the POSTS table relies
        // on.
        assertEquals(Arrays.asList("Helplines", "Offers", "Events", "Notices", "Job Circulars", "Results"), Arrays.asList(titles));

        profile.findViewById(R.id.profile_close_button).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void theAdminDashboardShowsToAnEditorAndThePremiumEntryToAPremiumHelpline() {
        // With the editor flag set, the dashboard and the view with id view both show and the
        // premium entry stays hidden.
        preferences().edit().putBoolean("user_is_an_editor", true).apply();
        UserProfileActivity editor = profile();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.admin_dashboard).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.this_helpline_layout).getVisibility());
        editor.findViewById(R.id.add_local_helpline).performClick();
        assertEquals(LocalHelplineActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // The editor flag is turned off in the same edit, so the second screen sees only the
        // premium flag.
        preferences().edit().putBoolean("user_is_an_editor", false).putBoolean("user_is_royal_spice", true).apply();
        UserProfileActivity premium = profile();
        assertEquals(View.GONE, premium.findViewById(R.id.admin_dashboard).getVisibility());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.this_helpline_layout).getVisibility());
        premium.findViewById(R.id.this_helpline_layout).performClick();
        assertEquals(ManagePremiumHelplines.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProfilePhotoPickedFromTheGalleryIsUploadedStoredAndShown() throws Exception {
        // Storage permissions are granted before setup so that choosing a photo needs no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so that controller.get() returns whichever activity instance is
        // current after the pick.
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        Host.settle();
        Fixtures.pickImage(controller.get(), R.id.profile_picture_change);

        String url = (String) Fixtures.read("users/" + uid).get("image");
        File uploaded = new File(Uri.parse(url).getPath());
        assertTrue(uploaded.isFile());
        assertEquals("ProfileImage", uploaded.getParentFile().getName());
        assertEquals(uid, uploaded.getParentFile().getParentFile().getName());
        // The name field survives, so the image link is written into users/{uid} without clearing
        // the other fields.
        assertEquals("Rahim Uddin", Fixtures.read("users/" + uid).get("name"));
        assertEquals(url, preferences().getString("save_profile_image", null));
        // Only the profile link is cached; the cover key stays absent.
        assertEquals(null, preferences().getString("save_cover_image", null));

        // The screen is made again and shows the new photo from the preferences: Picasso shows
        // its placeholder, then loads the photo on its own threads.
        ImageView photo = controller.get().findViewById(R.id.circle_profile_photo);
        assertEquals(R.drawable.light, resource(photo));
        // Waits at most 10000 ms in 50 ms steps, 200 rounds, idling the main looper and sleeping
        // real time in each round so background loading threads can finish.
        for (int waited = 0; resource(photo) == R.drawable.light && waited < 10000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("the placeholder stays", resource(photo) != R.drawable.light);
    }

    @Test
    public void aPhotoTakenWhileTheProfileIsMadeAgainIsStillUploaded() throws Exception {
        // Camera permission is needed too, since the positive answer below starts a capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        Host.settle();
        controller.get().findViewById(R.id.profile_picture_change).performClick();
        // The positive answer leads to a capture intent carrying MediaStore.EXTRA_OUTPUT; in the
        // gallery tests the negative answer opens the picker.
        Fixtures.answer(DialogInterface.BUTTON_POSITIVE);
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The camera app takes the photo while the profile is made again (a rotation).
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real 800 by 600 JPEG is written where the camera would save, so the file exists when
        // the result arrives.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        controller.recreate();
        Host.settle();
        // The result reaches the recreated instance with an empty intent, so the upload checked
        // below shows the new instance still found the file set up by the old one.
        shadowOf(controller.get()).callOnActivityResult(Picker.PICK_IMAGE_CAMERA, Activity.RESULT_OK, new Intent());
        Host.settle();

        String url = (String) Fixtures.read("users/" + uid).get("image");
        assertEquals("ProfileImage", new File(Uri.parse(url).getPath()).getParentFile().getName());
    }

    @Test
    public void aPhotoThatCannotBeReadIsReportedAndThePhotoButtonsWorkAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.change_cover_image).performClick();
        // Negative selects the gallery for the cover photo.
        Fixtures.answer(DialogInterface.BUTTON_NEGATIVE);
        File photo = File.createTempFile("cover", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picked file is returned as a file Uri in the result's data.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picker's copy is gone (storage cleared) before it is read.
        for (File copy : new File(profile.getFilesDir(), "multipicker").listFiles()) {
            copy.delete();
        }
        // Settling after the copies are deleted lets the read and upload run against the missing
        // files.
        Host.settle();

        // On the failure, the toast shows, the progress bar hides, both photo buttons are enabled
        // again and no coverimage field is written.
        assertEquals("Failed to upload image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(R.id.progressbar).getVisibility());
        assertTrue(profile.findViewById(R.id.change_cover_image).isEnabled() && profile.findViewById(R.id.profile_picture_change).isEnabled());
        assertEquals(null, Fixtures.read("users/" + uid).get("coverimage"));
    }

    @Test
    public void myHelplinesTabListsMyOwnAndCollaboratedHelplinesAndOpensOneForEditing() {
        // h1 is the user's own basic helpline; h2 is non-basic, so starred, and marked
        // collaborated in the user's copy.
        helpline("h1", "Electrician", true, null);
        helpline("h2", "Plumber", false, "collaborated");
        UserProfileActivity profile = profile();
        View helplines = tab(profile, 0);
        assertEquals(View.VISIBLE, helplines.findViewById(R.id.your_provided_helpline).getVisibility());
        assertEquals(2, list(helplines, R.id.user_profile_recyclerview).getAdapter().getItemCount());
        // Each row shows the category in the name view and "Basic" or "Standard" from the basic
        // flag.
        assertEquals("Electrician", Fixtures.text(row(helplines, R.id.user_profile_recyclerview, 0), R.id.user_helpline_name));
        assertEquals("Basic", Fixtures.text(row(helplines, R.id.user_profile_recyclerview, 0), R.id.type_of_helpline));
        assertEquals("Plumber", Fixtures.text(row(helplines, R.id.user_profile_recyclerview, 1), R.id.user_helpline_name));
        assertEquals("Standard", Fixtures.text(row(helplines, R.id.user_profile_recyclerview, 1), R.id.type_of_helpline));

        // The row's intent carries the user's document id, category id, full name and star flag to
        // the form.
        row(helplines, R.id.user_profile_recyclerview, 1).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddEditServiceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("h2", edit.getStringExtra("userDocId"));
        assertEquals("plumber", edit.getStringExtra("categoryId"));
        assertEquals("Plumber Rahim", edit.getStringExtra("name"));
        assertTrue(edit.getBooleanExtra("star", false));
        helplines.findViewById(R.id.add_helpline_btn).performClick();
        // The add button opens the same form with no extras at all.
        edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddEditServiceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(null, edit.getExtras());
    }

    @Test
    public void deletingMyOwnHelplineRemovesBothDocumentsAndLeavingACollaboratedOneOnlyMyCopy() {
        helpline("h1", "Electrician", true, null);
        helpline("h2", "Plumber", false, "collaborated");
        View helplines = tab(profile(), 0);

        // A copy without type deletes both the public account and the user's copy.
        delete(row(helplines, R.id.user_profile_recyclerview, 0), R.id.helpline_more);
        assertFalse(Fixtures.read("helplines/electrician/accounts/h1").exists());
        assertFalse(Fixtures.read("users/" + uid + "/myhelplines/h1").exists());
        assertEquals(1, list(helplines, R.id.user_profile_recyclerview).getAdapter().getItemCount());

        // After the first delete the list has shrunk, so row 0 is now the collaborated Plumber
        // helpline; only the user's copy goes and the public account stays.
        delete(row(helplines, R.id.user_profile_recyclerview, 0), R.id.helpline_more);
        assertTrue(Fixtures.read("helplines/plumber/accounts/h2").exists());
        assertFalse(Fixtures.read("users/" + uid + "/myhelplines/h2").exists());
        assertEquals(0, list(helplines, R.id.user_profile_recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void deletingASecondHelplineWhileTheFirstDeleteIsOnItsWayRemovesEachRowOnce() {
        helpline("h1", "Electrician", true, null);
        helpline("h2", "Plumber", false, null);
        View helplines = tab(profile(), 0);
        // Here the positive button is clicked directly rather than through delete, so row 1 is
        // deleted while the first delete is still under way.
        row(helplines, R.id.user_profile_recyclerview, 0).findViewById(R.id.helpline_more).performClick();
        Fixtures.menuItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        delete(row(helplines, R.id.user_profile_recyclerview, 1), R.id.helpline_more);

        assertFalse(Fixtures.read("users/" + uid + "/myhelplines/h1").exists());
        assertFalse(Fixtures.read("users/" + uid + "/myhelplines/h2").exists());
        // Two helplines and two deletes leave zero rows, so no row was removed twice.
        assertEquals(0, list(helplines, R.id.user_profile_recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void eachPostsTabListsMyPostsNewestFirstAndOpensOneForEditing() {
        // Per tab, the old post is five hours old and expired yesterday, the new one an hour old
        // and expiring in three days.
        for (Object[] tab : POSTS) {
            String mine = (String) tab[1];
            post(mine, mine + "-old", kind(mine, day(-1)), "Old " + mine, 5);
            post(mine, mine + "-new", kind(mine, day(3)), "New " + mine, 1);
        }
        UserProfileActivity profile = profile();
        for (Object[] tab : POSTS) {
            String mine = (String) tab[1];
            // tab[0] is the tab position and tab[3] the row's name view.
            View page = tab(profile, (Integer) tab[0]);
            assertEquals(View.VISIBLE, page.findViewById(R.id.your_provided_offers).getVisibility());
            assertEquals(2, list(page, R.id.user_profile_recyclervieww).getAdapter().getItemCount());
            assertEquals("New " + mine, Fixtures.text(row(page, R.id.user_profile_recyclervieww, 0), (Integer) tab[3]));
            assertEquals("Old " + mine, Fixtures.text(row(page, R.id.user_profile_recyclervieww, 1), (Integer) tab[3]));

            row(page, R.id.user_profile_recyclervieww, 0).performClick();
            Intent edit = shadowOf(profile).getNextStartedActivity();
            assertEquals(((Class<?>) tab[2]).getName(), edit.getComponent().getClassName());
            // Every kind is opened with the same "offer..." extra keys, events and results
            // included.
            assertEquals(mine + "-new", edit.getStringExtra("offerDocId"));
            assertEquals("New " + mine, edit.getStringExtra("offerName"));
            assertEquals("h1", edit.getStringExtra("offerhelplineDocId"));
            assertEquals("Rahim Store", edit.getStringExtra("offerUserName"));
            assertEquals("All about New " + mine, edit.getStringExtra("offerDescripiton"));
            // Only events add the fixed time that kind() gave them.
            if (tab[2] == AddEditEvents.class) {
                assertEquals("06:30 PM", edit.getStringExtra("offerEventTime"));
            }
            if (tab[2] == AddEditOffers.class) {
                assertEquals("electrician", edit.getStringExtra("categoryId"));
                // Only offers carry the category and expiry; yesterday's expiry is shown as "Offer
                // Expired" and the future one as its date.
                assertEquals(day(3), edit.getStringExtra("offerExpireDate"));
                assertEquals("Offer expires " + day(3), Fixtures.text(row(page, R.id.user_profile_recyclervieww, 0),
                        R.id.offer_list_expired_date));
                assertEquals("Offer Expired", Fixtures.text(row(page, R.id.user_profile_recyclervieww, 1),
                        R.id.offer_list_expired_date));
            }
        }
    }

    @Test
    public void deletingAPostFromItsMenuRemovesItAndMyCopy() {
        for (Object[] tab : POSTS) {
            // One post per collection, with id "p-" plus the collection name.
            post((String) tab[1], "p-" + tab[1], kind((String) tab[1], day(3)), "Sale", 1);
        }
        UserProfileActivity profile = profile();
        for (Object[] tab : POSTS) {
            View page = tab(profile, (Integer) tab[0]);
            // tab[4] is the row's menu view for this kind.
            delete(row(page, R.id.user_profile_recyclervieww, 0), (Integer) tab[4]);
            // All five kinds are removed from offers/, the single public collection, as well as
            // from the user's copy.
            assertFalse(Fixtures.read("offers/p-" + tab[1]).exists());
            assertFalse(Fixtures.read("users/" + uid + "/" + tab[1] + "/p-" + tab[1]).exists());
            assertEquals(0, list(page, R.id.user_profile_recyclervieww).getAdapter().getItemCount());
        }
    }

    @Test
    public void eachAddButtonPicksOneOfMyLocalHelplinesOrHelplinesAndOpensTheForm() {
        UserProfileActivity profile = profile();
        // With no helplines and no local helplines yet, the offer button only shows a snackbar.
        tab(profile, 1).findViewById(R.id.add_offers_btn).performClick();
        Host.settle();
        assertEquals("You don't have any helpline to create offer", Fixtures.snackbar(profile));

        helpline("h1", "Electrician", false, null);
        Map<String, Object> local = new HashMap<>();
        local.put("name", "Ward Office");
        local.put("phone", "01811000000");
        local.put("userId", uid);
        db.collection("localhelplines").document("l1").set(local);
        // The same map is rewritten with another owner as l2, which the pickers must leave out.
        local.put("userId", "someone-else");
        db.collection("localhelplines").document("l2").set(local);
        Host.settle();
        for (Object[] tab : POSTS) {
            // tab[5] is the kind's add button and tab[6] the list inside the dialog it opens.
            tab(profile, (Integer) tab[0]).findViewById((Integer) tab[5]).performClick();
            Host.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView helplines = dialog.findViewById((Integer) tab[6]);
            // Two rows: the user's local helpline l1 first, then the helpline h1; l2 is excluded.
            assertEquals(2, helplines.getAdapter().getItemCount());
            assertEquals("Ward Office", Fixtures.text(helplines.findViewHolderForAdapterPosition(0).itemView, R.id.user_helpline_name));
            assertEquals("Electrician", Fixtures.text(helplines.findViewHolderForAdapterPosition(1).itemView, R.id.user_helpline_name));

            // The offer is made for the helpline, the others for the local helpline.
            boolean offer = tab[2] == AddEditOffers.class;
            // Row 1 is the helpline and row 0 the local helpline.
            helplines.findViewHolderForAdapterPosition(offer ? 1 : 0).itemView.performClick();
            Host.settle();
            assertFalse(dialog.isShowing());
            Intent create = shadowOf(profile).getNextStartedActivity();
            assertEquals(((Class<?>) tab[2]).getName(), create.getComponent().getClassName());
            assertEquals(offer ? "h1" : "l1", create.getStringExtra("helplineId"));
            assertEquals(offer ? "Electrician Rahim" : "Ward Office", create.getStringExtra("username"));
            assertEquals(offer ? "01711000000" : "01811000000", create.getStringExtra("phone"));
            if (offer) {
                assertEquals("electrician", create.getStringExtra("categoryId"));
                assertEquals("Electrician", create.getStringExtra("category"));
                // star is true because h1 was written with basic false.
                assertTrue(create.getBooleanExtra("star", false));
                assertTrue(create.getBooleanExtra("verified", false));
            }
        }
    }

    @Test
    public void aPostDeletedWhileAnotherDeleteIsPendingIsTheOneChosen() {
        for (Object[] tab : POSTS) {
            String[] names = {"A", "B", "C"};
            for (int i = 0; i < names.length; i++) {
                post((String) tab[1], names[i] + tab[1], kind((String) tab[1], day(3)), names[i], i + 1);
            }
        }
        UserProfileActivity profile = profile();
        for (Object[] tab : POSTS) {
            View page = tab(profile, (Integer) tab[0]);
            // A is confirmed, and B's menu opened while A's deletes are still on their way.
            row(page, R.id.user_profile_recyclervieww, 0).findViewById((Integer) tab[4]).performClick();
            Fixtures.menuItem("Delete");
            Dialog confirm = ShadowDialog.getLatestDialog();
            (confirm instanceof AlertDialog ? ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE)
                    : ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
            delete(row(page, R.id.user_profile_recyclervieww, 1), (Integer) tab[4]);

            assertFalse(Fixtures.read("offers/B" + tab[1]).exists());
            assertFalse(Fixtures.read("users/" + uid + "/" + tab[1] + "/B" + tab[1]).exists());
            assertTrue(Fixtures.read("users/" + uid + "/" + tab[1] + "/C" + tab[1]).exists());
            assertEquals(1, list(page, R.id.user_profile_recyclervieww).getAdapter().getItemCount());
            assertEquals("C", Fixtures.text(row(page, R.id.user_profile_recyclervieww, 0), (Integer) tab[3]));
        }
    }

    @Test
    public void leavingBeforeThePickersQueriesReturnIsQuiet() {
        for (Object[] tab : POSTS) {
            // A new screen per tab, because each loop destroys the one before.
            ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
            Host.settle();
            tab(controller.get(), (Integer) tab[0]).findViewById((Integer) tab[5]).performClick();
            // The screen is destroyed before settling, so the picker's queries return after it is
            // gone and must show no snackbar.
            controller.pause().stop().destroy();
            Host.settle();
            assertEquals(null, Fixtures.snackbar(controller.get()));
        }
    }

    @Test
    public void myOffersShowTheirExpiryOnADeviceInAnotherLanguage() {
        Locale language = Locale.getDefault();
        // The old locale is saved and restored in finally, so later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            post("myoffers", "o1", Fixtures.offer(day(3)), "Sale", 1);
            View page = tab(profile(), 1);
            // day(3) is formatted with the German default here, so the screen must show the same
            // German month text.
            assertEquals("Offer expires " + day(3), Fixtures.text(row(page, R.id.user_profile_recyclervieww, 0), R.id.offer_list_expired_date));
        } finally {
            Locale.setDefault(language);
        }
    }
}
