/*
 * Shows a seek bar with its value in a label, seeded from the stored "night" setting; the send
 * button stores the bar's value, passes it to an optional listener and closes the dialog.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Picks the camera's night mode value. Send keeps it under the SPUtils key "night" (16 until one
 * is chosen), where the flight screen reads it back, and passes it to the listener.
 */
public class NightDialog extends Dialog {

    private OnNightListener onNightListener;

    public NightDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_night);
        SeekBar seekBar = findViewById(R.id.night_seek_bar);
        TextView valueTv = findViewById(R.id.night_value_tv);
        // Attached before the initial setProgress, so a seeded value that moves the bar updates
        // the label through it.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setProgress(SPUtils.getInstance(context).getInt("night", 16));
        // Set directly because setProgress reports no change when the stored value equals the
        // bar's current progress; reading back from the bar also shows a value the bar clamped to
        // its range.
        valueTv.setText(String.valueOf(seekBar.getProgress()));
        findViewById(R.id.night_send_btn).setOnClickListener(v -> {
            int night = seekBar.getProgress();
            // Stored before the listener runs, so a listener that reads the setting already sees
            // the new value.
            SPUtils.getInstance(getContext()).putInt("night", night);
            if (onNightListener != null) {
                onNightListener.onSend(night);
            }
            dismiss();
        });
    }

    public void setOnNightListener(OnNightListener onNightListener) {
        this.onNightListener = onNightListener;
    }

    public interface OnNightListener {
        void onSend(int night);
    }
}
