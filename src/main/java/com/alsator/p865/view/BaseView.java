/*
 * Base of the app's views. Subclasses override the empty hooks (initialize, loadView,
 * loadViewCompleted, updateState, buttonClicked, and the keyboard callbacks) and the life cycle
 * methods, and read getIsLoaded and getIsVisible. load builds the subviews once per instance, but
 * it can mark the view loaded again after unload. initialize runs inside this constructor, so it
 * runs before a subclass's own field initializers and constructor body.
 */
package com.alsator.p865.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;

/**
 * A view with a life cycle: load (its subviews are made before the first load's own work), show,
 * hide, unload and dispose. It is the click listener of the buttons it makes.
 */
public class BaseView extends CustomView implements View.OnClickListener {
    /**
     * Set to true once loadView has run and never reset, so loadView runs at most once per
     * instance.
     */
    private boolean _isViewLoaded;
    /**
     * Set by load and cleared by unload; it does not depend on _isViewLoaded.
     */
    private boolean _isLoaded;
    private boolean _isVisible;

    public BaseView(Context context, Object data) {
        super(context);
        // Runs before subclass fields are initialized. An override cannot rely on those fields,
        // and any value it writes to a field that has an initializer is overwritten afterwards.
        initialize(data);
    }

    protected void initialize(Object data) {
    }

    protected void loadView() {
    }

    protected void loadViewCompleted() {
    }

    public void load() {
        // A load after unload skips loadView and loadViewCompleted and only sets _isLoaded again.
        if (!_isViewLoaded) {
            _isViewLoaded = true;
            loadView();
            // loadViewCompleted runs after loadView, so it sees every subview that loadView made.
            loadViewCompleted();
        }
        _isLoaded = true;
    }

    public void show() {
        _isVisible = true;
    }

    public void hide() {
        _isVisible = false;
    }

    public void unload() {
        // Only the flag changes: subviews stay in place, and a later load reuses them.
        _isLoaded = false;
    }

    public void dispose() {
    }

    protected void updateState() {
    }

    protected void buttonClicked(View sender) {
    }

    @Override
    public void onClick(View view) {
        // Every click on a button that has this view as its listener is routed to buttonClicked,
        // which subclasses override.
        buttonClicked(view);
    }

    public boolean getIsLoaded() {
        return _isLoaded;
    }

    public boolean getIsVisible() {
        return _isVisible;
    }

    /**
     * A button as large as the drawable that it shows, with this view as its click listener.
     */
    protected CustomButton baseViewCreateButtonWithImage(int drawable) {
        // The button takes the drawable's intrinsic pixel size at origin 0,0, for example 48x48
        // for a 48-pixel icon; the caller moves it afterwards.
        Drawable image = getContext().getResources().getDrawable(drawable);
        CustomButton button = new CustomButton(getContext());
        button.setFrame(new Rect(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight()));
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(image);
        // getBounds reads the frame set just above, so the image fills the button exactly.
        button.addView(imageView, button.getBounds().toLayoutParams());
        button.setOnClickListener(this);
        return button;
    }

    public void baseViewKeyboardDidShowWithHeight(int height) {
    }

    public void baseViewKeyboardDidHideWithHeight(int height) {
    }

    protected boolean baseViewHandlesKeyboard() {
        return true;
    }
}
