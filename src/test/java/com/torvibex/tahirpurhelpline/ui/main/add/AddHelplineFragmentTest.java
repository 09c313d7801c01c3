/*
 * Tests the add-helpline tab of MainActivity against Firestore. setUp gives a process with two
 * categories (electrician, plumber), a saved profile photo and a signed-in user. Tests drive the
 * form through addTab and save. They then read the results from users/{uid}/myhelplines and
 * helplines/{category}/accounts, which added() requires to agree field for field. Other cases
 * cover a missing photo, the activity recreated before categories arrive, the one-helpline limit,
 * and the package description dialog. The public static helpers can be called from other test
 * classes.
 */
package com.torvibex.tahirpurhelpline.ui.main.add;

import static com.torvibex.tahirpurhelpline.Fixtures.snackbar;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddHelplineFragmentTest {

    /**
     * Saved as the "save_profile_image" preference and expected back as the stored helpline's
     * image field.
     */
    public static final String PHOTO = "https://img.example/karim.png";

    /**
     * The id returned by Host.signIn, used to reach the user's myhelplines subcollection.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        uid = signedIn();
    }

    /** A new process with two categories and a signed-in user whose profile photo is saved. Returns the user id. */
    public static String signedIn() throws Exception {
        Host.startProcess();
        category("electrician", "Electrician");
        category("plumber", "Plumber");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_profile_image", PHOTO).commit();
        return Host.signIn("Karim Mia", "karim@example.com");
    }

    private static void category(String id, String name) {
        // Each category document holds only a name; the spinner shows these names, with
        // Electrician at position 0 and Plumber at 1.
        FirebaseFirestore.getInstance().collection("helplines").document(id).set(Collections.singletonMap("name", name));
        Host.settle();
    }

    public static List<DocumentSnapshot> myHelplines(String uid) {
        List<DocumentSnapshot> mine = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("myhelplines").get()
                .addOnSuccessListener(snapshot -> mine.addAll(snapshot.getDocuments()));
        Host.settle();
        return mine;
    }

    /** The fields the add screens write, as stored. */
    private static Map<String, Object> data(DocumentSnapshot helpline) {
        Map<String, Object> data = new HashMap<>();
        for (String field : new String[]{"name", "phone", "address", "company", "about", "category", "categoryId",
                "basic", "star", "business", "verified", "adUser", "image", "coverimage"}) {
            data.put(field, helpline.get(field));
        }
        return data;
    }

    /** The one helpline this user added, as stored under the category and under the user, which must agree. */
    public static Map<String, Object> added(String uid, String categoryId) {
        List<DocumentSnapshot> mine = myHelplines(uid);
        // Fails unless exactly one helpline exists, so duplicate saves are caught here as well.
        assertEquals(1, mine.size());
        // The account under the category is looked up by the same document id as the user's copy,
        // so the test also requires the two ids to match.
        Map<String, Object> account = data(Fixtures.read("helplines/" + categoryId + "/accounts/" + mine.get(0).getId()));
        assertEquals(data(mine.get(0)), account);
        return account;
    }

    /** The user already has a helpline. */
    public static void hasOne(String uid) {
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("myhelplines").document("h1")
                .set(Collections.singletonMap("name", "Karim Electric"));
        Host.settle();
    }

    public static void fill(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static Activity addTab() {
        Activity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_add).performClick();
        Host.settle();
        return main;
    }

    /** Picks the package, fills in the form with this company and saves it. */
    private static void save(Activity main, int packageCard, String company) {
        // The package card is tapped before the text fields; tapping star_card_view yields star
        // true and basic false in the stored data.
        main.findViewById(packageCard).performClick();
        fill(main, R.id.write_name, "Karim Plumbing");
        fill(main, R.id.add_helpline_phone_Et, "01711222333");
        fill(main, R.id.add_helpline_address_Et, "Bazar Road");
        fill(main, R.id.add_helpline_company_Et, company);
        fill(main, R.id.about_helpline, "Pipes and pumps");
        main.findViewById(R.id.save_btn).performClick();
        Host.settle();
    }

    @Test
    public void aUserAddsAHelplineInACategoryFromTheAddTab() {
        Activity main = addTab();
        Spinner categories = main.findViewById(R.id.category_spinner);
        assertEquals(2, categories.getCount());
        assertEquals("Electrician", categories.getItemAtPosition(0));
        // Position 1 is Plumber, so the stored category is expected to be "Plumber" with
        // categoryId "plumber".
        categories.setSelection(1);
        Host.settle();
        // The company "Karim & Sons" is not asserted by name, but added() still compares it
        // between the two stored copies.
        save(main, R.id.star_card_view, "Karim & Sons");

        Map<String, Object> account = added(uid, "plumber");
        assertEquals("Karim Plumbing", account.get("name"));
        assertEquals("01711222333", account.get("phone"));
        assertEquals("Bazar Road", account.get("address"));
        assertEquals("Plumber", account.get("category"));
        assertEquals("plumber", account.get("categoryId"));
        assertEquals(PHOTO, account.get("image"));
        assertEquals(true, account.get("star"));
        assertEquals(false, account.get("basic"));
        assertEquals(false, account.get("verified"));
    }

    @Test
    public void withoutAProfileImageTheAddTabSaysSoAndStaysOpen() {
        // The photo is removed once, before the loop; the loop then runs first as a plain user and
        // then as an admin.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("save_profile_image").commit();
        for (boolean admin : new boolean[]{false, true}) {
            // a user with no saved photo, then an admin who picked none
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("user_is_an_admin", admin).commit();
            // Reset so that the toast read below comes from this pass and not from the previous
            // one.
            ShadowToast.reset();
            Activity main = addTab();
            save(main, R.id.basic_card_view, "");

            assertEquals("image required", ShadowToast.getTextOfLatestToast());
            // After the refusal the form must be usable again and no progress must show, while
            // nothing is written for the user.
            assertTrue(main.findViewById(R.id.save_btn).isEnabled() && main.findViewById(R.id.write_name).isEnabled());
            assertEquals(View.GONE, main.findViewById(R.id.add_helpline_progressbar).getVisibility());
            assertTrue(myHelplines(uid).isEmpty());
        }
    }

    @Test
    public void theAddTabMadeAgainBeforeItsCategoriesArriveLoadsThemAgain() {
        // Built with an ActivityController instead of Host.launch so the same activity can be
        // recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        controller.get().findViewById(R.id.navigation_add).performClick();
        // Attaches the add fragment at once, before settling, so its category query is still
        // outstanding when the activity is recreated.
        controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .executePendingTransactions();
        controller.recreate();
        Host.settle();

        // Two entries can only come from the new fragment's own load, because the first fragment
        // was discarded before its results arrived.
        assertEquals(2, ((Spinner) controller.get().findViewById(R.id.category_spinner)).getCount());
    }

    @Test
    public void aUserWithAHelplineCannotAddASecond() {
        // The existing helpline is written before the tab opens, so the check runs on the first
        // display of the form.
        hasOne(uid);
        Activity main = addTab();

        assertEquals("You cannot add more than 1 helpline", snackbar(main));
        assertFalse(main.findViewById(R.id.save_btn).isEnabled());
    }

    @Test
    public void learnMoreShowsWhatAPackageGives() {
        Activity main = addTab();
        // The test reads the view of the instance returned by getInstance, which works only if the
        // screen shows that same instance.
        AboutPackageDialogFragment dialog = AboutPackageDialogFragment.Companion.getInstance();

        main.findViewById(R.id.business_learn_more).performClick();
        Host.settle();
        assertEquals("Business", text(dialog.requireView(), R.id.header_name));
        assertEquals(main.getString(R.string.business_desc), text(dialog.requireView(), R.id.middle_text));
        dialog.requireView().findViewById(R.id.okay_button).performClick();
        Host.settle();
        // A null view after tapping okay means the dialog was dismissed.
        assertNull(dialog.getView());
    }
}
