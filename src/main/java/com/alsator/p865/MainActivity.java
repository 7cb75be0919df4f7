/*
 * Starts the app and keeps the screen in step with navigation. On create it records itself as the
 * shared activity and disposes of handlers left over from before. It then builds a fresh shared
 * model, registers the user and data handlers, lets every handler initialize the home content, and
 * pushes that content as the first opened container. The top of the opened-container stack is
 * shown in a full-screen template, and every later push, pop, pop-to or clear rebuilds that view.
 * Back presses go to the top container's back command, and permission results go to all handlers.
 */
package com.alsator.p865;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alsator.p865.controller.BaseHandler;
import com.alsator.p865.controller.DataHandler;
import com.alsator.p865.controller.UserHandler;
import com.alsator.p865.model.Model;
import com.alsator.p865.signin.SignInService;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.templates.ContainerListTemplate;

import java.util.ArrayList;

/**
 * The start: makes the model and the handlers, opens the event content and shows the top opened
 * container full screen.
 */
public class MainActivity extends Activity implements ObservableStack.IObservableStackListener<ContainerBase> {
    /**
     * Set in onCreate. Handlers and Globals reach their Context through this field, so it must be
     * set before any handler or file helper is used.
     */
    private static MainActivity _sharedActivity;

    private Model _model;
    private FrameLayout _viewRoot;
    private ContainerListTemplate _template;

    public static MainActivity getSharedActivity() {
        return _sharedActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the handler constructors below, because BaseHandler opens its
        // Database on the Context that getSharedActivity returns.
        _sharedActivity = this;
        // handlers left by an earlier start
        BaseHandler.disposeAll();

        // Handler constructors read Model.getSharedModel, so the model has to exist before them.
        _model = Model.createSharedModel();
        new UserHandler(new SignInService());
        new DataHandler();
        // Initializing before the push gives the home content its back and home commands before
        // onBackPressed can peek at it.
        BaseHandler.initializeContainerAll(_model.getContainerContent());
        _model.getOpenedContainers().push(_model.getContainerContent());

        _viewRoot = new FrameLayout(this);
        setContentView(_viewRoot);
        showTopContainer();
        // The listener is added after the first explicit show, so the push above does not trigger
        // a second template.
        _model.getOpenedContainers().addListener(this);
    }

    @Override
    protected void onDestroy() {
        _model.getOpenedContainers().removeListener(this);
        // Passing null tears down the current template and leaves none in its place.
        showTemplate(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Index 0 is always the home content. Its back command cannot execute while only one
        // container is open, so the platform's default back handling runs then.
        ContainerBase container = _model.getOpenedContainers().peek();
        if (container.getCommandBack() != null && container.getCommandBack().canExecute(null)) {
            container.getCommandBack().execute(null);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission is paired by index with its grant result. Every handler hears every
        // result, whichever handler asked.
        for (int i = 0; i < permissions.length; i++) {
            BaseHandler.baseHandlerPermissionResultAll(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void showTopContainer() {
        // A new template is built for the current top on every call. showTemplate then disposes of
        // the previous one.
        ContainerListTemplate template = new ContainerListTemplate(_model.getOpenedContainers().peek(), this);
        _viewRoot.addView(template);
        // The frame covers the whole display in pixels. For example, a 1080×1920 screen gives
        // Rect(0, 0, 1080, 1920).
        template.setFrame(new CustomView.Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
        showTemplate(template);
    }

    private void showTemplate(ContainerListTemplate template) {
        // The old template is hidden, unloaded, disposed and detached in that order before the new
        // one is loaded and shown.
        if (_template != null) {
            _template.hide();
            _template.unload();
            _template.dispose();
            _template.removeFromSuperview();
        }
        _template = template;
        if (_template != null) {
            _template.load();
            _template.show();
        }
    }

    // IObservableStackListener

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        // All four stack events are handled the same way: rebuild the view from whatever is now on
        // top.
        showTopContainer();
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        showTopContainer();
    }

    @Override
    public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> objects) {
        showTopContainer();
    }

    @Override
    public void stackDidClear(ObservableStack<ContainerBase> stack) {
        showTopContainer();
    }
}
