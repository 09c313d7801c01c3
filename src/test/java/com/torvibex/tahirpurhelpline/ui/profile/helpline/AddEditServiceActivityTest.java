/*
 * Robolectric tests for the add and edit helpline form, using AddHelplineFragmentTest's helpers
 * for sign-in, filling fields and reading the saved helplines. setUp signs in and points the
 * firebase.storage.dir property at a new temporary folder, so uploads land there. form launches
 * the screen with an intent and, only when a category is given, selects it, fills four fields and
 * taps a package card. Tests then save and check the screen, the stored account, or the refusal
 * messages for a plain user, an admin and an edit opened with the profile's extras.
 */
package com.torvibex.tahirpurhelpline.ui.profile.helpline;

import static com.torvibex.tahirpurhelpline.Fixtures.snackbar;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static com.torvibex.tahirpurhelpline.ui.main.add.AddHelplineFragmentTest.PHOTO;
import static com.torvibex.tahirpurhelpline.ui.main.add.AddHelplineFragmentTest.added;
import static com.torvibex.tahirpurhelpline.ui.main.add.AddHelplineFragmentTest.fill;
import static com.torvibex.tahirpurhelpline.ui.main.add.AddHelplineFragmentTest.hasOne;
import static com.torvibex.tahirpurhelpline.ui.main.add.AddHelplineFragmentTest.myHelplines;
import static com.torvibex.tahirpurhelpline.ui.main.add.AddHelplineFragmentTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AddEditServiceActivityTest {

    /**
     * Gives each test a new folder, removed afterwards, that holds both the storage folder and the
     * picked photos.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    private String uid;

    @Before
    public void setUp() throws Exception {
        uid = signedIn();
        // The folder is created before the property is set, so the path exists when uploads write
        // to it.
        System.setProperty("firebase.storage.dir", gallery.newFolder("storage").getPath());
    }

    /** The screen the intent opens, filled in with a helpline in the given category and package when a category is given. */
    private static Activity form(Intent intent, String category, int packageCard) {
        Activity form = Host.launch(AddEditServiceActivity.class, intent);
        Spinner categories = form.findViewById(R.id.category_spinner);
        // With a null category nothing is filled and packageCard is not used, so callers pass 0
        // for it.
        if (category != null) {
            for (int i = 0; i < categories.getCount(); i++) {
                // The loop selects the item equal to the category; with no match the spinner keeps
                // its default.
                if (categories.getItemAtPosition(i).equals(category)) {
                    categories.setSelection(i);
                }
            }
            fill(form, R.id.name, "Karim Plumbing");
            fill(form, R.id.phone, "01711222333");
            fill(form, R.id.address, "Bazar Road");
            fill(form, R.id.about_helpline, "Pipes and pumps");
            // The package card is tapped last and then settled, after the category and fields are
            // in place.
            form.findViewById(packageCard).performClick();
            Host.settle();
        }
        return form;
    }

    private static void save(Activity form) {
        form.findViewById(R.id.save_btn).performClick();
        Host.settle();
    }

    @Test
    public void aUserAddsAHelplineFromTheProfile() {
        Activity form = form(new Intent(), "Plumber", R.id.basic_card);
        assertEquals("Add Helpline", text(form, R.id.helpline_create));
        // The image section stays hidden for a user who is not an admin.
        assertEquals(View.GONE, form.findViewById(R.id.image_portion).getVisibility());
        save(form);

        assertTrue(form.isFinishing());
        Map<String, Object> account = added(uid, "plumber");
        assertEquals("Karim Plumbing", account.get("name"));
        assertEquals("01711222333", account.get("phone"));
        assertEquals("Plumber", account.get("category"));
        assertEquals(PHOTO, account.get("image"));
        assertEquals(true, account.get("basic"));
        // A user who is not an admin saves a basic helpline that is unverified.
        assertEquals(false, account.get("verified"));
    }

    @Test
    public void aPlainUserWithAHelplineCannotAddASecond() {
        // With one helpline already stored, opening an empty form shows the limit message and
        // disables save.
        hasOne(uid);
        Activity form = form(new Intent(), null, 0);

        assertEquals("You cannot add more than 1 helpline", snackbar(form));
        assertFalse(form.findViewById(R.id.save_btn).isEnabled());
    }

    @Test
    public void editingMyHelplineChangesBothCopies() {
        // A helpline is created first through the start card so its document id can be passed for
        // the edit.
        save(form(new Intent(), "Plumber", R.id.start_card));
        String id = myHelplines(uid).get(0).getId();

        // as the profile's list of my helplines opens it
        Activity form = form(new Intent().putExtra("name", "Karim Plumbing").putExtra("phone", "01711222333")
                .putExtra("address", "Bazar Road").putExtra("category", "Plumber").putExtra("categoryId", "plumber")
                .putExtra("company", "").putExtra("about", "Pipes and pumps").putExtra("basic", false)
                .putExtra("star", true).putExtra("verified", true).putExtra("bussiness", false)
                .putExtra("pofileImage", PHOTO).putExtra("userDocId", id), null, 0);
        assertEquals("Edit Helpline", text(form, R.id.helpline_create));
        assertEquals("Bazar Road", text(form, R.id.address));
        // In edit mode the category comes from the extras and the spinner is disabled, so it
        // cannot change.
        assertFalse(form.findViewById(R.id.category_spinner).isEnabled());
        assertEquals("Plumber", ((Spinner) form.findViewById(R.id.category_spinner)).getSelectedItem());
        assertTrue(form.findViewById(R.id.save_btn).isEnabled());
        fill(form, R.id.phone, "01999888777");
        fill(form, R.id.company, "Karim & Sons");
        save(form);

        assertTrue(form.isFinishing());
        Map<String, Object> account = added(uid, "plumber");
        // The edit keeps one plumber account and changes phone and company, while star and
        // verified keep the values passed in the extras.
        assertEquals("01999888777", account.get("phone"));
        assertEquals("Karim & Sons", account.get("company"));
        assertEquals(true, account.get("star"));
        assertEquals(true, account.get("verified"));
    }

    private File pick(Activity form, int image, String name) throws Exception {
        form.findViewById(image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File photo = gallery.newFile(name);
        // A real 800 by 600 PNG is written into the temporary folder and returned as the picked
        // file Uri.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.settle();
        return photo;
    }

    @Test
    public void anAdminsPickedImagesAreUploadedAndTheirLinksStored() throws Exception {
        // commit writes synchronously, so the flag is set before the form is launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("user_is_an_admin", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity form = form(new Intent(), "Electrician", R.id.business_card);
        assertEquals(View.VISIBLE, form.findViewById(R.id.image_portion).getVisibility());
        pick(form, R.id.add_profile_image, "face.png");
        pick(form, R.id.add_cover_image, "shop.png");
        save(form);

        assertEquals("Helpline Created Successfully", snackbar(form));
        Map<String, Object> account = added(uid, "electrician");
        assertEquals(true, account.get("verified"));
        // An admin's account is saved as verified, and the business card sets business.
        assertEquals(true, account.get("business"));
        for (String image : new String[]{"image", "coverimage"}) {
            File uploaded = new File(Uri.parse((String) account.get(image)).getPath());
            assertTrue(uploaded.isFile());
            assertEquals(image.equals("image") ? "profileImage" : "coverImage", uploaded.getParentFile().getName());
            // Each image uploads under Tahirpur Helpline/{uid}/helplineImages/Electrician/, in
            // profileImage or coverImage.
            assertTrue(uploaded.getPath().contains("Tahirpur Helpline/" + uid + "/helplineImages/Electrician/"));
        }
    }

    @Test
    public void anAdminsNewHelplineWithoutAProfileImageIsRefusedAndTheFormStaysOpen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("user_is_an_admin", true).commit();
        Activity form = form(new Intent(), "Electrician", R.id.basic_card);
        save(form);

        // An admin's new helpline without a profile image gets a toast, the fields stay enabled,
        // the progress bar is hidden and nothing is saved.
        assertEquals("image required", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.save_btn).isEnabled() && form.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.add_helpline_progressbar).getVisibility());
        assertFalse(form.isFinishing());
        assertTrue(myHelplines(uid).isEmpty());
    }

    @Test
    public void theFormRefusesWhatItCannotSave() {
        Activity form = form(new Intent(), "Plumber", R.id.basic_card);
        // Seven digits is too short, so the phone field shows the error message.
        fill(form, R.id.phone, "0171122");
        save(form);
        assertEquals("Enter valid phone number", ((EditText) form.findViewById(R.id.phone)).getError().toString());

        form = form(new Intent(), "Plumber", R.id.basic_card);
        // The network is turned off only for this save and turned back on at once, so the next
        // form sees a connection.
        Host.network(false);
        save(form);
        assertEquals("No Internet Connection", snackbar(form));
        Host.network(true);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("save_profile_image").commit();
        form = form(new Intent(), "Plumber", R.id.basic_card);
        save(form);
        assertEquals("image required", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertTrue(myHelplines(uid).isEmpty());
    }
}
