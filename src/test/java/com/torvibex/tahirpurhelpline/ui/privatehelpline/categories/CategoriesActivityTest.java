/*
 * Checks the category list screen against documents under the helplines collection. Categories are
 * listed by name, a tap opens that category's workers screen, and the search field narrows the
 * list by prefix. setUp stores four categories whose document ids come from their names. shown
 * reads the name of each listed row through the Fixtures helpers. The tests also cover fast
 * successive keys and scrolling while a search runs.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.categories;

import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.workers.WorkersListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        // Ids are the lowercased name with spaces replaced by hyphens, so "Electronics Repair" is
        // stored as "electronics-repair".
        for (String name : new String[]{"Plumber", "Electrician", "Carpenter", "Electronics Repair"}) {
            FirebaseFirestore.getInstance().collection("helplines").document(name.toLowerCase().replace(' ', '-'))
                    .set(Collections.singletonMap("name", name));
        }
        Host.settle();
    }

    private static List<String> shown(Activity categories) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(categories, R.id.category_recyclerview); i++) {
            names.add(rowText(categories, R.id.category_recyclerview, i, R.id.categoryName));
        }
        return names;
    }

    @Test
    public void categoriesAreListedByNameAndATapOpensThatCategorysWorkers() throws Exception {
        Activity categories = Host.launch(CategoriesActivity.class, new Intent());
        // Names are sorted ascending. "Electrician" comes before "Electronics Repair" because 'i'
        // sorts before 'o' at the first differing letter.
        assertEquals(Arrays.asList("Carpenter", "Electrician", "Electronics Repair", "Plumber"), shown(categories));

        row(categories, R.id.category_recyclerview, 1).performClick();
        Activity workers = Host.follow(categories);
        assertEquals(WorkersListActivity.class, workers.getClass());
        // Row 1 is Electrician, so its categoryId extra is the document id "electrician", and the
        // workers screen takes its title from the name.
        assertEquals("electrician", workers.getIntent().getStringExtra("categoryId"));
        assertEquals("Electrician", ((AppCompatActivity) workers).getSupportActionBar().getTitle());
    }

    @Test
    public void aSearchNarrowsTheCategoriesToThoseStartingWithTheKey() {
        Activity categories = Host.launch(CategoriesActivity.class, new Intent());
        EditText search = categories.findViewById(R.id.searchText);

        // "Elec" is a prefix of both Electrician and Electronics Repair.
        search.setText("Elec");
        Host.settle();
        assertEquals(Arrays.asList("Electrician", "Electronics Repair"), shown(categories));

        // typing passes the key as it is; the search button trims it
        search.setText("Plu ");
        Host.settle();
        assertEquals(Collections.emptyList(), shown(categories));
        // Typed "Plu " keeps its trailing space and matches nothing. The search button trims it to
        // "Plu", which matches Plumber.
        categories.findViewById(R.id.searchBtn).performClick();
        Host.settle();
        assertEquals(Collections.singletonList("Plumber"), shown(categories));

        // keys typed faster than their results come back
        search.setText("E");
        search.setText("El");
        search.setText("Ele");
        Host.settle();
        assertEquals(Arrays.asList("Electrician", "Electronics Repair"), shown(categories));
    }

    @Test
    public void theGridCanBeScrolledWhileASearchRuns() {
        // Adds "Trade 0" to "Trade 19" to the four setUp categories.
        for (int i = 0; i < 20; i++) {
            FirebaseFirestore.getInstance().collection("helplines").document("trade" + i)
                    .set(Collections.singletonMap("name", "Trade " + i));
        }
        Host.settle();
        Activity categories = Host.launch(CategoriesActivity.class, new Intent());
        ((EditText) categories.findViewById(R.id.searchText)).setText("Trade 1");
        ((RecyclerView) categories.findViewById(R.id.category_recyclerview)).scrollBy(0, 2000);
        Host.settle();
        // The prefix "Trade 1" matches Trade 1 and Trade 10 to Trade 19, eleven in all. "Trade 1"
        // sorts first because it is a prefix of the others.
        assertEquals(11, rows(categories, R.id.category_recyclerview));
        assertEquals("Trade 1", rowText(categories, R.id.category_recyclerview, 0, R.id.categoryName));
    }
}
