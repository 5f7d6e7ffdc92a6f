// Stand-in for the Rong Cloud IM SDK (io.rong.imlib.model.MessageContent): base of every message
// content. A content goes through the store as the bytes of encode() and comes back through the
// registered type's byte[] constructor.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    protected MessageContent() {
    }

    public abstract byte[] encode();
}
