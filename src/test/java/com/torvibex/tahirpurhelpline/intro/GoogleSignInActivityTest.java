package com.torvibex.tahirpurhelpline.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.User;
import com.torvibex.tahirpurhelpline.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks signing in through the sign-in screen. A first sign-in stores a users document under the
 * new uid and ends on the main screen; a later visit, or a fresh sign-in with the same account,
 * leaves that document as it is. Each test starts a new process and names the Google account in
 * two system properties. signIn launches the screen, taps the button and follows what it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        // The first test compares the stored profile against these same name and email values.
        System.setProperty("google.account.name", "Rahim Uddin");
        System.setProperty("google.account.email", "rahim@example.com");
    }

    private static Activity signIn() throws Exception {
        GoogleSignInActivity signIn = Host.launch(GoogleSignInActivity.class, new Intent());
        signIn.findViewById(R.id.sign_in_button).performClick();
        return Host.follow(signIn);
    }

    @Test
    public void signingInCreatesTheUserAndOpensMain() throws Exception {
        Activity top = signIn();
        assertTrue(top instanceof MainActivity);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        // A one-slot array lets the success listener hand the snapshot out; settle runs the read
        // and the listener, so stored[0] is set before it is used.
        DocumentSnapshot[] stored = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get()
                .addOnSuccessListener(snapshot -> stored[0] = snapshot);
        Host.settle();
        User saved = stored[0].toObject(User.class);
        assertEquals("Rahim Uddin", saved.getName());
        assertEquals("rahim@example.com", saved.getEmail());
        // The stored date is expected to be today's, formatted with this pattern in the default
        // locale.
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(new Date()), saved.getDate());
        assertFalse(saved.getAdmin() || saved.getEditor() || saved.getContributor());
    }

    @Test
    public void aSignedInUserGoesStraightOnAndKeepsTheirProfile() throws Exception {
        signIn();
        String uid = FirebaseAuth.getInstance().getUid();
        // Making the user an admin marks the profile, so the later read shows whether signing in
        // again overwrote it.
        FirebaseFirestore.getInstance().collection("users").document(uid).update("admin", true);

        GoogleSignInActivity again = Host.launch(GoogleSignInActivity.class, new Intent());
        // When the user is already signed in, the screen is expected to finish at once and start
        // the main screen.
        assertTrue(again.isFinishing());
        assertTrue(Host.follow(again) instanceof MainActivity);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());

        // signing in again finds the stored profile and leaves it as it is
        FirebaseAuth.getInstance().signOut();
        assertTrue(signIn() instanceof MainActivity);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        DocumentSnapshot[] stored = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
                .addOnSuccessListener(snapshot -> stored[0] = snapshot);
        Host.settle();
        assertEquals(true, stored[0].get("admin"));
    }
}
