/*
 * Defines a custom RongCloud IM message content carrying content and extra strings, with extra
 * holding JSON that getIMExtraBean parses into an IMExtraBean. For transmission, encode writes
 * both as a UTF-8 JSON object and the byte[] constructor reads them back by key. Between
 * components, writeToParcel and the Parcel constructor copy them in a fixed order. The two sides
 * of each pair must stay in step, or values are lost or swapped. obtain is the way to build a new
 * instance, since the no-arg constructor is private.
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

@MessageTag(value = "YST:FirstDiagnosisMsg", flag = 3)
public class FirstDiagnosisMessage extends MessageContent {


    private String content;
    public String extra;

    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    public String getContent() {
        return content;
    }

    private FirstDiagnosisMessage() {
    }

    public static final Parcelable.Creator<FirstDiagnosisMessage> CREATOR = new Parcelable.Creator<FirstDiagnosisMessage>() {
        @Override
        public FirstDiagnosisMessage createFromParcel(Parcel source) {
            return new FirstDiagnosisMessage(source);
        }

        @Override
        public FirstDiagnosisMessage[] newArray(int size) {
            return new FirstDiagnosisMessage[size];
        }
    };

    /**
     * optString yields an empty string for a missing key. If the JSON cannot be parsed, the error
     * is logged and both fields remain null.
     */
    public FirstDiagnosisMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.content = jsonObject.optString("content");
            this.extra = jsonObject.optString("extra");

        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    /**
     * Same order as writeToParcel: content, then extra.
     */
    public FirstDiagnosisMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);

    }

    /**
     * 序列化 FirstDiagnosisMessage 对象
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put removes a key whose value is null, so null fields are omitted and the receiving
            // side reads them as empty strings.
            jsonObject.put("content", this.content);
            jsonObject.put("extra", this.extra);

            return jsonObject.toString().getBytes(StandardCharsets.UTF_8);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
        }
        // Only when put throws.
        return null;
    }


    public static FirstDiagnosisMessage obtain(String content, String extra) {
        FirstDiagnosisMessage consultMessage = new FirstDiagnosisMessage();
        consultMessage.content = content;
        consultMessage.extra = extra;
        return consultMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入 Parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.extra);
    }
}
