/*
 * Tests the form that adds or edits a local helpline. The form requires a name, then a phone, then
 * a logo, and uploads a logo picked from the gallery. It writes the helpline to the
 * "localhelplines" collection with the signed-in user's id. When opened with an existing helpline
 * in the "localhelpline" extra, it updates that document instead. setUp points the
 * firebase.storage.dir property into a temporary folder and grants camera and storage permissions.
 * localHelplines reads the whole collection back after each action.
 */
package com.torvibex.tahirpurhelpline.ui.nationalhelpline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.NationalHelpline;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalHelplineActivityTest {

    /**
     * Holds both the storage directory and the picked image, and is removed after each test.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        System.setProperty("firebase.storage.dir", gallery.newFolder("storage").getPath());
        uid = Host.signIn("Karim Mia", "karim@example.com");
        // Granted up front, so any permission check by the form finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Goes through TextView, which EditText and its material subclasses extend.
     */
    private static void fill(Activity form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    private static String text(Activity form, int field) {
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    /**
     * The list is filled by a success listener, so it is only complete after Host.settle. If the
     * query fails, the list stays empty.
     */
    private static List<DocumentSnapshot> localHelplines() {
        List<DocumentSnapshot> stored = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("localhelplines").get()
                .addOnSuccessListener(snapshot -> stored.addAll(snapshot.getDocuments()));
        Host.settle();
        return stored;
    }

    @Test
    public void addingWithALogoFromTheGalleryStoresItUploadedUnderTheUser() throws Exception {
        Activity form = Host.launch(LocalHelplineActivity.class, new Intent());
        fill(form, R.id.helpline_name, "Pourashava Office");
        fill(form, R.id.helpline_phone, "0171000000");
        // The change-picture tap shows a dialog; its negative button leads to the get-content pick
        // that the next assertion checks.
        form.findViewById(R.id.profile_picture_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();

        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = gallery.newFile("logo.png");
        // An 800 by 600 RGB PNG written to the temporary folder serves as the picked image.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Returns the file's URI as a successful result for the same pick intent.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.settle();
        form.findViewById(R.id.add_helpline).performClick();
        Host.settle();

        // The form finishing after save marks success.
        assertTrue(form.isFinishing());
        List<DocumentSnapshot> stored = localHelplines();
        assertEquals(1, stored.size());
        NationalHelpline saved = stored.get(0).toObject(NationalHelpline.class);
        assertEquals("Pourashava Office", saved.getName());
        assertEquals("0171000000", saved.getPhone());
        assertEquals(uid, saved.getUserId());
        // The stored logo is a file URI that points at the uploaded copy, which sits in a
        // directory named localhelplines.
        Uri logo = Uri.parse(saved.getLogo());
        assertEquals("file", logo.getScheme());
        File uploaded = new File(logo.getPath());
        assertTrue(uploaded.isFile());
        assertEquals("localhelplines", uploaded.getParentFile().getName());
    }

    @Test
    public void anOpenedLocalHelplineShowsFilledInAndSavingUpdatesItsDocument() throws Exception {
        // Seeds one document with the id ambulance through the other test's helper. It is read
        // back and its docId set, so the form receives a helpline it can update.
        NationalHelplinesActivityTest.store("localhelplines", "ambulance", "Ambulance", "0456");
        NationalHelpline ambulance = localHelplines().get(0).toObject(NationalHelpline.class);
        ambulance.setDocId("ambulance");
        Activity form = Host.launch(LocalHelplineActivity.class, new Intent().putExtra("localhelpline", ambulance));

        assertEquals("Ambulance", text(form, R.id.helpline_name));
        assertEquals("0456", text(form, R.id.helpline_phone));
        // Only the phone changes.
        fill(form, R.id.helpline_phone, "0789");
        form.findViewById(R.id.add_helpline).performClick();
        Host.settle();

        assertTrue(form.isFinishing());
        List<DocumentSnapshot> stored = localHelplines();
        assertEquals(1, stored.size());
        // There is still one document with the same id, so the save updated it instead of adding
        // one.
        assertEquals("ambulance", stored.get(0).getId());
        NationalHelpline saved = stored.get(0).toObject(NationalHelpline.class);
        assertEquals("Ambulance", saved.getName());
        assertEquals("0789", saved.getPhone());
        // No new picture was picked, so the save keeps the opened helpline's logo and user id.
        assertEquals("file:///ambulance.png", saved.getLogo());
        assertEquals("owner", saved.getUserId());
    }

    @Test
    public void theFormAsksForANameThenAPhoneThenALogo() {
        Activity form = Host.launch(LocalHelplineActivity.class, new Intent());
        form.findViewById(R.id.add_helpline).performClick();
        // Each tap stops at the first missing field: name first, then phone, then logo.
        assertEquals("Name required!", ((TextInputLayout) form.findViewById(R.id.helpline_name_text_input)).getError().toString());

        fill(form, R.id.helpline_name, "Pourashava Office");
        form.findViewById(R.id.add_helpline).performClick();
        assertEquals("Phone required!", ((TextInputLayout) form.findViewById(R.id.helpline_phone_text_input)).getError().toString());

        fill(form, R.id.helpline_phone, "0171000000");
        form.findViewById(R.id.add_helpline).performClick();
        // With no logo, the form only shows a toast; it stays open and nothing is stored.
        assertEquals("Please upload image", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertFalse(form.isFinishing());
        assertTrue(localHelplines().isEmpty());
    }
}
