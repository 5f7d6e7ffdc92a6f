// Part of the Rong Cloud IM SDK stand-in: what VoiceMessage and HQVoiceMessage both hold (address,
// length in seconds, extra), encoded as JSON. Not a class of the real SDK.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

abstract class VoiceClip extends MessageContent {
    private String uri;
    private int duration;
    private String extra;

    VoiceClip() {
    }

    VoiceClip(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        uri = MessageJson.string(json, "uri");
        duration = json.optInt("duration");
        extra = MessageJson.string(json, "extra");
    }

    VoiceClip(Parcel in) {
        uri = ParcelUtils.readFromParcel(in);
        duration = in.readInt();
        extra = ParcelUtils.readFromParcel(in);
    }

    VoiceClip(Uri uri, int duration) {
        this.uri = uri == null ? null : uri.toString();
        this.duration = duration;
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
        // The clip is written as its address under uri, so no audio travels in the JSON; the SDK's
        // VoiceMessage sends the audio itself, Base64-encoded, under content.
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uri=" + uri + ", duration=" + duration + ", extra=" + extra + "}";
    }
}
