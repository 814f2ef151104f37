// Stand-in for the android-wheel picker (repackaged as com.gc.materialdesign.wheel): told when
// a wheel's current item changes, by dragging or by setCurrentItem.
package com.gc.materialdesign.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
