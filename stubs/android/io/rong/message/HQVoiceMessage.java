// Stand-in for the Rong Cloud IM SDK (io.rong.message.HQVoiceMessage): a high-quality voice message (address,
// length in seconds, extra), encoded as JSON.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class HQVoiceMessage extends MessageContent {
    private String uri;
    private int duration;
    private String extra;

    protected HQVoiceMessage() {
    }

    public HQVoiceMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        uri = MessageJson.string(json, "uri");
        duration = json.optInt("duration");
        extra = MessageJson.string(json, "extra");
    }

    public HQVoiceMessage(Parcel in) {
        uri = ParcelUtils.readFromParcel(in);
        duration = in.readInt();
        extra = ParcelUtils.readFromParcel(in);
    }

    public static HQVoiceMessage obtain(Uri uri, int duration) {
        HQVoiceMessage message = new HQVoiceMessage();
        message.uri = uri == null ? null : uri.toString();
        message.duration = duration;
        return message;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode("uri", uri, "duration", duration, "extra", extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, uri);
        dest.writeInt(duration);
        ParcelUtils.writeToParcel(dest, extra);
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

    @Override
    public String toString() {
        return "HQVoiceMessage{uri=" + uri + ", duration=" + duration + ", extra=" + extra + "}";
    }
}
