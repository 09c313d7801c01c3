package com.torvibex.tahirpurhelpline.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The kinds of file an upload carries; the upload helpers pass IMAGE (2). */
public final class AttachmentTypes {

    public static final int IMAGE = 2;

    @IntDef({IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AttachmentType {
    }

    private AttachmentTypes() {
    }
}
