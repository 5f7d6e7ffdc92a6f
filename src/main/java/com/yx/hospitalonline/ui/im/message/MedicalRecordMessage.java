/*
 * Carries a chat message made of two strings, content and extra, in three forms. As UTF-8 JSON
 * bytes it goes through encode and the byte-array constructor, as an Android Parcel through
 * writeToParcel and the Parcel constructor, and as an IMExtraBean parsed from extra. Outgoing
 * instances come from obtain, because the no-argument constructor is private.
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
 * Both flags are set, so the IM library stores this message and counts it as unread.
 */
@MessageTag(value = "YST:medrMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MedicalRecordMessage extends MessageContent {

    public String extra;
    private String content;

    private MedicalRecordMessage() {
    }


    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    /**
     * Inverse of encode. optString returns "" for an absent key, so a null extra sent through
     * encode arrives here as "". Malformed bytes are only logged, and any field not yet assigned
     * stays null.
     */
    public MedicalRecordMessage(byte[] data) {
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
    public static MedicalRecordMessage obtain(String content, String extra) {
        MedicalRecordMessage model = new MedicalRecordMessage();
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
            // JSONObject.put with a null value drops the key, so a null field round-trips as an
            // empty string.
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
    public static final Creator<MedicalRecordMessage> CREATOR = new Creator<MedicalRecordMessage>() {
        @Override
        public MedicalRecordMessage createFromParcel(Parcel source) {
            return new MedicalRecordMessage(source);
        }

        @Override
        public MedicalRecordMessage[] newArray(int size) {
            return new MedicalRecordMessage[size];
        }
    };

    /**
     * Reads content, then extra, in the order writeToParcel writes them. A Parcel carries no field
     * names, so any change must be made on both sides.
     */
    public MedicalRecordMessage(Parcel in) {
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
