// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.CustomListener): called once
// with the inflated custom layout of a picker, to find its buttons and wire them up.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
