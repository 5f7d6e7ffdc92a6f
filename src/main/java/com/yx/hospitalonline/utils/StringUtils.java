package com.yx.hospitalonline.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and formats used across the app: empty test, mobile number test, money format,
 * trailing-comma trim, null-to-empty and phone masking.
 */
public final class StringUtils {

    /** Mainland mobile numbers: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {
    }

    /** True for null or "" (whitespace counts as content). */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True when the trimmed text is an 11-digit mobile number. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    /** Two decimals, rounded half up, e.g. 12.5f gives "12.50". */
    public static String getDecimalFormat(float value) {
        // Going through the decimal string avoids binary float error, so 1.005f rounds to 1.01.
        return twoDecimals(new BigDecimal(String.valueOf(value)));
    }

    public static String getDecimalFormat(double value) {
        return twoDecimals(new BigDecimal(String.valueOf(value)));
    }

    private static String twoDecimals(BigDecimal value) {
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** Drops the trailing comma(s) of a list built as "a,b,c,"; null gives "". */
    public static String commaSplit(String s) {
        if (s == null) {
            return "";
        }
        String result = s;
        while (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** Null becomes "", anything else is returned as it is. */
    public static String getNoEmptyString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Masks the middle four digits of an 11-digit number: "13812345678" gives "138****5678".
     * Shorter or other text is returned unchanged (null gives "").
     */
    public static String getReplaceStartPhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
