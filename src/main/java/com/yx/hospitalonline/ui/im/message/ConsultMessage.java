/*
 * Defines a custom RongCloud IM message content with five string fields: content, consult_type,
 * dzId, extra and status. The extra field carries JSON that getIMExtraBean reads. encode writes
 * all five into a UTF-8 JSON object, and the byte[] constructor reads them back by the same keys.
 * writeToParcel and the Parcel constructor do the same through a Parcel in a fixed order. obtain
 * fills only content and consult_type, so dzId, extra and status start null and must be assigned
 * through the public fields when needed.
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

@MessageTag(value = "YST:consultMsg", flag = 3)
public class ConsultMessage extends MessageContent {

    public String content;
    public String consult_type;
    public String dzId;
    public String extra;
    public String status;

    public IMExtraBean getIMExtraBean() {
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    private ConsultMessage() {

    }

    public static final Parcelable.Creator<ConsultMessage> CREATOR = new Parcelable.Creator<ConsultMessage>() {
        @Override
        public ConsultMessage createFromParcel(Parcel source) {
            return new ConsultMessage(source);
        }

        @Override
        public ConsultMessage[] newArray(int size) {
            return new ConsultMessage[size];
        }
    };

    /**
     * optString turns each missing key into an empty string; malformed bytes are logged and leave
     * all five fields null.
     */
    public ConsultMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.content = jsonObject.optString("content");
            this.consult_type = jsonObject.optString("consult_type");
            this.dzId = jsonObject.optString("dzId");
            this.extra = jsonObject.optString("extra");
            this.status = jsonObject.optString("status");

        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    /**
     * Field order must match writeToParcel exactly, since Parcel reads are positional.
     */
    public ConsultMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        consult_type = ParcelUtils.readFromParcel(in);
        dzId = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        status = ParcelUtils.readFromParcel(in);

    }

    public String getContent() {
        return content;
    }

    /**
     * 序列化 ConsultMessage 对象
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put drops null fields. For example, a message from obtain("hi", "1") encodes only
            // content and consult_type, and the receiver then reads dzId, extra and status as
            // empty strings.
            jsonObject.put("content", this.content);
            jsonObject.put("consult_type", this.consult_type);
            jsonObject.put("dzId", this.dzId);
            jsonObject.put("extra", this.extra);
            jsonObject.put("status", this.status);

            return jsonObject.toString().getBytes(StandardCharsets.UTF_8);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
        }
        // Only reached when a put throws.
        return null;
    }

    /**
     * 创建消息内容实例并赋值。
     *
     * @return 消息内容实例。
     */
    public static ConsultMessage obtain(String content, String consult_type) {
        // Direct field assignment works because the private no-arg constructor is reachable inside
        // the class.
        ConsultMessage consultMessage = new ConsultMessage();
        consultMessage.content = content;
        consultMessage.consult_type = consult_type;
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
        ParcelUtils.writeToParcel(dest, this.consult_type);
        ParcelUtils.writeToParcel(dest, this.dzId);
        ParcelUtils.writeToParcel(dest, this.extra);
        ParcelUtils.writeToParcel(dest, this.status);
    }
}
