/*
 * Stand-in for Firebase Cloud Messaging (not served here), the device's side. This host has no
 * Google Play services to register with, so when auto-init is enabled the stand-in makes this
 * device's token itself, once, keeps it with the setting in the app's preferences (as the library
 * does) and hands it to the app's messaging service: the service the manifest registers for
 * com.google.firebase.MESSAGING_EVENT, started as Google Play services starts it. FcmServer hands
 * that service the pushes sent to this token.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public boolean isAutoInitEnabled() {
        return preferences().getBoolean("auto_init", false);
    }

    public void setAutoInitEnabled(boolean enable) {
        preferences().edit().putBoolean("auto_init", enable).apply();
        if (enable && token() == null) {
            String token = UUID.randomUUID().toString();
            preferences().edit().putString("token", token).apply();
            handToService(new Intent(ACTION_NEW_TOKEN).putExtra("token", token));
        }
    }

    /** This device's token; null until auto-init first runs. */
    static String token() {
        return preferences().getString("token", null);
    }

    /** Starts the app's messaging service with the intent; an app without one gets nothing. */
    static void handToService(Intent intent) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()), 0);
        if (service != null) {
            context.startService(intent.setClassName(context, service.serviceInfo.name));
        }
    }
}
