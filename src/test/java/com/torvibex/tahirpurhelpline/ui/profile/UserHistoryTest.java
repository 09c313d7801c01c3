/*
 * Robolectric tests for the history screen. setUp signs in and writes one invite for the user. The
 * screen lists invites in one recycler and history entries in another. Joining an invite is
 * expected to copy the sender's helpline into the user's helplines as collaborated, add a history
 * entry for the sender and delete the invite. When the sender's helpline document is absent,
 * joining writes nothing and the invite stays.
 */
package com.torvibex.tahirpurhelpline.ui.profile;

import static com.torvibex.tahirpurhelpline.Fixtures.row;
import static com.torvibex.tahirpurhelpline.Fixtures.rowText;
import static com.torvibex.tahirpurhelpline.Fixtures.rows;
import static com.torvibex.tahirpurhelpline.ui.profile.invite.InviteTeamToHelplineActivityTest.documents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.History;
import com.torvibex.tahirpurhelpline.model.InviteTeam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserHistoryTest {

    private String me;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        me = Host.signIn("Rahim", "rahim@example.com");
        // The saved name and picture are expected in the history entry written for the sender;
        // commit writes them at once, before any screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_user_name", "Rahim").putString("save_profile_image", "https://img.example/rahim.png").commit();
        // Karim's invite to his helpline North, as the invite screen stores it.
        put("users/" + me + "/myinvites/i1", new InviteTeam(null, "invite", "h1", "karim", "Karim",
                "https://img.example/karim.png", me, "North", new Date()));
    }

    /**
     * Splits at the last slash, so "users/u/myinvites/i1" becomes collection "users/u/myinvites"
     * and document "i1".
     */
    private static void put(String path, Object data) {
        int slash = path.lastIndexOf('/');
        FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1)).set(data);
        Host.settle();
    }

    @Test
    public void acceptingAListedInviteJoinsTheHelplineTellsTheSenderAndRemovesTheInvite() {
        // The stored text carries HTML bold tags, and the row is expected to show it without them.
        put("users/" + me + "/myhistory/x1", new History(null, "<b>Sam</b> accepted your invite to collaborate <b>South</b>",
                "https://img.example/sam.png", null, new Date()));
        Map<String, Object> north = new HashMap<>();
        north.put("name", "North");
        north.put("phone", "01711000000");
        north.put("type", "own");
        // The sender's helpline, whose name and phone are copied when joining.
        put("users/karim/myhelplines/h1", north);
        UserHistory screen = Host.launch(UserHistory.class, new Intent());

        assertEquals(1, rows(screen, R.id.recyclerView1));
        assertEquals("Karim wants to invite you in North helpline", rowText(screen, R.id.recyclerView1, 0, R.id.content));
        assertEquals(1, rows(screen, R.id.recyclerView));
        assertEquals("Sam accepted your invite to collaborate South", rowText(screen, R.id.recyclerView, 0, R.id.content));

        row(screen, R.id.recyclerView1, 0).findViewById(R.id.join_button).performClick();
        Host.settle();

        DocumentSnapshot mine = Fixtures.read("users/" + me + "/myhelplines/h1");
        assertEquals("North", mine.get("name"));
        assertEquals("01711000000", mine.get("phone"));
        // The copy's type is collaborated even though the source says own.
        assertEquals("collaborated", mine.get("type"));
        List<DocumentSnapshot> told = documents("users/karim/myhistory");
        assertEquals(1, told.size());
        assertEquals("<b>Rahim</b> accepted your invite to collaborate <b>North</b>", told.get(0).get("name"));
        assertEquals("https://img.example/rahim.png", told.get(0).get("userImage"));
        // The invite is deleted once joined.
        assertFalse(Fixtures.read("users/" + me + "/myinvites/i1").exists());
    }

    @Test
    public void anInviteToAHelplineTheSenderNoLongerHasJoinsNothing() {
        // Nothing is stored under the sender's helplines here, so the join has nothing to copy.
        UserHistory screen = Host.launch(UserHistory.class, new Intent());

        row(screen, R.id.recyclerView1, 0).findViewById(R.id.join_button).performClick();
        Host.settle();

        assertFalse(Fixtures.read("users/" + me + "/myhelplines/h1").exists());
        assertTrue(Fixtures.read("users/" + me + "/myinvites/i1").exists());
    }
}
