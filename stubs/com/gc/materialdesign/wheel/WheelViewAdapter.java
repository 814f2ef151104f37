// Stand-in for the android-wheel picker (repackaged as com.gc.materialdesign.wheel): what a
// WheelView shows, item by item, as text.
package com.gc.materialdesign.wheel;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
