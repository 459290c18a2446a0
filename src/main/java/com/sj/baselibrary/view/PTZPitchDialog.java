package com.sj.baselibrary.view;

import android.content.Context;

/**
 * The gimbal's pitch trim (see PTZRollDialog).
 */
public class PTZPitchDialog extends PTZRollDialog {

    public PTZPitchDialog(Context context) {
        super(context, PITCH);
    }
}
