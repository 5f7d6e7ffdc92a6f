/*
 * Defines a chat message type tagged "YST:FollowUpSummaryMsg" that carries content and extra as
 * strings. obtain fills both fields for sending, and encode turns them into UTF-8 JSON. The byte[]
 * constructor decodes incoming bytes by reading the same two keys. Within the app the object
 * travels as a Parcel, where writeToParcel and the Parcel constructor keep one field order.
 * getIMExtraBean parses extra on demand.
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
 * The flags are combined with bitwise OR, so the SDK counts and persists the message.
 */
@MessageTag(value = "YST:FollowUpSummaryMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class FollowUpSummaryMessage extends MessageContent {

    private String content;// 文字内容
    public String extra;// 拓展信息，参照IMExtraBean文档说明

    /**
     * Parses the current value of extra through GsonUtil on each call.
     */
    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    /**
     * Used only by obtain.
     */
    private FollowUpSummaryMessage(){};

    public FollowUpSummaryMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonStr);
            // For an empty payload {}, optString gives content "" and extra "".
            content = jsonObject.optString("content");
            extra = jsonObject.optString("extra");
        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    public FollowUpSummaryMessage(Parcel in) {
        // Reads content first and extra second, mirroring writeToParcel.
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        byte[] data = null;
        try {
            // A null value makes org.json drop the key, so the receiver reads it back as "".
            jsonObject.put("content", content);
            jsonObject.put("extra", extra);
            data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        }catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
        }
        // Null if an exception was caught above.
        return data;
    }

    public static FollowUpSummaryMessage obtain(String content, String extra) {
        FollowUpSummaryMessage model = new FollowUpSummaryMessage();
        model.content = content;
        model.extra = extra;
        return model;
    }

    public static final Creator<FollowUpSummaryMessage> CREATOR = new Creator<FollowUpSummaryMessage>() {

        @Override
        public FollowUpSummaryMessage createFromParcel(Parcel source) {
            return new FollowUpSummaryMessage(source);
        }

        @Override
        public FollowUpSummaryMessage[] newArray(int size) {
            return new FollowUpSummaryMessage[size];
        }
    };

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
