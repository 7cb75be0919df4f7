package com.alsator.p865.view.controls;

/**
 * A scroll view that tells a listener how it scrolls.
 */
public interface IObservableScrollView {
}
