/*
 * Represents a persisted chat message made of a content string and an extra JSON string. The two
 * fields travel as UTF-8 JSON bytes through encode and the byte-array constructor, and through a
 * Parcel via writeToParcel and the Parcel constructor. getIMExtraBean parses extra into an
 * IMExtraBean. New messages are built only by obtain.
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
 * Both flags are on, so the message is stored locally and adds to the unread count.
 */
@MessageTag(value = "YST:preMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PreMessage extends MessageContent {

    public String extra;
    private String content;

    private PreMessage() {
    }


    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    /**
     * Counterpart of encode. Absent keys give "" through optString. An exception is logged and
     * swallowed, so a corrupt payload still yields an object whose unset fields are null.
     */
    public PreMessage(byte[] data) {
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
    public static PreMessage obtain(String content, String extra) {
        // Fills both fields directly, because the only no-argument constructor is private.
        PreMessage model = new PreMessage();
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
            // put removes the key for a null value, so only non-null fields reach the bytes.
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
    public static final Creator<PreMessage> CREATOR = new Creator<PreMessage>() {
        @Override
        public PreMessage createFromParcel(Parcel source) {
            return new PreMessage(source);
        }

        @Override
        public PreMessage[] newArray(int size) {
            return new PreMessage[size];
        }
    };

    /**
     * Must read content then extra, matching writeToParcel, since a Parcel stores values by
     * position only.
     */
    public PreMessage(Parcel in) {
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
