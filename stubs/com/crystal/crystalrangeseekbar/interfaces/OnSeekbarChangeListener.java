package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for OnSeekbarChangeListener of the CrystalRangeSeekbar library
 * (com.crystal.crystalrangeseekbar), which no registry here serves: hears the value the user moves
 * a CrystalSeekbar to.
 */
public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
