/*
 * An EditText limited to one line. Its constructor gives it FrameLayout params of MATCH_PARENT
 * width and 40dp height, so it can be added to a FrameLayout without passing params.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alsator.p865.view.styles.Styles;

/**
 * A single-line text field that has layout params as soon as it is made.
 */
public class CustomTextField extends EditText {
    public CustomTextField(Context context) {
        super(context);
        setSingleLine();
        // These params carry no margins, so CustomView.Rect.fromLayoutParams reads origin 0,0 and
        // width -1 (MATCH_PARENT) until a caller sets new params.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Styles.ConvertDPToPX(40)));
    }
}
