/*
 * Defines a custom RongCloud IM message content with a content string and an extra string whose
 * JSON getIMExtraBean parses into an IMExtraBean. encode and the byte[] constructor map it to and
 * from UTF-8 JSON keyed content and extra. writeToParcel and the Parcel constructor pass it
 * through a Parcel in that same order. There is no factory method and the no-arg constructor is
 * private, so outside code creates instances only from bytes or a Parcel.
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
 * 评价
 */
@MessageTag(value = "YST:evaluateMsg", flag = 3)
public class EvaluateMessage extends MessageContent {

    public String content;
    public String extra;

    /**
     * Parses extra each time it is called.
     */
    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    public String getContent() {
        return content;
    }

    private EvaluateMessage() {
    }

    public static final Parcelable.Creator<EvaluateMessage> CREATOR = new Parcelable.Creator<EvaluateMessage>() {
        @Override
        public EvaluateMessage createFromParcel(Parcel source) {
            return new EvaluateMessage(source);
        }

        @Override
        public EvaluateMessage[] newArray(int size) {
            return new EvaluateMessage[size];
        }
    };

    /**
     * Absent keys become empty strings; unparsable bytes are logged and both fields stay null.
     */
    public EvaluateMessage(byte[] data) {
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
     * Reads content before extra, mirroring writeToParcel.
     */
    public EvaluateMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    /**
     * 序列化 EvaluateMessage 对象
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put removes a key whose value is null, so a null field is absent from the output.
            jsonObject.put("content", this.content);
            jsonObject.put("extra", this.extra);
            return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
        }
        // Returned only if put throws.
        return null;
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
