/* Stand-in for the multipicker library (1.6 API): a picker's error callback. */
package com.kbeanie.multipicker.api.callbacks;

public interface PickerCallback {
    void onError(String message);
}
