// Stand-in for the Rong Cloud IM SDK (io.rong.message.ImageMessage): an image message (thumbnail,
// local and remote address, extra), encoded as JSON. Addresses are kept as text.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private String thumbUri;
    private String localUri;
    private String remoteUri;
    private String extra;

    protected ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        thumbUri = MessageJson.string(json, "thumbUri");
        localUri = MessageJson.string(json, "localUri");
        remoteUri = MessageJson.string(json, "imageUri");
        extra = MessageJson.string(json, "extra");
    }

    public ImageMessage(Parcel in) {
        thumbUri = ParcelUtils.readFromParcel(in);
        localUri = ParcelUtils.readFromParcel(in);
        remoteUri = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumbUri = thumbUri == null ? null : thumbUri.toString();
        message.localUri = localUri == null ? null : localUri.toString();
        return message;
    }

    private static Uri uri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    public Uri getThumUri() {
        return uri(thumbUri);
    }

    public Uri getLocalUri() {
        return uri(localUri);
    }

    public Uri getRemoteUri() {
        return uri(remoteUri);
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri == null ? null : remoteUri.toString();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        // The thumbnail is written as its address under thumbUri, so the JSON carries no picture
        // data; the SDK's ImageMessage sends the thumbnail picture itself, Base64-encoded, under
        // content.
        return MessageJson.encode("thumbUri", thumbUri, "localUri", localUri, "imageUri", remoteUri,
                "extra", extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, thumbUri);
        ParcelUtils.writeToParcel(dest, localUri);
        ParcelUtils.writeToParcel(dest, remoteUri);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ImageMessage{local=" + localUri + ", remote=" + remoteUri + ", extra=" + extra + "}";
    }
}
