/*
 * Tests the home screen of MainActivity. Profile fields and role flags from users/{uid} must be
 * copied into the default SharedPreferences and the photo loaded into the avatar. The profile must
 * be read again when the screen is recreated mid-read. The device token must be stored both in
 * Firestore tokens/{uid} and in the Realtime Database Tokens node. Each shortcut must start its
 * screen with the expected extras, and the city updates card must switch to the updates tab.
 */
package com.torvibex.tahirpurhelpline.ui.main.home;

import static com.torvibex.tahirpurhelpline.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.itsupport.ItSupportActivity;
import com.torvibex.tahirpurhelpline.model.Token;
import com.torvibex.tahirpurhelpline.ui.main.MainActivity;
import com.torvibex.tahirpurhelpline.ui.nationalhelpline.NationalHelplinesActivity;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.categories.CategoriesActivity;
import com.torvibex.tahirpurhelpline.ui.profile.UserHistory;
import com.torvibex.tahirpurhelpline.ui.profile.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * An android.resource URI names a drawable packaged in the app, so the photo load needs no
     * network.
     */
    private static final String PHOTO = "android.resource://com.torvibex.tahirpurhelpline/drawable/logo";

    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeCachesTheProfileAndRolesAndShowsThePhoto() throws Exception {
        // Sets admin and pharmacy true and leaves editor and royal spice absent, so those two are
        // expected to be cached as false.
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Rahim Uddin");
        user.put("email", "rahim@example.com");
        user.put("image", PHOTO);
        user.put("date", "December 18, 2026");
        user.put("admin", true);
        user.put("pharmacy", true);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);

        MainActivity main = Host.launch(MainActivity.class, new Intent());
        SharedPreferences prefs = prefs();
        assertEquals("Rahim Uddin", prefs.getString("save_user_name", null));
        assertEquals("rahim@example.com", prefs.getString("user_email", null));
        assertEquals("December 18, 2026", prefs.getString("user_joined_date", null));
        assertEquals(PHOTO, prefs.getString("save_profile_image", null));
        assertTrue(prefs.getBoolean("user_is_an_admin", false) && prefs.getBoolean("user_is_pharmacy", false));
        // The defaults here are true, so this passes only if false was actually stored for both
        // keys.
        assertFalse(prefs.getBoolean("user_is_an_editor", true) || prefs.getBoolean("user_is_royal_spice", true));

        // Picasso loads the photo on its own threads, over the placeholder
        ImageView avatar = main.findViewById(R.id.home_circler_image);
        // Keeps the placeholder shown before loading, so that a change of drawable marks the
        // finished load.
        Drawable placeholder = avatar.getDrawable();
        // Polls for at most 10000 ms in 50 ms steps (200 rounds), advancing the main looper and
        // also sleeping in real time so Picasso's threads can deliver.
        for (int waited = 0; avatar.getDrawable() == placeholder && waited < 10000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotSame(placeholder, avatar.getDrawable());
    }

    /** Taps this tab of the bottom navigation and lets the screens change at once. */
    private static void go(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Applies the navigation at once, without settling, so a following recreate can happen
        // before any reads that the new screen started have finished.
        main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
    }

    @Test
    public void homeMadeAgainBeforeTheProfileIsReadReadsItAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Rahim Uddin");
        user.put("image", PHOTO);
        // Written after the first launch has settled, so only a later read of the profile can pick
        // up this photo.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        go(controller.get(), R.id.navigation_updates);
        Host.settle();

        // Home reads the profile again, and the screen is made again (a rotation) before it arrives.
        go(controller.get(), R.id.navigation_home);
        controller.recreate();
        Host.settle();
        // The photo reaches the preferences only if the recreated home read the profile again.
        assertEquals(PHOTO, prefs().getString("save_profile_image", null));
    }

    @Test
    public void theDevicesTokenIsStoredForTheUserInBothStores() {
        String token = Fixtures.deviceToken();
        Host.launch(MainActivity.class, new Intent());
        // Firestore keeps the token in the token field of tokens/{uid}.
        assertEquals(token, read("tokens/" + uid).get("token"));

        // A one-element array lets the anonymous listener write a result that the test reads
        // afterwards.
        String[] stored = new String[1];
        // Queries Tokens by key equal to the user id; the loop keeps the last matching child's
        // token.
        FirebaseDatabase.getInstance().getReference("Tokens").orderByKey().equalTo(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    stored[0] = child.getValue(Token.class).getToken();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Host.settle();
        assertEquals(token, stored[0]);
    }

    @Test
    public void eachShortcutOpensItsScreen() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        // Pairs each shortcut view id with the activity class it should start.
        Object[][] shortcuts = {{R.id.home_circler_image, UserProfileActivity.class}, {R.id.main_screen_search, CategoriesActivity.class},
                {R.id.main_screen_notifications, UserHistory.class}, {R.id.privateHelplinesClicked, CategoriesActivity.class},
                {R.id.nationalHelplinesClicked, NationalHelplinesActivity.class}, {R.id.localHelplinesClicked, NationalHelplinesActivity.class},
                {R.id.number1_premium_helpline, ItSupportActivity.class}};
        for (Object[] shortcut : shortcuts) {
            main.findViewById((Integer) shortcut[0]).performClick();
            // getNextStartedActivity consumes the queued intent, so each click is checked against
            // its own start.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) shortcut[1]).getName(), started.getComponent().getClassName());
            // Both helpline shortcuts open NationalHelplinesActivity, so each is told apart by its
            // own extra key.
            if ((Integer) shortcut[0] == R.id.nationalHelplinesClicked) {
                assertEquals("National Helplines", started.getStringExtra("national_helpline_type"));
            } else if ((Integer) shortcut[0] == R.id.localHelplinesClicked) {
                assertEquals("Local Helplines", started.getStringExtra("local_helpline_type"));
            }
        }

        // The city updates card changes the NavController destination instead of starting an
        // activity.
        main.findViewById(R.id.cityUpdatesClicked).performClick();
        Host.settle();
        assertEquals(R.id.navigation_updates, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
