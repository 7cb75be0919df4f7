/*
 * A fixed 20dp square, made round by a GradientDrawable whose corner radius is half its width,
 * holding a centred white label in the smallest font size.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alsator.p865.view.styles.Styles;

/**
 * A red circle with a count; hidden while the count is 0.
 */
public class BadgeView extends CustomView {
    private final TextView _labelCount;

    public BadgeView(Context context) {
        super(context);
        setFrame(new Rect(0, 0, Styles.ConvertDPToPX(20), Styles.ConvertDPToPX(20)));
        GradientDrawable background = new GradientDrawable();
        // The radius is half the width in integer pixels. At density 2 the square is 40px wide, so
        // the radius is 20px, which gives a full circle.
        background.setCornerRadius(getBounds().width() / 2);
        background.setColor(Color.RED);
        setBackground(background);
        _labelCount = new TextView(context);
        addView(_labelCount, getBounds().toLayoutParams());
        _labelCount.setGravity(Gravity.CENTER);
        _labelCount.setTextColor(Styles.colorWhite());
        _labelCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
        // Starts at 0, so a new badge stays GONE until a positive count is set.
        setCount(0);
    }

    public void setCount(int count) {
        _labelCount.setText(String.valueOf(count));
        // Uses GONE rather than INVISIBLE, so a hidden badge takes no space in layout. Negative
        // counts also hide the badge.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
