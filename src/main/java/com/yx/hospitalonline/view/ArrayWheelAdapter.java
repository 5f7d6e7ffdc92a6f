package com.yx.hospitalonline.view;

import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over a fixed list: the wheel shows items in list order. The list is copied, so
 * later changes to the caller's list do not reach a wheel that already holds this adapter.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    public int getItemsCount() {
        return items.size();
    }

    /**
     * An index outside the list gives an empty string, so a wheel scrolled past its end shows
     * nothing rather than failing.
     */
    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }
}
