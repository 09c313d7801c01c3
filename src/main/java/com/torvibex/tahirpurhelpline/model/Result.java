package com.torvibex.tahirpurhelpline.model;

/**
 * An exam or contest result. It has no expiry date.
 */
public class Result extends Update {

    public Result() {
        super("result");
    }
}
