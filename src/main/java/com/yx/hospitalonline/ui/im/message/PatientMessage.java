/*
 * Models a chat message with five string fields: content, consult_type, dzId, extra and status.
 * encode writes all five as UTF-8 JSON and the byte-array constructor reads them back.
 * writeToParcel and the Parcel constructor move them in one fixed order. obtain fills only content
 * and consult_type, so dzId, extra and status stay null until assigned through their public
 * fields. getIMExtraBean parses extra into a bean.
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
 * Both flags are set, so the library persists the message and counts it as unread.
 */
@MessageTag(value = "YST:patientMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PatientMessage extends MessageContent {

    public String extra;
    public String dzId;
    public String content;
    public String consult_type;
    public String status;

    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    private PatientMessage() {
    }


    /**
     * Reads the five keys that encode writes. Each absent key becomes "" through optString.
     * Malformed bytes are only logged, and the fields still unassigned remain null.
     */
    public PatientMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObj = new JSONObject(jsonStr);
            content = jsonObj.optString("content");
            consult_type = jsonObj.optString("consult_type");
            dzId = jsonObj.optString("dzId");
            extra = jsonObj.optString("extra");
            status = jsonObj.optString("status");
        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    // 给消息赋值。
    public static PatientMessage obtain(String content, String consult_type) {
        // Sets two of the five fields. For example, obtain("text", "1") encodes to JSON holding
        // only content and consult_type, because the three null fields are dropped by put.
        PatientMessage model = new PatientMessage();
        model.content = content;
        model.consult_type = consult_type;
        return model;

    }

    public String getContent() {
        return content;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Keys written here must match those read in the byte-array constructor. Null values
            // are omitted from the output.
            jsonObj.put("content", content);
            jsonObj.put("consult_type", consult_type);
            jsonObj.put("dzId", dzId);
            jsonObj.put("extra", extra);
            jsonObj.put("status", status);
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
    public static final Creator<PatientMessage> CREATOR = new Creator<PatientMessage>() {
        @Override
        public PatientMessage createFromParcel(Parcel source) {
            return new PatientMessage(source);
        }

        @Override
        public PatientMessage[] newArray(int size) {
            return new PatientMessage[size];
        }
    };

    /**
     * The read order content, consult_type, dzId, extra, status must equal the write order in
     * writeToParcel. A Parcel is positional, so a mismatch silently shifts values between fields.
     */
    public PatientMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        consult_type = ParcelUtils.readFromParcel(in);
        dzId = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        status = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, consult_type);
        ParcelUtils.writeToParcel(dest, dzId);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
