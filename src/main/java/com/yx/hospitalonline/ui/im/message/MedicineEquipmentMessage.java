/*
 * Wraps a chat message of two strings, content and extra, for the IM library. encode and the
 * byte-array constructor turn it into and out of UTF-8 JSON under the keys "content" and "extra".
 * writeToParcel and the Parcel constructor do the same through a Parcel. getIMExtraBean turns
 * extra into a typed bean. Senders build instances only through obtain.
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
 * ISPERSISTED and ISCOUNTED are both set, so the message is kept in local storage and raises the
 * unread count.
 */
@MessageTag(value = "YST:MeEquipMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MedicineEquipmentMessage extends MessageContent {

    public String extra;
    private String content;

    private MedicineEquipmentMessage() {
    }


    /**
     * Parses extra with Gson on every call. Nothing is cached, so repeated calls parse again.
     */
    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    /**
     * Decodes what encode produced. A missing key becomes "" through optString. If parsing throws,
     * the error is only logged and the fields keep their default null.
     */
    public MedicineEquipmentMessage(byte[] data) {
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
    public static MedicineEquipmentMessage obtain(String content, String extra) {
        MedicineEquipmentMessage model = new MedicineEquipmentMessage();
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
            // A null content or extra is left out of the JSON rather than written as null.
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
    public static final Creator<MedicineEquipmentMessage> CREATOR = new Creator<MedicineEquipmentMessage>() {
        @Override
        public MedicineEquipmentMessage createFromParcel(Parcel source) {
            return new MedicineEquipmentMessage(source);
        }

        @Override
        public MedicineEquipmentMessage[] newArray(int size) {
            return new MedicineEquipmentMessage[size];
        }
    };

    /**
     * The field order must mirror writeToParcel: content first, then extra.
     */
    public MedicineEquipmentMessage(Parcel in) {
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
