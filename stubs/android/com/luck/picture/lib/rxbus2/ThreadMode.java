// Stand-in for the rxbus2 event bus of PictureSelector (com.luck.picture.lib.rxbus2), which the
// served PictureSelector v2.7.3-rc10 no longer ships: the thread a subscriber method runs on.
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    /** The posting thread. */
    CURRENT_THREAD,
    /** The main (UI) thread. */
    MAIN
}
