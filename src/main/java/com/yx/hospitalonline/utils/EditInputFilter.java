package com.yx.hospitalonline.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Number input with at most two decimals (e.g. a dose such as "12.5"): digits and one point, at
 * most {@value #MAX_INTEGER_DIGITS} digits before the point. An edit that would break this is
 * dropped; deleting is always allowed.
 */
public class EditInputFilter implements InputFilter {

    static final int MAX_INTEGER_DIGITS = 6;

    private static final Pattern NUMBER =
            Pattern.compile("^\\d{0," + MAX_INTEGER_DIGITS + "}(\\.\\d{0,2})?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (end <= start) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return accepts(result) ? null : "";
    }

    /** Whether the whole text after the edit is allowed. */
    protected boolean accepts(String text) {
        return !text.startsWith(".") && NUMBER.matcher(text).matches();
    }
}
