/*
 * Shows only what the activity_privacy_policy layout contains; the activity keeps no state and
 * handles no input.
 */
package com.torvibex.tahirpurhelpline.ui.privatehelpline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torvibex.tahirpurhelpline.R;

/**
 * Shows the app's privacy policy.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
