/*
 * Base for handlers that share control of containers. Each constructor binds the handler to the
 * shared model, opens its own Database, and adds it to a static registry. The static ...All
 * methods fan a call out over a copy of that registry, so a handler may dispose of itself during
 * the loop. initializeContainer gives containers commands that call back into those ...All
 * methods, so loading, unloading and selecting always pass through every registered handler.
 * Subclasses override the protected hooks and use the helpers for per-class settings, permissions,
 * creating containers and filling in placeholder text.
 */
package com.alsator.p865.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.content.ContentProperty;
import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.model.Database;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ObservableCollection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A handler takes part in initializing, loading, selecting and creating containers. Every handler
 * registers itself when made; the static ...All methods go over all of them.
 */
public abstract class BaseHandler implements PropertyChangeListener, ObservableCollection.IObservableCollectionListener<Object> {
    /**
     * Registration order is the order in which handlers are asked. For select and create, the
     * first handler that answers wins.
     */
    private static final ArrayList<BaseHandler> _handlers = new ArrayList<>();
    /**
     * For example, "{user.12}" matches with group 1 equal to "12".
     */
    private static final Pattern PlaceholderUser = Pattern.compile("\\{user\\.(\\d+)\\}");

    protected Model _model;
    protected Database _database;

    public BaseHandler() {
        // Requires Model.createSharedModel and MainActivity.onCreate to have run, since getContext
        // returns the shared activity.
        _model = Model.getSharedModel();
        _database = new Database(getContext());
        _handlers.add(this);
    }

    public Context getContext() {
        return MainActivity.getSharedActivity();
    }

    public void dispose() {
        _handlers.remove(this);
        _database.close();
    }

    // the handlers

    public static void disposeAll() {
        // The loop runs over a copy because dispose removes each handler from _handlers as it
        // goes.
        for (BaseHandler handler : new ArrayList<>(_handlers)) handler.dispose();
    }

    public static void initializeContainerAll(ContainerBase container) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) handler.initializeContainer(container);
    }

    public static void loadContainerAll(ContainerBase container) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) handler.loadContainer(container);
    }

    public static void unloadContainerAll(ContainerBase container) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) handler.unloadContainer(container);
    }

    /**
     * True when no handler refuses the container.
     */
    public static boolean canSelectContainerAll(ContainerBase container) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) {
            // Stops at the first refusal. With no handlers registered, the result is true.
            if (!handler.canSelectContainer(container)) return false;
        }
        return true;
    }

    /**
     * Offers the container to the handlers in turn; one that no handler opens its own way is
     * pushed onto the opened containers.
     */
    public static void selectContainerAll(ContainerBase container) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) {
            // The first handler that returns true handles the selection, and later handlers are
            // not asked.
            if (handler.selectContainer(container)) return;
        }
        // Falling back to a push makes MainActivity, which listens to the stack, show the
        // container.
        Model.getSharedModel().getOpenedContainers().push(container);
    }

    public static ContainerBase createContainerWithIdentifierAll(String identifier) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) {
            // The first non-null container wins. The result is null when no handler recognizes the
            // identifier.
            ContainerBase container = handler.createContainerWithIdentifier(identifier);
            if (container != null) return container;
        }
        return null;
    }

    public static void baseHandlerPermissionResultAll(String permission, boolean isGranted) {
        for (BaseHandler handler : new ArrayList<>(_handlers)) handler.baseHandlerPermissionResult(permission, isGranted);
    }

    // overridable

    /**
     * Gives the container its load, unload, select, back and home commands.
     */
    protected void initializeContainer(ContainerBase container) {
        container.setCommandLoad(command(parameter -> true, parameter -> loadContainerAll(container)));
        container.setCommandUnload(command(parameter -> true, parameter -> unloadContainerAll(container)));
        // canExecute checks the parameter type, so the cast in execute holds only when callers
        // test canExecute first.
        container.setCommandSelect(command(parameter -> parameter instanceof ContainerBase && canSelectContainerAll((ContainerBase) parameter), parameter -> selectContainerAll((ContainerBase) parameter)));
        // Back requires at least two opened containers, so the home content at index 0 is never
        // popped.
        container.setCommandBack(command(parameter -> _model.getOpenedContainers().size() > 1, parameter -> _model.getOpenedContainers().pop()));
        // Home pops back to index 0. For example, a stack of [content, A, B] becomes [content].
        container.setCommandHome(command(parameter -> _model.getOpenedContainers().size() > 1, parameter -> _model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0))));
    }

    protected void loadContainer(ContainerBase container) {
    }

    protected void unloadContainer(ContainerBase container) {
    }

    public boolean canSelectContainer(ContainerBase container) {
        return true;
    }

    /**
     * True when this handler opened the container its own way.
     */
    public boolean selectContainer(ContainerBase container) {
        return false;
    }

    protected ContainerBase createContainerWithIdentifier(String identifier) {
        return null;
    }

    protected void baseHandlerPermissionResult(String permission, boolean isGranted) {
    }

    // helpers

    private static ICommand command(Predicate<Object> canExecute, Consumer<Object> execute) {
        return new ICommand() {
            public boolean canExecute(Object parameter) {
                return canExecute.test(parameter);
            }

            public void execute(Object parameter) {
                execute.accept(parameter);
            }
        };
    }

    protected String baseHandlerSettingsLoad(String key) {
        return settings().getString(key, null);
    }

    protected void baseHandlerSettingsSave(String key, String value) {
        settings().edit().putString(key, value).apply();
    }

    private SharedPreferences settings() {
        // The preferences file is named after the concrete subclass, so each handler class has its
        // own keys. For example, UserHandler's settings live in "UserHandler".
        return getContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    protected boolean baseHandlerPermissionIsGranted(String permission) {
        return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void baseHandlerPermissionRequest(String[] permissions) {
        // The request code is always 0. Results come back through
        // MainActivity.onRequestPermissionsResult to all handlers, not only to the one that asked.
        MainActivity.getSharedActivity().requestPermissions(permissions, 0);
    }

    /**
     * Makes a container of that class, initializes it through every handler and selects it.
     */
    protected void showContainerWithClass(Class<? extends ContainerBase> clazz) {
        ContainerBase container;
        try {
            // Needs an accessible no-argument constructor. Any failure returns without
            // initializing or selecting anything.
            container = clazz.newInstance();
        }
        catch (Exception ex) {
            return;
        }
        // The container is initialized first so it already has its commands when the handlers
        // select it.
        initializeContainerAll(container);
        if (canSelectContainerAll(container)) selectContainerAll(container);
    }

    /**
     * The container's property with each {user.N} replaced by the signed-in user's metadata N
     * (empty when it has none); null when the container has no such property.
     */
    protected String textByReplacingPlaceholdersForContainer(ContainerBase container, String propertyName) {
        ContentProperty property = container.getPropertyWithName(propertyName);
        String text = property != null ? property.getValue() : null;
        if (text == null) return null;
        Matcher matcher = PlaceholderUser.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Metadata is looked up by the number in the braces. An unknown number gives null,
            // which is replaced by an empty string.
            String value = _model.getUser().getValueForMetadata(Integer.parseInt(matcher.group(1)));
            // quoteReplacement keeps any $ or \ in the user's value literal. For example, "Hi
            // {user.1}!" with metadata 1 set to "Ann" becomes "Hi Ann!".
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
        }
        // appendTail copies the text after the last match, or the whole text when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }

    // PropertyChangeListener

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    // IObservableCollectionListener

    @Override
    public void observableCollectionDidAddObjects(ObservableCollection<Object> collection, Collection<? extends Object> objects) {
    }

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
    }

    @Override
    public void observableCollectionDidReplaceObjects(ObservableCollection<Object> collection, Collection<? extends Object> oldObjects, Collection<? extends Object> newObjects) {
    }

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
    }

    @Override
    public void observableCollectionDidClear(ObservableCollection<Object> collection) {
    }
}
