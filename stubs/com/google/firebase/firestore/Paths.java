/* Stand-in for Cloud Firestore: checks and joins the slash-separated paths of the document store. */
package com.google.firebase.firestore;

/**
 * Checks and joins slash paths; unlike Firestore, it never checks odd or even segment counts.
 */
final class Paths {

    private Paths() {
    }

    static String check(String path) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        return path;
    }

    static String child(String parent, String segment) {
        return check(parent + "/" + check(segment));
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
