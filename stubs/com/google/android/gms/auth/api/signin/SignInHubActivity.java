/*
 * Stand-in for Google Sign-In: the sign-in screen. It picks no account itself: it answers at once
 * with the one the system properties google.account.name, google.account.email and
 * google.account.photo give (by default a local account without a photo).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    static final String EXTRA_NAME = "name";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_PHOTO = "photo";
    static final String EXTRA_AUDIENCE = "audience";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_NAME, System.getProperty("google.account.name", "Local User"))
                .putExtra(EXTRA_EMAIL, System.getProperty("google.account.email", "user@localhost"))
                .putExtra(EXTRA_PHOTO, System.getProperty("google.account.photo", ""))
                .putExtra(EXTRA_AUDIENCE, getIntent().getStringExtra(EXTRA_AUDIENCE)));
        finish();
    }
}
