/*
 * Robolectric tests of the screen that invites a teammate to a helpline by email. Each test starts
 * from setUp, which signs in Karim, writes users documents for Karim and Rahim, saves the sender's
 * name and picture in the default preferences, and launches the screen with the helpline extras. A
 * test then drives the screen through search() and a click on the invite button. It reads the
 * outcome back through documents(), the latest toast and the pushes and notification that Fixtures
 * reports. The cases covered are a successful invite pushed once, inviting oneself, and an email
 * no user has.
 */
package com.torvibex.tahirpurhelpline.ui.profile.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Token;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteTeamToHelplineActivityTest {

    /**
     * Uid that Host.signIn returns for Karim; it doubles as the senderId extra and as the id of
     * Karim's own users document, which is what lets invitingAUserByEmail...Yourself find Karim by
     * email.
     */
    private String me;
    private InviteTeamToHelplineActivity screen;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        me = Host.signIn("Karim", "karim@example.com");
        user(me, "Karim", "karim@example.com");
        user("rahim", "Rahim", "rahim@example.com");
        // The name "Karim" here is the one the assertions later expect as senderName and in the
        // notification text; commit() writes synchronously, so the values are stored before the
        // screen is launched below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_user_name", "Karim").putString("save_profile_image", "https://img.example/karim.png").commit();
        // These extras are exactly what the invite document is checked against: helplineName
        // "North", helplineId "h1" and senderId equal to me.
        screen = Host.launch(InviteTeamToHelplineActivity.class, new Intent()
                .putExtra("helplineName", "North").putExtra("helplineId", "h1").putExtra("senderId", me));
    }

    /** A users document as sign-in writes it. */
    private static void user(String uid, String name, String email) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("email", email);
        user.put("image", "https://img.example/" + uid + ".png");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        Host.settle();
    }

    /**
     * Collects the documents of a collection path, which may be a subcollection such as
     * "users/rahim/myinvites". The list is filled only by the success listener, so it comes back
     * empty if the read fails or has not completed by the time settle() returns.
     */
    public static List<DocumentSnapshot> documents(String collection) {
        List<DocumentSnapshot> found = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(collection).get().addOnSuccessListener(s -> found.addAll(s.getDocuments()));
        Host.settle();
        return found;
    }

    /** Types the email and presses the keyboard's search key. */
    private void search(String email) {
        EditText field = screen.findViewById(R.id.search_people_editText);
        field.setText(email);
        // The search is started from the editor action, as the search key would start it, after
        // the text is set.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
    }

    @Test
    public void invitingAUserByEmailStoresTheInviteAndPushesItToTheirDevice() throws Exception {
        // The receiver's device stored its token on sign-in (here it is this device).
        String token = Fixtures.deviceToken();
        FirebaseDatabase.getInstance().getReference("Tokens").child("rahim").setValue(new Token(token));
        Host.settle();

        search("rahim@example.com");
        assertEquals("Rahim", Fixtures.text(screen, R.id.team_mate_name));
        assertEquals("rahim@example.com", Fixtures.text(screen, R.id.team_mate_email));
        screen.findViewById(R.id.invite_people_button).performClick();
        Host.settle();

        // Exactly one invite must exist after a single click, with every field taken from the
        // launch extras, the saved name and the found user.
        List<DocumentSnapshot> invites = documents("users/rahim/myinvites");
        assertEquals(1, invites.size());
        DocumentSnapshot invite = invites.get(0);
        assertEquals("invite", invite.get("type"));
        assertEquals("h1", invite.get("helplineId"));
        assertEquals("North", invite.get("helplineName"));
        assertEquals(me, invite.get("senderId"));
        assertEquals("Karim", invite.get("senderName"));
        assertEquals("rahim", invite.get("receiverId"));
        assertEquals("Successfully invited!", ShadowToast.getTextOfLatestToast());

        // The push must name the stored token in "to" and carry type "invite" in its data,
        // matching the type field of the stored document.
        List<JSONObject> pushes = Fixtures.pushes(1);
        assertEquals(1, pushes.size());
        assertEquals(token, pushes.get(0).getString("to"));
        assertEquals("invite", pushes.get(0).getJSONObject("data").getString("type"));
        assertEquals("Karim wants to invite you in North helpline",
                Fixtures.lastNotification().extras.getString(Notification.EXTRA_TEXT));

        // The receiver's token changes later: the invite is not pushed again.
        FirebaseDatabase.getInstance().getReference("Tokens").child("rahim").setValue(new Token(token + "-new"));
        Host.settle();
        assertEquals(1, Fixtures.pushes(2).size());
    }

    @Test
    public void invitingYourselfIsRefused() {
        search("karim@example.com");
        screen.findViewById(R.id.invite_people_button).performClick();
        Host.settle();

        assertEquals("You can not invite yourself!", ShadowToast.getTextOfLatestToast());
        // Refusing a self-invite writes nothing, so Karim's own myinvites collection stays empty.
        assertTrue(documents("users/" + me + "/myinvites").isEmpty());
    }

    @Test
    public void anUnknownEmailFindsNobody() {
        search("nobody@example.com");

        assertEquals("No user found!", ShadowToast.getTextOfLatestToast());
        // With no match the invite button stays hidden (GONE), so there is nothing to click.
        assertEquals(View.GONE, screen.findViewById(R.id.invite_people_button).getVisibility());
    }
}
