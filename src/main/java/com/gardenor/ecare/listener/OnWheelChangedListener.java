package com.gardenor.ecare.listener;

import com.gardenor.ecare.view.WheelView;

/**
 * Wheel changed listener interface. The onChanged() method is called whenever
 * current wheel positions is changed: •New Wheel position is set ( <code>oldValue</code> is
 * equal to <code>newValue</code>) •Wheel View is scrolled (<code>oldValue</code> is not
 * equal <code>newValue</code>)
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed.
     * 
     * @param wheel
     *            the wheel view whose state has changed
     * @param oldValue
     *            the old value of current item
     * @param newValue
     *            the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
