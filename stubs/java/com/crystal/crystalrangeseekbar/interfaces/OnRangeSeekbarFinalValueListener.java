// Stand-in for CrystalRangeSeekbar's com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    /** Called when a thumb is let go, with whole numbers (Long). */
    void finalValue(Number minValue, Number maxValue);
}
