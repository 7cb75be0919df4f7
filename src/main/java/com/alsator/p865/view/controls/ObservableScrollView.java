/*
 * A plain ScrollView marked with the IObservableScrollView type, adding no behaviour of its own.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView implements IObservableScrollView {
    public ObservableScrollView(Context context) {
        super(context);
    }
}
