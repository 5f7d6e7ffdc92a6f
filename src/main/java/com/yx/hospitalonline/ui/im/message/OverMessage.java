/*
 * Holds a persisted, counted chat message with a content string and an extra JSON string. It
 * converts the message to and from UTF-8 JSON bytes for sending, to and from a Parcel for passing
 * between Android components, and turns extra into an IMExtraBean on request. Instances for
 * sending come from obtain.
 */
package com.yx.hospitalonline.ui.im.message;

import android.os.Parcel;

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
 * With both flags set, the IM library stores the message and counts it among unread messages.
 */
@MessageTag(value = "YST:toEvaluateMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OverMessage extends MessageContent {

    public String extra;
    private String content;

    /**
     * Private, so callers outside the class must use obtain, which fills both fields.
     */
    private OverMessage() {

    }


    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    /**
     * Reverses encode. An absent key yields "", not null. A parse failure is logged and swallowed,
     * so the object can still be built with null fields.
     */
    public OverMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObj = new JSONObject(jsonStr);
            content = jsonObj.optString("content");
            extra = jsonObj.optString("extra");
        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    // 给消息赋值。
    public static OverMessage obtain(String content, String extra) {
        OverMessage model = new OverMessage();
        model.content = content;
        model.extra = extra;
        return model;
    }

    public String getContent() {
        return content;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null field is omitted by put, and the decoding constructor then reads it back as
            // "".
            jsonObj.put("content", content);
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
    public static final Creator<OverMessage> CREATOR = new Creator<OverMessage>() {
        @Override
        public OverMessage createFromParcel(Parcel source) {
            return new OverMessage(source);
        }

        @Override
        public OverMessage[] newArray(int size) {
            return new OverMessage[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, content before extra. Reordering either side
     * would swap the two values.
     */
    public OverMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    /**
     * Returns 0 because the Parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
