/*
 * Stand-in for Snacky (de.mateware.snacky, not served by any registry here): a builder of the
 * served Material Snackbar, anchored in an activity's content, with a background colour and an
 * icon before the text; success() and warning() give green and amber snackbars.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a Material Snackbar on the activity's android.R.id.content view with white text and an
 * optional icon. success() and warning() use their preset colour only when setBackgroundColor was
 * not called, so a builder with red set stays red, and build() throws when no activity was set.
 */
public class Snacky {

    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private static final int SUCCESS = Color.rgb(0x38, 0x8E, 0x3C);
    private static final int WARNING = Color.rgb(0xFF, 0xA0, 0x00);

    private Snacky() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private CharSequence text = "";
        private int duration = LENGTH_SHORT;
        private Integer backgroundColor;
        private Drawable icon;

        Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Snackbar build() {
            if (activity == null) {
                throw new IllegalStateException("Snacky needs an activity to show in");
            }
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
            if (backgroundColor != null) {
                snackbar.getView().setBackgroundColor(backgroundColor);
            }
            TextView message = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            message.setTextColor(Color.WHITE);
            if (icon != null) {
                message.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                message.setCompoundDrawablePadding(message.getPaddingLeft());
            }
            return snackbar;
        }

        public Snackbar success() {
            return withBackground(SUCCESS);
        }

        public Snackbar warning() {
            return withBackground(WARNING);
        }

        private Snackbar withBackground(int color) {
            if (backgroundColor == null) {
                backgroundColor = color;
            }
            return build();
        }
    }
}
