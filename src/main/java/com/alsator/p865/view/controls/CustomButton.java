/*
 * setClickable(true) makes this otherwise plain CustomView take touch events and report clicks, as
 * a button does.
 */
package com.alsator.p865.view.controls;

import android.content.Context;

/**
 * A clickable CustomView.
 */
public class CustomButton extends CustomView {
    public CustomButton(Context context) {
        super(context);
        setClickable(true);
    }
}
