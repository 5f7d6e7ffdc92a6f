/*
 * Defines a chat message whose only payload is the extra string. encode and the byte-array
 * constructor move it as UTF-8 JSON under the key "extra". writeToParcel and the Parcel
 * constructor move it through a Parcel. getIMExtraBean parses it into an IMExtraBean. Instances
 * for sending come from obtain.
 */
package com.yx.hospitalonline.ui.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.utils.http.GsonUtil;
import com.yx.hospitalonline.utils.log.Logger;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * flag 0 sets neither ISPERSISTED nor ISCOUNTED, so the library neither stores this message nor
 * counts it as unread, unlike the other message types in this package.
 */
@MessageTag(value = "YST:TRTCInvaiteMsg", flag = 0)
public class RoomMessage extends MessageContent {

    public String extra;

    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    private RoomMessage() {
    }


    /**
     * Reads only "extra". A missing key gives "". A parse failure is logged and leaves extra null.
     */
    public RoomMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObj = new JSONObject(jsonStr);
            extra = jsonObj.optString("extra");
        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    // 给消息赋值。
    public static RoomMessage obtain(String extra) {
        // Sets the single field, because the no-argument constructor is private.
        RoomMessage model = new RoomMessage();
        model.extra = extra;

        return model;

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null extra is dropped by put, which produces an empty JSON object that decodes
            // back to extra equal to "".
            jsonObj.put("extra", extra);
            return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
            return null;
        }
    }

    /**
     * 序列化
     */
    public static final Parcelable.Creator<RoomMessage> CREATOR = new Parcelable.Creator<RoomMessage>() {
        @Override
        public RoomMessage createFromParcel(Parcel source) {
            return new RoomMessage(source);
        }

        @Override
        public RoomMessage[] newArray(int size) {
            return new RoomMessage[size];
        }
    };

    /**
     * Reads the single string that writeToParcel writes.
     */
    public RoomMessage(Parcel in) {
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
