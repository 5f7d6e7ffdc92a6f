// Stand-in for the Rong Cloud IM SDK (io.rong.imlib.model.UnknownMessage): content of a message whose
// object name has no registered type; it keeps the name and the raw bytes.
package io.rong.imlib.model;

import android.os.Parcel;

public class UnknownMessage extends MessageContent {
    private final String objectName;
    private final byte[] data;

    public UnknownMessage(String objectName, byte[] data) {
        this.objectName = objectName;
        this.data = data;
    }

    public UnknownMessage(byte[] data) {
        this(null, data);
    }

    protected UnknownMessage(Parcel in) {
        objectName = in.readString();
        data = in.createByteArray();
    }

    public String getObjectName() {
        return objectName;
    }

    @Override
    public byte[] encode() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectName);
        dest.writeByteArray(data);
    }

    public static final Creator<UnknownMessage> CREATOR = new Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel source) {
            return new UnknownMessage(source);
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };
}
