/*
 * Defines a custom IM message content type, tagged "YST:SystemNotifMsg", whose only payload is the
 * JSON string held in extra. For sending and storage it is encoded as UTF-8 JSON bytes of the form
 * {"extra": ...} by encode and decoded by the byte[] constructor. Inside the process it moves
 * through a Parcel via writeToParcel and CREATOR. getIMExtraBean parses extra into an IMExtraBean
 * with Gson whenever it is called.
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

@MessageTag(value = "YST:SystemNotifMsg", flag = 0)
public class SystemMessage extends MessageContent {


    public IMExtraBean getIMExtraBean() {
        // extra is parsed on each call and is never updated from the returned bean, so edits to
        // the bean are not carried into encode or the parcel.
        return GsonUtil.toGson(extra, IMExtraBean.class);
    }

    public static SystemMessage obtain(String  extra) {
        SystemMessage consultMessage = new SystemMessage();
        consultMessage.extra = extra;
        return consultMessage;
    }

    public String extra;

    private SystemMessage() {
    }

    /**
     * A decoding failure is logged and swallowed, which leaves extra null; a payload without an
     * "extra" key yields optString's default instead.
     */
    public SystemMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObj = new JSONObject(jsonStr);

            extra = jsonObj.optString("extra");
        } catch (Exception e) {
            Logger.d("ConsultMessage parse error:" + e.toString());
        }
    }

    public SystemMessage(Parcel in) {

        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("extra", extra);
            return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("ConsultMessage encode error:" + e.toString());
        }

        // Reached only when put throws; the caller then receives null instead of bytes.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, matching the single read in the Parcel constructor; the two
        // must stay in the same order.
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {


        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
