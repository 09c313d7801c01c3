/*
 * Checks that the helplines screen picks its Firestore collection from the intent extra it is
 * launched with, lists that collection's entries in a fixed order, and opens a tapped entry's
 * details screen, where the call button dials that entry's number. Each test first writes
 * documents through store, then launches the activity through Host. It reads the visible rows by
 * laying out the grid and collecting each child's name text.
 */
package com.torvibex.tahirpurhelpline.ui.nationalhelpline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NationalHelplinesActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
    }

    /**
     * Writes one helpline document under the given collection and id, with a logo path built from
     * the id. Host.settle is called after each write, before any screen is launched.
     */
    static void store(String collection, String id, String name, String phone) {
        Map<String, Object> helpline = new HashMap<>();
        helpline.put("name", name);
        helpline.put("phone", phone);
        helpline.put("logo", "file:///" + id + ".png");
        helpline.put("userId", "owner");
        FirebaseFirestore.getInstance().collection(collection).document(id).set(helpline);
        Host.settle();
    }

    /** The grid laid out on a phone-sized screen. */
    static RecyclerView grid(Activity list) {
        // The grid is measured and laid out at a fixed 1080 by 1920 pixel size so that
        // RecyclerView creates its child rows. Without this, getChildCount reports no rows for
        // shown to read.
        RecyclerView grid = list.findViewById(R.id.national_helpline_recyclerview);
        grid.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * Reads the name text of each laid-out row, top to bottom. It returns only rows that fit on
     * the 1080 by 1920 screen, which is enough for the few entries these tests store.
     */
    private static List<String> shown(Activity list) {
        RecyclerView grid = grid(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.gallery_list_name)).getText().toString());
        }
        return names;
    }

    /**
     * Stores three national and two local entries, so each test can check that the screen shows
     * only one collection.
     */
    private static void storeBoth() {
        store("nationalhelplines", "police", "Police", "999");
        store("nationalhelplines", "fire", "Fire Service", "102");
        store("nationalhelplines", "health", "Health Line", "16263");
        store("localhelplines", "pourashava", "Pourashava", "0123");
        store("localhelplines", "ambulance", "Ambulance", "0456");
    }

    @Test
    public void nationalHelplinesShowOrderedByPhoneFromTheHighest() {
        storeBoth();
        Activity list = Host.launch(NationalHelplinesActivity.class, new Intent().putExtra("national_helpline_type", "National Helplines"));

        assertEquals("National Helplines", ((TextView) list.findViewById(R.id.textView)).getText().toString());
        // Phones are compared as strings in descending order. "999" comes before "16263" because
        // '9' is greater than '1', and "16263" comes before "102" because '6' is greater than '0'.
        // Numerically, 16263 would come first.
        assertEquals(Arrays.asList("Police", "Health Line", "Fire Service"), shown(list));
    }

    @Test
    public void localHelplinesShowOrderedByName() {
        storeBoth();
        Activity list = Host.launch(NationalHelplinesActivity.class, new Intent().putExtra("local_helpline_type", "Local Helplines"));

        assertEquals("Local Helplines", ((TextView) list.findViewById(R.id.textView)).getText().toString());
        assertEquals(Arrays.asList("Ambulance", "Pourashava"), shown(list));
    }

    @Test
    public void aTappedHelplineOpensItsDetailsWhereItsNumberIsCalled() throws Exception {
        store("nationalhelplines", "police", "Police", "999");
        store("nationalhelplines", "fire", "Fire Service", "102");
        Activity list = Host.launch(NationalHelplinesActivity.class, new Intent().putExtra("national_helpline_type", "National Helplines"));
        assertEquals(Arrays.asList("Police", "Fire Service"), shown(list));

        // Child 1 is Fire Service, matching the order asserted just above, so the details screen
        // must show that entry and not Police.
        grid(list).getChildAt(1).performClick();
        Activity details = Host.follow(list);
        assertTrue(details instanceof NationalHelplineDetailsActivity);
        assertEquals("Fire Service", ((TextView) details.findViewById(R.id.profileName)).getText().toString());

        // CALL_PHONE is granted before the tap, so the button starts the call intent directly and
        // no permission request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.floating_btn_call).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:102", call.getDataString());
    }
}
