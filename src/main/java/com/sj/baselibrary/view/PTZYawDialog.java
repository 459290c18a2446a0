package com.sj.baselibrary.view;

import android.content.Context;

/**
 * The gimbal's yaw trim (see PTZRollDialog), sent by setPTZYawTrim.
 */
public class PTZYawDialog extends PTZRollDialog {

    public PTZYawDialog(Context context) {
        super(context, YAW);
    }
}
