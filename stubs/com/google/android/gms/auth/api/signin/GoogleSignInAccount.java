/*
 * Stand-in for Google Sign-In: the signed-in Google account. Its id is fixed by the email, and its
 * id token carries the account's claims as plain JSON, which the Firebase Auth stand-in reads.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String displayName;
    private final String email;
    private final String photoUrl;
    private final String audience;

    GoogleSignInAccount(String displayName, String email, String photoUrl, String audience) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.audience = audience;
    }

    public String getId() {
        return Long.toUnsignedString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        try {
            return new JSONObject().put("aud", audience).put("sub", getId()).put("email", email)
                    .put("name", displayName).put("picture", photoUrl == null ? "" : photoUrl).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
