/*
 * Adds nothing to AppCompatImageButton: its three constructors pass straight to it, for creation
 * from code, inflation from XML, and inflation with a default style attribute.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The image button of the app's screens.
 */
public class CustomButton extends AppCompatImageButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
