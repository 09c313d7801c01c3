/* Stand-in for the multipicker library (1.6 API): a chosen image, kept as a local file. */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private final String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The absolute path of the local copy. */
    public String getOriginalPath() {
        return originalPath;
    }
}
