/*
 * Launches the app as its launcher intent would and prints each visible, non-empty text view of
 * the screen on top, as "[id] text" under a "== class" header. Host sets up the process first,
 * then follow carries the launch through whatever the first screen starts. Each view named in
 * start.taps is clicked in turn, its queued work is run, and the screen is printed again, whether
 * or not the view was found.
 */
package com.torvibex.tahirpurhelpline;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (see the README): launches the manifest's launcher activity in Robolectric, the
 * app's host here, and prints what the screen shows. The system property start.taps names views
 * (by id, comma-separated) to tap in turn; the screen is printed after each tap.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Must come first, so that the providers, the network and the backend state are set before
        // any activity is built.
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = Host.follow(Host.launch(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher));
        print(top);
        // With the property unset, split yields one empty string, which the blank check below
        // skips.
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            // The null check below covers both an id name the resources don't know and a view that
            // is not on this screen.
            View view = top.findViewById(app.getResources().getIdentifier(tap.trim(), "id", app.getPackageName()));
            System.out.println("-- tap " + tap.trim() + (view == null ? ": no such view on this screen" : ""));
            if (view != null) {
                view.performClick();
                Host.settle();
                // Settling first runs the click's queued work; follow then launches any activity
                // the click started, and that activity becomes the screen printed.
                top = Host.follow(top);
            }
            print(top);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, Activity activity) {
        if (!view.isShown()) {
            return;
        }
        // Only text views that have text and whose rectangle is at least partly on screen are
        // printed; views without an id (NO_ID is -1) print empty brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            String id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("   [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
