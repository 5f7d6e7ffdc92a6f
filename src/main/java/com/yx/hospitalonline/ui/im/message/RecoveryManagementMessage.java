/*
 * Models a persisted, counted chat message with five strings: content, consult_type, dzId, extra
 * and status. All five pass through UTF-8 JSON in encode and the byte-array constructor, and
 * through a Parcel in writeToParcel and the Parcel constructor, in a fixed order. obtain fills
 * content and consult_type only. The other three are public fields the caller must assign before
 * encoding if they are to be sent. getIMExtraBean parses extra.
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
 * Both flags are set, so the message is saved and counted as unread by the IM library.
 */
@MessageTag(value = "YST:RecoveryManagementMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RecoveryManagementMessage extends MessageContent {

    public String extra;
    public String dzId;
    public String content;
    public String consult_type;
    public String status;

    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    private RecoveryManagementMessage() {
    }

    /**
     * Reads the same five keys encode writes. Each missing key yields "" from optString. If the
     * bytes are not valid JSON, the error is logged and all five fields stay null.
     */
    public RecoveryManagementMessage(byte[] data) {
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
    public static RecoveryManagementMessage obtain(String content, String consult_type) {
        // Leaves dzId, extra and status null. For example, obtain("hello", "2") encodes to JSON
        // with just content and consult_type, since put drops null values.
        RecoveryManagementMessage model = new RecoveryManagementMessage();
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
            // These key names are the wire format and must stay in step with the byte-array
            // constructor.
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
    public static final Creator<RecoveryManagementMessage> CREATOR = new Creator<RecoveryManagementMessage>() {
        @Override
        public RecoveryManagementMessage createFromParcel(Parcel source) {
            return new RecoveryManagementMessage(source);
        }

        @Override
        public RecoveryManagementMessage[] newArray(int size) {
            return new RecoveryManagementMessage[size];
        }
    };

    /**
     * Reads in the order content, consult_type, dzId, extra, status, the same as writeToParcel. A
     * Parcel has no names, so any mismatch moves values into the wrong fields.
     */
    public RecoveryManagementMessage(Parcel in) {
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
