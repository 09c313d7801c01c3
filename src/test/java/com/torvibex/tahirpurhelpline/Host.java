package com.torvibex.tahirpurhelpline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FcmServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Android plays for a real app: starting the process (the manifest's
 * content providers, a device online over Wi-Fi, fresh backend state for this process), delivering main-thread work,
 * running the services the app starts, and launching the activities the app starts, with their results handed back.
 */
public final class Host {

    private Host() {
    }

    /** A new process: the providers the manifest declares are created, nobody is signed in, no data. */
    @SuppressWarnings("unchecked")
    public static void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
        network(true);
        // A spinner tells its listener of a selection after its next layout, with the selected view, as Android does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A new process has no snackbar on record. One left by an earlier test's screen would hold
        // back the next snackbar, which the manager keeps only weakly, until a GC drops it.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.getInstance().clearPersistence();
        FcmServer.start();
        settle();
    }

    /** The device's networks, named as a phone names them: Wi-Fi connected or not, mobile data off. */
    public static void network(boolean connected) {
        ShadowConnectivityManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        manager.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Signs a Google account in, as the sign-in screen does after Google answers (the stand-in's
     * id token is the account's claims as JSON). Returns the user id.
     */
    public static String signIn(String name, String email) throws Exception {
        String idToken = new JSONObject().put("sub", email).put("name", name).put("email", email).toString();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        settle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** Runs what the main thread has queued, callbacks included, and the services started meanwhile. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
        }
    }

    /** Creates the service and hands it the intent; one that stops itself is destroyed, as Android does. */
    private static void startService(Intent intent) {
        try {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Launches each activity that {@code from} started, as Android would: one started for a
     * result gets it back when it finishes. Returns the activity now on top.
     */
    public static Activity follow(Activity from) throws Exception {
        Activity top = from;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Activity started = launch(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
            if (next.requestCode >= 0 && started.isFinishing()) {
                shadowOf(top).receiveResult(next.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                settle();
                continue;
            }
            top = started;
        }
        return top;
    }
}
