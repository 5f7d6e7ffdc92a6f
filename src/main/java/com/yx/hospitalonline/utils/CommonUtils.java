package com.yx.hospitalonline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.webkit.WebView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import cn.org.bjca.sdk.core.kit.BJCASDK;

/**
 * Assorted helpers of the app: consult-type and sex labels, masks for phone and ID numbers,
 * month ranges for the bill and order queries, list joins, the signing certificate checks and
 * small bitmap / web-view fixes.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** Label of an order's consult type (DZ_TYPE). */
    public static String DZ_TYPE2Str(String dzType) {
        if (dzType == null) {
            return "";
        }
        switch (dzType) {
            case "DZ_FZ":
                return "互联网复诊";
            case "DZ_KFGL_ZX":
                return "康复管理咨询";
            case "DZ_HL_ZX":
                return "护理咨询";
            case "DZ_ZX_TXT":
                return "图文咨询";
            default:
                return "健康咨询";
        }
    }

    /** Joins the non-empty entries with commas, e.g. [a, b] gives "a,b". */
    public static String List2String(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (s == null || s.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static boolean checkPhoneNum(String phone) {
        return StringUtils.isPhone(phone);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Current month, 1 to 12. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * The signing stamp image (Base64) that the certificate SDK holds for this device, or "" when
     * none is set.
     */
    public static String getStampPic(Context context) {
        if (context == null) {
            return "";
        }
        String pic = BJCASDK.getInstance().getStampPic(context);
        return pic == null ? "" : pic;
    }

    /** True when a signing certificate has been downloaded on this device. */
    public static boolean verifyCer(Context context) {
        return context != null && BJCASDK.getInstance().existsCert(context);
    }

    /** First moment of the month (00:00:00 on day 1) in the given pattern. */
    public static String getSupportBeginDayOfMonth(int year, int month, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /** Last moment of the month (23:59:59 on its last day) in the given pattern. */
    public static String getSupportEndDayOfMonth(int year, int month, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 23, 59, 59);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * Keeps the first {@code front} and last {@code end} characters and stars the rest, e.g.
     * ("110101199001011234", 4, 4) gives "1101**********1234". Text too short to hide anything is
     * returned unchanged.
     */
    public static String idMask(String text, int front, int end) {
        if (text == null) {
            return "";
        }
        int length = text.length();
        if (front < 0 || end < 0 || front + end >= length) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, front));
        for (int i = front; i < length - end; i++) {
            sb.append('*');
        }
        sb.append(text.substring(length - end));
        return sb.toString();
    }

    /** Mobile number with the middle four digits hidden: "13812345678" gives "138****5678". */
    public static String phoneNumRS(String phone) {
        return StringUtils.getReplaceStartPhone(phone);
    }

    /**
     * Makes the images of the loaded page fit the view's width. Call it once the page has
     * finished loading.
     */
    public static void imgSizeReset(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:(function(){"
                + "var imgs=document.getElementsByTagName('img');"
                + "for(var i=0;i<imgs.length;i++){"
                + "imgs[i].style.maxWidth='100%';imgs[i].style.height='auto';}"
                + "})()");
    }

    /** The entries of {@code all} that are not in {@code remove}, in their order. */
    public static <T> List<T> listRem(List<T> all, List<T> remove) {
        List<T> result = new ArrayList<>();
        if (all == null) {
            return result;
        }
        result.addAll(all);
        if (remove != null) {
            result.removeAll(remove);
        }
        return result;
    }

    /** Removes repeated entries in place, keeping the first of each in order. */
    public static <T> void removeDuplicate(List<T> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        LinkedHashSet<T> unique = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(unique);
    }

    /** The bitmap turned by the given degrees (clockwise); 0 returns it unchanged. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The value rounded half up to {@code scale} decimals, e.g. (2.5, 2) gives "2.50". */
    public static String roundByScale(double value, int scale) {
        if (scale < 0) {
            scale = 0;
        }
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** Sex code to label: "1"/"M" give 男, "2"/"F" give 女, a label passes through. */
    public static String sex2Str(String sex) {
        if (sex == null || sex.isEmpty()) {
            return "";
        }
        switch (sex.trim().toUpperCase(Locale.ROOT)) {
            case "1":
            case "M":
            case "男":
                return "男";
            case "2":
            case "F":
            case "女":
                return "女";
            default:
                return "未知";
        }
    }

    /** Sex label to code: 男 gives "1", 女 gives "2", a code passes through, anything else "". */
    public static String str2sex(String str) {
        if (str == null) {
            return "";
        }
        switch (str.trim()) {
            case "男":
            case "1":
                return "1";
            case "女":
            case "2":
                return "2";
            default:
                return "";
        }
    }

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") date into {@code pattern}. Text in
     * neither form is returned unchanged; null gives "".
     */
    public static String stringToStr(String date, String pattern) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        Date parsed = parse(date, "yyyy-MM-dd HH:mm:ss");
        if (parsed == null) {
            parsed = parse(date, "yyyy-MM-dd");
        }
        if (parsed == null) {
            return date;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(parsed);
    }

    private static Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
