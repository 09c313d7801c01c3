package com.torvibex.tahirpurhelpline.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.navigation.NavController;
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

    private static void tab(MainActivity main, int item, String title) {
        main.findViewById(item).performClick();
        Host.settle();
        assertEquals(item, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(title, main.getSupportActionBar().getTitle());
    }

    @Test
    public void theBottomNavigationMovesBetweenTheDestinations() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        NavController navigation = Navigation.findNavController(main, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_updates, navigation.getCurrentDestination().getId());
        assertEquals("City Updates", main.getSupportActionBar().getTitle());
        tab(main, R.id.navigation_bookmarks, "Bookmarks");
        tab(main, R.id.navigation_updates, "City Updates");
    }
}
