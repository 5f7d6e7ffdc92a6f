/*
 * Wraps a counted, persisted chat message holding a content string and an extra JSON string.
 * encode and the byte-array constructor convert it to and from UTF-8 JSON keyed "content" and
 * "extra". writeToParcel and the Parcel constructor carry it across a Parcel in that same field
 * order. getIMExtraBean exposes extra as a parsed bean.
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
 * Setting both flags makes the library store the message and include it in unread counts.
 */
@MessageTag(value = "YST:recomentDoctorMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RecommendDoctorMessage extends MessageContent {

    public String extra;
    public String content;

    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    private RecommendDoctorMessage() {
    }

    /**
     * Inverse of encode. optString gives "" for any missing key. A thrown exception is only
     * logged, so the object is still built, with null in fields not yet assigned.
     */
    public RecommendDoctorMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObj = new JSONObject(jsonStr);
            content = jsonObj.optString("content");
            extra = jsonObj.optString("extra");
        } catch (Exception e) {
            Logger.d("RecommendDepMessage parse error:" + e.toString());
        }
    }

    // 给消息赋值。
    public static RecommendDoctorMessage obtain(String content, String extra) {
        // Builds a message for sending, because the private constructor leaves both fields null.
        RecommendDoctorMessage model = new RecommendDoctorMessage();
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
            // Null fields are left out by put, so a null extra is sent as no key at all and read
            // back as "".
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
    public static final Creator<RecommendDoctorMessage> CREATOR = new Creator<RecommendDoctorMessage>() {
        @Override
        public RecommendDoctorMessage createFromParcel(Parcel source) {
            return new RecommendDoctorMessage(source);
        }

        @Override
        public RecommendDoctorMessage[] newArray(int size) {
            return new RecommendDoctorMessage[size];
        }
    };

    /**
     * The Parcel is positional, so content has to be read before extra, exactly as writeToParcel
     * wrote them.
     */
    public RecommendDoctorMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
