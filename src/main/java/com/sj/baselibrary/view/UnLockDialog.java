package com.sj.baselibrary.view;

import android.content.Context;
import android.view.View;

import com.sj.baselibrary.R;

/**
 * The unlock dialog: the slide unlocks the motors, then the fly button takes off and the lock
 * button locks them again.
 */
public class UnLockDialog extends UnLookDialog {

    public UnLockDialog(Context context) {
        super(context);
        dialog.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
    }

    public void cancelClickListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(listener);
    }

    public void flyClickListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.fly_btn).setOnClickListener(listener);
    }
}
