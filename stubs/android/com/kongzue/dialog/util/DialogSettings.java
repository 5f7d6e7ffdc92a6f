// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): global dialog settings. The style is read by
// MessageDialog when it lays out its buttons (iOS: side by side filling the row; others: right aligned).
package com.kongzue.dialog.util;

public final class DialogSettings {

    public enum STYLE {
        STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI
    }

    public static STYLE style = STYLE.STYLE_MATERIAL;

    private DialogSettings() {
    }
}
