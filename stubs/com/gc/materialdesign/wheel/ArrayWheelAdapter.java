// Stand-in for the android-wheel picker (repackaged as com.gc.materialdesign.wheel): a wheel
// adapter over an array, each item shown by its toString().
package com.gc.materialdesign.wheel;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
