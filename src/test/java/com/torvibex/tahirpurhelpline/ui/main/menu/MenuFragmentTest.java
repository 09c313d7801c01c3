/*
 * Checks the main screen's navigation drawer. With a signed-in user and a cached name and email,
 * opening the menu shows that name and email. Tapping the name, the about item or the privacy item
 * starts the profile, about or privacy screen. Each check reads the next started activity that
 * Robolectric recorded, so every assertion must directly follow the tap that caused it.
 */
package com.torvibex.tahirpurhelpline.ui.main.menu;

import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.ui.main.MainActivity;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.PrivacyPolicy;
import com.torvibex.tahirpurhelpline.ui.profile.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    /**
     * Pops the next recorded intent from the activity's shadow and returns its target class name.
     * Popping consumes the intent, so successive calls check successive launches. If nothing was
     * started, getNextStartedActivity returns null and this throws.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMenuShowsTheCachedProfileAndOpensTheProfileAboutAndPrivacy() {
        // commit writes synchronously, so both values are stored before the activity is launched
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_user_name", "Rahim Uddin").putString("user_email", "rahim@example.com").commit();
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_menu).performClick();
        Host.settle();
        assertEquals("Rahim Uddin", text(main, R.id.name_hambugur));
        assertEquals("rahim@example.com", text(main, R.id.email_hambugur));

        main.findViewById(R.id.name_hambugur).performClick();
        assertEquals(UserProfileActivity.class.getName(), next(main));
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // performIdentifierAction fires the item's handler as if it were tapped, without opening
        // the drawer.
        navigation.getMenu().performIdentifierAction(R.id.menu_about, 0);
        assertEquals(AboutActivity.class.getName(), next(main));
        navigation.getMenu().performIdentifierAction(R.id.privacy_menu, 0);
        assertEquals(PrivacyPolicy.class.getName(), next(main));
    }
}
