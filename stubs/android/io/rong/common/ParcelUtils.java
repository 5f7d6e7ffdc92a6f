// Stand-in for the Rong Cloud IM SDK (io.rong.common.ParcelUtils): writes and reads nullable
// strings to and from a Parcel, a presence flag followed by the value.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {
    private static final int EXISTS = 1;
    private static final int NULL = 0;

    public static void writeToParcel(Parcel out, String value) {
        if (value == null) {
            out.writeInt(NULL);
        } else {
            out.writeInt(EXISTS);
            out.writeString(value);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXISTS ? in.readString() : null;
    }
}
