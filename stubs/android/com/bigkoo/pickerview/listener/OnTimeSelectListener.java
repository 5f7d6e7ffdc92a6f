// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnTimeSelectListener): gets the
// date picked in a TimePickerView when its data is returned (v is the clicked view, or null).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
