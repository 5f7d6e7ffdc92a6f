/*
 * Defines a chat message type tagged "YST:LocationDetailMsg" that carries content and extra plus
 * an address name, latitude and longitude, all as strings. encode writes the five fields as UTF-8
 * JSON keys, and the byte[] constructor reads the same keys back. writeToParcel and the Parcel
 * constructor move them in one fixed order. Unlike the other message types here, getIMExtraBean
 * builds its bean from the three location fields and does not parse extra.
 */
package com.yx.hospitalonline.ui.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.utils.log.Logger;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flags are OR-ed into one mask, so the message is counted and persisted.
 */
@MessageTag(value = "YST:LocationDetailMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationDetailMessage extends MessageContent {

    private String content;// 文字内容
    public String extra;// 拓展信息，参照IMExtraBean文档说明
    private String addressName;// 地址描述
    /**
     * Kept as a string, exactly as it appears in the JSON or Parcel.
     */
    public String latitude;// 纬度
    private String longitude;// 经度

    /**
     * Copies addressName, latitude and longitude into a new IMExtraBean each call, and leaves
     * extra untouched.
     */
    public IMExtraBean getIMExtraBean() {
        IMExtraBean bean = new IMExtraBean();
        bean.setAddressName(addressName);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);

        return bean;
    }

    /**
     * Only obtain uses this constructor.
     */
    private LocationDetailMessage(){};

    public LocationDetailMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonStr);
            content = jsonObject.optString("content");
            extra = jsonObject.optString("extra");
            // optString gives "" for any missing key, so a payload with only content and extra
            // decodes with "" for all three location fields.
            addressName = jsonObject.optString("addressName");
            latitude = jsonObject.optString("latitude");
            longitude = jsonObject.optString("longitude");
        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    public LocationDetailMessage(Parcel in) {
        // The order content, extra, addressName, latitude, longitude must match writeToParcel
        // exactly, or values land in the wrong fields.
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        addressName = ParcelUtils.readFromParcel(in);
        latitude = ParcelUtils.readFromParcel(in);
        longitude = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        byte[] data = null;
        try {
            jsonObject.put("content", content);
            jsonObject.put("extra", extra);
            // org.json removes a key whose value is null, so unset location fields are left out of
            // the output.
            jsonObject.put("addressName", addressName);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        }catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
        }
        // Null if building the JSON threw.
        return data;
    }

    /**
     * Sets only content and extra, so addressName, latitude and longitude stay null. encode then
     * omits their keys, and a receiver decodes each of them as "".
     */
    public static LocationDetailMessage obtain(String content, String extra) {
        LocationDetailMessage model = new LocationDetailMessage();
        model.content = content;
        model.extra = extra;
        return model;
    }

    /**
     * Parcelable.Creator is the same type that the other message classes reach through the
     * unqualified name Creator.
     */
    public static final Parcelable.Creator<LocationDetailMessage> CREATOR = new Parcelable.Creator<LocationDetailMessage>() {

        @Override
        public LocationDetailMessage createFromParcel(Parcel source) {
            return new LocationDetailMessage(source);
        }

        @Override
        public LocationDetailMessage[] newArray(int size) {
            return new LocationDetailMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, addressName);
        ParcelUtils.writeToParcel(dest, latitude);
        ParcelUtils.writeToParcel(dest, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
