package com.sj.baselibrary.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The drone battery bar, 0..100 percent: green, red once the drone reports low power.
 */
public class VoltageSeekBar extends ProgressBar {

    public VoltageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setLowPower(false);
    }

    public void setLowPower(boolean lowPower) {
        setProgressTintList(ColorStateList.valueOf(lowPower ? Color.RED : Color.GREEN));
    }
}
