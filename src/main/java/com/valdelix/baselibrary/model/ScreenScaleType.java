package com.valdelix.baselibrary.model;

/**
 * How the video fills the screen: FULL stretches it, FULL_ fits the ratio, CUT_ crops to it.
 */
public enum ScreenScaleType {
    FULL, FULL_16_TO_9, FULL_4_TO_3, CUT_9_TO_16, CUT_3_TO_4, CUT_1_TO_1
}
