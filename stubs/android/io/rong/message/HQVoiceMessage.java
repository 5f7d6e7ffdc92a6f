// Stand-in for the Rong Cloud IM SDK (io.rong.message.HQVoiceMessage): a high-quality voice message (address,
// length in seconds, extra), encoded as JSON.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Here this is a VoiceClip. The SDK's HQVoiceMessage extends MediaMessageContent instead, with a
 * local path and a remote media URL.
 */
@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class HQVoiceMessage extends VoiceClip {
    protected HQVoiceMessage() {
    }

    public HQVoiceMessage(byte[] data) {
        super(data);
    }

    public HQVoiceMessage(Parcel in) {
        super(in);
    }

    private HQVoiceMessage(Uri uri, int duration) {
        super(uri, duration);
    }

    public static HQVoiceMessage obtain(Uri uri, int duration) {
        return new HQVoiceMessage(uri, duration);
    }

    public static final Creator<HQVoiceMessage> CREATOR = new Creator<HQVoiceMessage>() {
        @Override
        public HQVoiceMessage createFromParcel(Parcel source) {
            return new HQVoiceMessage(source);
        }

        @Override
        public HQVoiceMessage[] newArray(int size) {
            return new HQVoiceMessage[size];
        }
    };
}
