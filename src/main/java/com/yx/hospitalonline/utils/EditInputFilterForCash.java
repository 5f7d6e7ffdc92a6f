package com.yx.hospitalonline.utils;

/**
 * Money input: the rules of {@link EditInputFilter} (two decimals), and no leading zero before
 * other digits, so "0.5" and "10" are allowed but "05" is not.
 */
public class EditInputFilterForCash extends EditInputFilter {

    @Override
    protected boolean accepts(String text) {
        if (!super.accepts(text)) {
            return false;
        }
        return !(text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) != '.');
    }
}
