/*
 * Checks the bottom navigation of MainActivity for a signed-in user. Home must be the start
 * destination, and tapping each of the five items must make it the NavController's current
 * destination and inflate a view that only that screen has. The items are visited in a fixed order
 * that ends on home, so the last pass also checks coming back to the first screen.
 */
package com.torvibex.tahirpurhelpline.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.navigation.Navigation;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    @Test
    public void homeComesFirstAndEveryBottomItemOpensItsScreen() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        assertEquals(R.id.navigation_home, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertNotNull(main.findViewById(R.id.cityUpdatesClicked));
        // each item, with a view only its screen has
        int[][] tabs = {{R.id.navigation_updates, R.id.swipe_to_refresh}, {R.id.navigation_add, R.id.save_btn},
                {R.id.navigation_bookmarks, R.id.all_offers_list}, {R.id.navigation_menu, R.id.navigation_view},
                {R.id.navigation_home, R.id.cityUpdatesClicked}};
        for (int[] tab : tabs) {
            // Each menu item id doubles as its destination id, which is why the assertion below
            // compares the current destination with tab[0].
            main.findViewById(tab[0]).performClick();
            Host.settle();
            assertEquals(tab[0], Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
            // A non-null marker view shows that the screen's layout really replaced the previous
            // one, not just that the destination id changed.
            assertNotNull(main.findViewById(tab[1]));
        }
    }
}
