/*
 * Checks the workers list of one category. Accounts stored under helplines/cat1/accounts appear in
 * separate business, star and basic rows, and a tap opens the worker's profile. The tests also
 * cover the no-data view, the badge and review text shown by recycled rows, and the per-tier
 * "more" screens. account writes one worker with a tier flag and a review count, and accounts
 * seeds one business, two star and one basic worker. open launches the screen for Electrician in
 * cat1, and names reads the worker names shown in a list.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline.workers;

import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorkersListActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
    }

    /** A worker's account as the add-helpline screen stores it under its category. */
    private static void account(String id, String name, String tier, int reviews) {
        Map<String, Object> account = new HashMap<>();
        account.put("name", name);
        // Every account is stored in cat1 with the label "Electrician", whatever the tier.
        account.put("category", "Electrician");
        account.put("categoryId", "cat1");
        account.put("phone", "01711111111");
        account.put("image", "https://img.example/" + id + ".png");
        // At most one of basic, star and business is true, chosen by the tier string.
        account.put("basic", tier.equals("basic"));
        account.put("star", tier.equals("star"));
        account.put("business", tier.equals("business"));
        account.put("verified", true);
        account.put("adUser", false);
        account.put("reviews", reviews);
        FirebaseFirestore.getInstance().collection("helplines/cat1/accounts").document(id).set(account);
        Host.settle();
    }

    private static void accounts() {
        account("b1", "Tahirpur Power House", "business", 0);
        account("s1", "Karim Electric", "star", 12);
        account("s2", "Jalal Electric", "star", 3);
        account("n1", "Babul Mia", "basic", 1);
    }

    /**
     * Launches with both the category name, which becomes the title, and the categoryId, which
     * selects the accounts path.
     */
    private static Activity open() {
        return Host.launch(WorkersListActivity.class,
                new Intent().putExtra("categoryname", "Electrician").putExtra("categoryId", "cat1"));
    }

    private static List<String> names(Activity activity, int list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(activity, list); i++) {
            names.add(rowText(activity, list, i, R.id.star_profile_name));
        }
        return names;
    }

    @Test
    public void aCategorysWorkersAppearInTheirTierRowsAndATapOpensTheProfile() throws Exception {
        accounts();
        Activity workers = open();
        assertEquals("Electrician", ((AppCompatActivity) workers).getSupportActionBar().getTitle());
        assertEquals(View.GONE, workers.findViewById(R.id.no_data_layout).getVisibility());
        for (int card : new int[]{R.id.companyCardView, R.id.starCardView, R.id.basicCardView}) {
            assertEquals(View.VISIBLE, workers.findViewById(card).getVisibility());
        }
        // Each tier row lists only its own accounts. Star accounts keep the order Karim then
        // Jalal, and a reviews count of 0 is shown as "No Reviews".
        assertEquals(Arrays.asList("Tahirpur Power House"), names(workers, R.id.company_recycler_view));
        assertEquals("No Reviews", rowText(workers, R.id.company_recycler_view, 0, R.id.staruserReview));
        assertEquals(Arrays.asList("Karim Electric", "Jalal Electric"), names(workers, R.id.star_recycler_view));
        assertEquals("12 Reviews", rowText(workers, R.id.star_recycler_view, 0, R.id.staruserReview));
        assertEquals(Arrays.asList("Babul Mia"), names(workers, R.id.basic_recycler_view));

        row(workers, R.id.company_recycler_view, 0).performClick();
        Activity profile = Host.follow(workers);
        assertEquals(WorkersHelplineProfile.class, profile.getClass());
        assertEquals("Tahirpur Power House", text(profile, R.id.profileName));
    }

    @Test
    public void anEmptyCategoryShowsTheNoDataViewAndNoRows() {
        // The account is stored under cat1, so opening cat2 finds nothing and shows the no-data
        // view with its background color.
        account("x1", "Star Plumber", "star", 0);
        Activity workers = Host.launch(WorkersListActivity.class,
                new Intent().putExtra("categoryname", "Carpenter").putExtra("categoryId", "cat2"));
        assertEquals(View.VISIBLE, workers.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(workers.getResources().getColor(R.color.intro_status_bar),
                ((ColorDrawable) workers.findViewById(R.id.content_list).getBackground()).getColor());
        for (int card : new int[]{R.id.companyCardView, R.id.starCardView, R.id.basicCardView}) {
            assertEquals(View.GONE, workers.findViewById(card).getVisibility());
        }

        // opened without a category name: no query runs and no row shows
        workers = Host.launch(WorkersListActivity.class, new Intent().putExtra("categoryId", "cat1"));
        // With no categoryname extra, all three tier cards stay hidden even though cat1 has an
        // account.
        for (int card : new int[]{R.id.companyCardView, R.id.starCardView, R.id.basicCardView}) {
            assertEquals(View.GONE, workers.findViewById(card).getVisibility());
        }
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnBadgeAndReviews() {
        // the first three workers of each tier are verified and reviewed, the others not yet
        for (String tier : new String[]{"business", "star", "basic"}) {
            // Eight accounts per tier make each row longer than the screen, so scrolling reuses
            // row views.
            for (int i = 0; i < 8; i++) {
                account(tier + i, tier + " " + i, tier, 5);
                // From index 3 on, each account is made unverified and its reviews field is set to
                // null, which must show as "No Reviews".
                if (i >= 3) {
                    FirebaseFirestore.getInstance().collection("helplines/cat1/accounts").document(tier + i)
                            .update("verified", false, "reviews", null);
                }
            }
        }
        Host.settle();
        Activity workers = open();
        for (int list : new int[]{R.id.company_recycler_view, R.id.star_recycler_view, R.id.basic_recycler_view}) {
            RecyclerView row = workers.findViewById(list);
            for (int step = 0; step < 20; step++) {
                // Twenty horizontal steps of 60 pixels scroll 1200 pixels, which brings recycled
                // views into the visible rows.
                row.scrollBy(60, 0);
            }
            Host.settle();
            for (int i = 0; i < row.getChildCount(); i++) {
                View item = row.getChildAt(i);
                // The expected badge and review text come from each child's adapter position, not
                // from its place on screen, so any state left over from an earlier item fails the
                // check.
                boolean verified = row.getChildAdapterPosition(item) < 3;
                ImageView badge = item.findViewById(R.id.verfied_profile);
                assertEquals(verified, badge.getDrawable() != null);
                assertEquals(verified ? "5 Reviews" : "No Reviews", text(item, R.id.staruserReview));
            }
        }
    }

    @Test
    public void eachMoreButtonListsAllWorkersOfItsTierAndATapOpensThatWorker() throws Exception {
        accounts();
        Activity workers = open();
        // Each entry holds a more button, the title it should open with, and the names expected
        // there. The standard tier comes last so that its list stays open for the tap below.
        Object[][] tiers = {
                {R.id.recyclerViewCompanyMoreBtn, "Business Helplines", Arrays.asList("Tahirpur Power House")},
                {R.id.recyclerViewBasicMoreBtn, "Basic Helplines", Arrays.asList("Babul Mia")},
                {R.id.recyclerViewMoreBtn, "Standard Helplines", Arrays.asList("Karim Electric", "Jalal Electric")}};
        Activity more = null;
        for (Object[] tier : tiers) {
            workers.findViewById((Integer) tier[0]).performClick();
            more = Host.follow(workers);
            assertEquals(ExpandedWorkerList.class, more.getClass());
            assertEquals(tier[1], ((AppCompatActivity) more).getSupportActionBar().getTitle());
            assertEquals(tier[2], names(more, R.id.companyRecyclerview));
        }

        // Row 1 of the standard list is Jalal Electric, whose account id s2 is passed to the
        // profile as helplineInfo.
        row(more, R.id.companyRecyclerview, 1).performClick();
        Activity profile = Host.follow(more);
        assertEquals("s2", profile.getIntent().getStringExtra("helplineInfo"));
        assertEquals("Jalal Electric", text(profile, R.id.profileName));
    }
}
