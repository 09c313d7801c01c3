/*
 * Stand-in for the Firebase Realtime Database: a path. setValue puts an object there (null
 * removes it), as the JSON Gson makes of it. push() makes a child under a new key of
 * 20 characters: the time in milliseconds (8 characters), then 12 random ones that count up when
 * the clock has not moved, so keys are unique and sort in the order they were made.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class DatabaseReference extends Query {

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastTime = -1;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(nextKey());
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
        return Tasks.forResult(null);
    }

    private static synchronized String nextKey() {
        long time = Math.max(System.currentTimeMillis(), lastTime);
        if (time == lastTime) {
            int i = lastRandom.length - 1;
            while (lastRandom[i] == KEY_CHARS.length() - 1) {
                lastRandom[i--] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(KEY_CHARS.length());
            }
            lastTime = time;
        }
        char[] key = new char[8 + lastRandom.length];
        for (int i = 7; i >= 0; i--, time /= KEY_CHARS.length()) {
            key[i] = KEY_CHARS.charAt((int) (time % KEY_CHARS.length()));
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = KEY_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
