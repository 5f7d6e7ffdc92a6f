// Stand-in for the BJCA YWX signing SDK (cn.org.bjca.sdk.core): the doctor's signing certificate
// and stamp. No BJCA service or PIN screen exists here: the certificate, stamp and PIN-exempt period
// are kept in the app's SharedPreferences ("bjca_sdk_standin"), the certificate screen is a plain
// dialog, and every other call reports a JSON result to its YWXListener at once. status "0" is
// success; "002x039" means there is no local certificate (the app then clears it and sends the user
// to download one); "001x001" is a bad argument. Signing only checks for a certificate and echoes
// the unique ids: nothing is signed.
package cn.org.bjca.sdk.core.kit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;

import cn.org.bjca.sdk.core.values.EnvType;

public class BJCASDK {

    public static final String STATUS_OK = "0";
    public static final String STATUS_NO_CERT = "002x039";
    public static final String STATUS_BAD_ARGUMENT = "001x001";

    private static final String PREFS = "bjca_sdk_standin";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_STAMP = "stamp_pic";
    private static final String KEY_PIN_EXEMPT_UNTIL = "pin_exempt_until";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final BJCASDK INSTANCE = new BJCASDK();

    private BJCASDK() {
    }

    public static BJCASDK getInstance() {
        return INSTANCE;
    }

    /** No BJCA service here: the environment changes nothing. */
    public void setServerUrl(EnvType envType) {
    }

    public boolean existsCert(Context context) {
        return !getOpenId(context).isEmpty();
    }

    /** The certificate owner's openId; "" without a certificate. */
    public String getOpenId(Context context) {
        return prefs(context).getString(KEY_OPEN_ID, "");
    }

    /** Base64 PNG of the stamp; "" when none has been drawn. */
    public String getStampPic(Context context) {
        return existsCert(context) ? prefs(context).getString(KEY_STAMP, "") : "";
    }

    public boolean isPinExempt(Context context) {
        return existsCert(context) && System.currentTimeMillis() < prefs(context).getLong(KEY_PIN_EXEMPT_UNTIL, 0L);
    }

    /** Downloads (here: issues) a certificate for the phone number. */
    public void certDown(Context context, String clientId, String phone, YWXListener listener) {
        if (phone == null || phone.trim().isEmpty()) {
            report(listener, STATUS_BAD_ARGUMENT, "手机号不能为空", null);
            return;
        }
        String openId = UUID.nameUUIDFromBytes((clientId + ":" + phone).getBytes()).toString().replace("-", "");
        prefs(context).edit().clear()
                .putString(KEY_OPEN_ID, openId)
                .putString(KEY_PHONE, phone)
                .putString(KEY_CLIENT_ID, clientId)
                .apply();
        report(listener, STATUS_OK, "证书下载成功", put(new JSONObject(), "openId", openId));
    }

    /**
     * Shows the certificate it holds in a plain dialog (the SDK's certificate screen); its details
     * are reported when the dialog closes.
     */
    public void showCertActivity(Context context, String clientId, YWXListener listener) {
        if (!requireCert(context, listener)) {
            return;
        }
        JSONObject extra = new JSONObject();
        put(extra, "openId", getOpenId(context));
        put(extra, "phone", prefs(context).getString(KEY_PHONE, ""));
        new AlertDialog.Builder(context)
                .setTitle("证书管理")
                .setMessage("证书持有人：" + prefs(context).getString(KEY_PHONE, "")
                        + "\n证书编号：" + getOpenId(context)
                        + "\n证书状态：有效" + (getStampPic(context).isEmpty() ? "\n签章印模：未设置" : "\n签章印模：已设置"))
                .setPositiveButton("确定", null)
                .setOnDismissListener(dialog -> report(listener, STATUS_OK, "证书有效", extra))
                .show();
    }

    public void certResetPin(Context context, String clientId, YWXListener listener) {
        if (requireCert(context, listener)) {
            report(listener, STATUS_OK, "证书密码重置成功", null);
        }
    }

    public void certUpdate(Context context, String clientId, YWXListener listener) {
        if (requireCert(context, listener)) {
            report(listener, STATUS_OK, "证书更新成功", null);
        }
    }

    /** Removes the certificate, stamp and PIN exemption; returns the removed openId, "" if none. */
    public String clearCert(Context context) {
        String openId = getOpenId(context);
        prefs(context).edit().clear().apply();
        return openId;
    }

    /** Sign without PIN for the given number of days. */
    public void keepPin(Context context, String clientId, int days, YWXListener listener) {
        if (!requireCert(context, listener)) {
            return;
        }
        if (days <= 0) {
            report(listener, STATUS_BAD_ARGUMENT, "免密天数无效", null);
            return;
        }
        prefs(context).edit().putLong(KEY_PIN_EXEMPT_UNTIL, System.currentTimeMillis() + days * DAY_MS).apply();
        report(listener, STATUS_OK, "设置免密签名成功，有效期" + days + "天", null);
    }

    /** Ends the PIN exemption; false without a certificate. */
    public boolean clearPin(Context context) {
        if (!existsCert(context)) {
            return false;
        }
        prefs(context).edit().remove(KEY_PIN_EXEMPT_UNTIL).apply();
        return true;
    }

    /** Draws the stamp (here: a plain red seal made at run time) and reports it as stampPic. */
    public void drawStamp(Context context, String clientId, YWXListener listener) {
        if (!requireCert(context, listener)) {
            return;
        }
        String stampPic = makeStampPng();
        prefs(context).edit().putString(KEY_STAMP, stampPic).apply();
        report(listener, STATUS_OK, "印模设置成功", put(new JSONObject(), "stampPic", stampPic));
    }

    /** Signs the prescriptions with these unique ids; reports them back as uniqueIds. */
    public void sign(Context context, String clientId, List<String> uniqueIds, YWXListener listener) {
        if (!requireCert(context, listener)) {
            return;
        }
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            report(listener, STATUS_BAD_ARGUMENT, "待签名数据为空", null);
            return;
        }
        JSONArray ids = new JSONArray();
        for (String id : uniqueIds) {
            ids.put(id);
        }
        report(listener, STATUS_OK, "签名成功", put(new JSONObject(), "uniqueIds", ids));
    }

    private boolean requireCert(Context context, YWXListener listener) {
        if (existsCert(context)) {
            return true;
        }
        report(listener, STATUS_NO_CERT, "本地证书不存在，请先下载证书", null);
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static void report(YWXListener listener, String status, String message, JSONObject extra) {
        JSONObject json = extra != null ? extra : new JSONObject();
        put(json, "status", status);
        put(json, "message", message);
        if (!json.has("uniqueIds")) {
            put(json, "uniqueIds", new JSONArray());
        }
        if (listener != null) {
            listener.callback(json.toString());
        }
    }

    private static String makeStampPng() {
        int size = 200;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xD0, 0x1C, 0x1F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 10f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(size / 2f, size / 2f, size / 6f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
