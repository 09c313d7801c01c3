/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here).
 * Keeps the signed-in user of this process. signInWithCredential takes the Google id token that
 * the Google sign-in stand-in issues (its claims as plain JSON) and signs that account in, with a
 * user id that is the same each time for the same Google account.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject claims = new JSONObject(credential.idToken);
            String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + claims.getString("sub"))
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            String picture = claims.optString("picture", "");
            final FirebaseUser user = new FirebaseUser(uid, claims.optString("name", null),
                    claims.optString("email", null), picture.isEmpty() ? null : Uri.parse(picture));
            currentUser = user;
            return Tasks.forResult((AuthResult) () -> user);
        } catch (JSONException | NullPointerException e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
