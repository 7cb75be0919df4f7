/*
 * Callbacks for a changed scroll position and for the end of a scroll, with a flag saying whether
 * it ended at the end of the content.
 */
package com.alsator.p865.view.controls;

public interface IObservableScrollViewListener {
    void scrollChanged(IObservableScrollView scrollView, int left, int top);

    void scrollEnded(IObservableScrollView scrollView, boolean scrolledToEnd);
}
