/*
 * Defines a chat message with public content and extra strings. It is serialized as UTF-8 JSON for
 * the IM library through encode and the byte-array constructor, and as a Parcel through
 * writeToParcel and the Parcel constructor. Callers create it with obtain and read structured data
 * from extra through getIMExtraBean.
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
 * Carries both ISCOUNTED and ISPERSISTED, so the message is stored and counted as unread.
 */
@MessageTag(value = "YST:recomentDepMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RecommendDepMessage extends MessageContent {

    public String extra;
    public String content;

    /**
     * Parses extra into an IMExtraBean each time it is called, without caching the result.
     */
    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    private RecommendDepMessage() {
    }

    /**
     * Decodes the JSON made by encode. A missing key becomes "". On a parse error the exception is
     * logged, and fields not yet set stay null.
     */
    public RecommendDepMessage(byte[] data) {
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
    public static RecommendDepMessage obtain(String content, String extra) {
        RecommendDepMessage model = new RecommendDepMessage();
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
            // A null value makes put drop the key, so that field decodes as "" on the receiving
            // side.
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
    public static final Creator<RecommendDepMessage> CREATOR = new Creator<RecommendDepMessage>() {
        @Override
        public RecommendDepMessage createFromParcel(Parcel source) {
            return new RecommendDepMessage(source);
        }

        @Override
        public RecommendDepMessage[] newArray(int size) {
            return new RecommendDepMessage[size];
        }
    };

    /**
     * Reads content and then extra, in the order writeToParcel writes them.
     */
    public RecommendDepMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes content before extra. The Parcel constructor depends on this order.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
