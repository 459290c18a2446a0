/*
 * Builds two seek bars for altitude and radius, each offset so that its progress maps onto a range
 * of metres, and writes every change straight into the shared static fields and the labels. The
 * slide-to-unlock view confirms, with a listener the caller sets.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Chooses the orbit's altitude and radius in metres; sliding the bar confirms. The values stay
 * in the static fields, where the flight screens read them for the circle frame, and the next
 * dialog opens at them.
 */
public class SurroundDialog extends Dialog {

    /**
     * Inclusive ranges in metres; a bar spanning min..max has max - min steps.
     */
    private static final int MIN_ALTITUDE = 5, MAX_ALTITUDE = 120, MIN_RADIUS = 5, MAX_RADIUS = 100;
    /**
     * Static, so the values outlive the dialog and every instance shares them; the defaults 10 and
     * 20 lie inside their ranges.
     */
    public static int altitude = 10;
    public static int radius = 20;

    private final SlideUnLockView unLockView;

    public SurroundDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_surround);
        TextView altitudeTv = findViewById(R.id.altitude_tv);
        TextView radiusTv = findViewById(R.id.radius_tv);
        bind(findViewById(R.id.altitude_seek_bar), MIN_ALTITUDE, MAX_ALTITUDE, altitude, value -> {
            altitude = value;
            altitudeTv.setText(String.valueOf(value));
        });
        bind(findViewById(R.id.radius_seek_bar), MIN_RADIUS, MAX_RADIUS, radius, value -> {
            radius = value;
            radiusTv.setText(String.valueOf(value));
        });
        unLockView = findViewById(R.id.unlock_view);
        unLockView.setText(context.getString(R.string.text_surround_slide));
    }

    private static void bind(SeekBar seekBar, int min, int max, int value, Setter setter) {
        // Progress runs 0..max-min and the value is progress + min: the altitude bar has 115 steps
        // and 10 m sits at progress 5.
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        // Called directly because setProgress fires no change when progress is already at that
        // step, which would leave the label at its layout text, for example at the minimum.
        setter.set(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging writes the static field at once, so a value changes even if the dialog
                // is closed without sliding.
                setter.set(progress + min);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener onUnLockListener) {
        unLockView.setOnUnLockListener(onUnLockListener);
    }

    private interface Setter {
        void set(int value);
    }
}
