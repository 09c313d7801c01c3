/*
 * Stand-in for Snacky's resource class. A library's resource ids take the app's values when the
 * app is linked, so its one id, "content", is the app's id of that name (res/values/ids.xml).
 */
package de.mateware.snacky;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int content = com.torvibex.tahirpurhelpline.R.id.content;

        private id() {
        }
    }
}
