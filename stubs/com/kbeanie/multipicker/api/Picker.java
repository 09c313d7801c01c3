/* Stand-in for the multipicker library (1.6 API): the request codes its pickers start with. */
package com.kbeanie.multipicker.api;

public interface Picker {
    int PICK_IMAGE_DEVICE = 3111;
    int PICK_IMAGE_CAMERA = 4222;
}
