package com.torvibex.tahirpurhelpline.itsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the form that adds a portfolio item under one IT support service. The services stored
 * under itSupport fill its category spinner, and a valid item lands in
 * itSupport/<service>/portfolio with its logo stored as a file under a temporary folder. Each test
 * starts a new process signed in as an admin; portfolio reads a service's items back, and error
 * reads a text input's error. The checks also cover a service deleted while the form is open, and
 * the order in which an incomplete form is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AddItSupportPortfolioActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        Host.signIn("Admin", "admin@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void fill(Activity form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    private static List<DocumentSnapshot> portfolio(String service) {
        List<DocumentSnapshot> items = new ArrayList<>();
        // Only a successful read fills the list, so a failed read and an empty collection both
        // give an empty list; settle runs the read before the list is returned.
        FirebaseFirestore.getInstance().collection("itSupport/" + service + "/portfolio").get()
                .addOnSuccessListener(snapshot -> items.addAll(snapshot.getDocuments()));
        Host.settle();
        return items;
    }

    private static String error(Activity form, int input) {
        CharSequence error = ((TextInputLayout) form.findViewById(input)).getError();
        // Gives null when the input shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void anItemWithAPickedLogoIsAddedUnderTheChosenService() throws Exception {
        ItSupportDetailsActivityTest.service("web", "Web design");
        ItSupportDetailsActivityTest.service("apps", "Android apps");
        Activity form = Host.launch(AddItSupportPortfolioActivity.class, new Intent());
        Spinner categories = form.findViewById(R.id.portfolio_category);
        // With two services stored, Android apps sits at position 0, so position 1 selects Web
        // design, which the toast and the stored item then confirm.
        assertEquals("Android apps", categories.getItemAtPosition(0));
        categories.setSelection(1);
        fill(form, R.id.helpline_name, "Bazaar shop");
        // The helpline_phone field carries the item's link.
        fill(form, R.id.helpline_phone, "https://bazaar.example/");
        Fixtures.pickImage(form, R.id.profile_picture_change);
        form.findViewById(R.id.add_portfolio).performClick();
        Host.settle();

        assertTrue(form.isFinishing());
        assertEquals("Web design Portfolio added", ShadowToast.getTextOfLatestToast());
        assertTrue(portfolio("apps").isEmpty());
        List<DocumentSnapshot> items = portfolio("web");
        assertEquals(1, items.size());
        assertEquals("Bazaar shop", items.get(0).get("name"));
        assertEquals("https://bazaar.example/", items.get(0).get("link"));
        // The logo is stored as a URI string; its path must name an existing file in a folder
        // named localhelplines.
        File logo = new File(Uri.parse((String) items.get(0).get("logo")).getPath());
        assertTrue(logo.isFile());
        assertEquals("localhelplines", logo.getParentFile().getName());
    }

    @Test
    public void anItemForAServiceGoneMeanwhileFailsWithAMessage() throws Exception {
        ItSupportDetailsActivityTest.service("web", "Web design");
        Activity form = Host.launch(AddItSupportPortfolioActivity.class, new Intent());
        // The service is deleted after launch has settled the form, so the form still offers it
        // when the item is added.
        FirebaseFirestore.getInstance().collection("itSupport").document("web").delete();
        fill(form, R.id.helpline_name, "Bazaar shop");
        fill(form, R.id.helpline_phone, "https://bazaar.example/");
        Fixtures.pickImage(form, R.id.profile_picture_change);
        form.findViewById(R.id.add_portfolio).performClick();
        Host.settle();

        assertEquals("Failed to add portfolio", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.progressbar).getVisibility());
        assertTrue(form.isFinishing());
        assertTrue(portfolio("web").isEmpty());
    }

    @Test
    public void anItemNeedsTheNetworkANameALinkAServiceAndALogo() throws Exception {
        Activity form = Host.launch(AddItSupportPortfolioActivity.class, new Intent());
        // Offline, the form is refused with a snackbar before any of its empty fields are
        // reported.
        Host.network(false);
        form.findViewById(R.id.add_portfolio).performClick();
        Host.settle();
        assertEquals("No Internet Connection", Fixtures.snackbar(form));

        Host.network(true);
        form.findViewById(R.id.add_portfolio).performClick();
        // The field errors are set during the click itself, so no settle is needed before they are
        // read.
        assertEquals("Name required!", error(form, R.id.helpline_name_text_input));
        fill(form, R.id.helpline_name, "Bazaar shop");
        form.findViewById(R.id.add_portfolio).performClick();
        assertEquals("Link required!", error(form, R.id.helpline_phone_text_input));
        fill(form, R.id.helpline_phone, "https://bazaar.example/");
        form.findViewById(R.id.add_portfolio).performClick();
        // No service is stored yet, so once the name and link are filled, the missing category is
        // what gets reported.
        assertEquals("Category Required!", ShadowToast.getTextOfLatestToast());

        ItSupportDetailsActivityTest.service("web", "Web design");
        // A fresh form is launched so that its categories are read after the service has been
        // stored.
        form = Host.launch(AddItSupportPortfolioActivity.class, new Intent());
        fill(form, R.id.helpline_name, "Bazaar shop");
        fill(form, R.id.helpline_phone, "https://bazaar.example/");
        form.findViewById(R.id.add_portfolio).performClick();
        // Everything but the logo is present, so the missing image is reported and nothing is
        // written.
        assertEquals("Please upload image", ShadowToast.getTextOfLatestToast());
        assertTrue(portfolio("web").isEmpty());
    }
}
