/*
 * The app state held as one shared instance. createSharedModel replaces that instance, and
 * getSharedModel returns the latest one, or null before the first create. The user, project, home
 * content and opened-container stack are made with the model and never replaced. Only the
 * navigation can be set, and it stays null until it is.
 */
package com.alsator.p865.model;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerNavigation;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ObservableStack;

/**
 * The app's state: the signed-in user, the project, the navigation, the content shown as home
 * and the stack of opened containers (index 0 is that content).
 */
public class Model {
    private static Model _sharedModel;

    private final ContainerUser _user = new ContainerUser();
    private final Project _project = new Project();
    private final ContainerContent _containerContent = new ContainerContent();
    /**
     * Index 0 is the home content that MainActivity pushes. The back and home commands keep it
     * there by requiring a size greater than 1.
     */
    private final ObservableStack<ContainerBase> _openedContainers = new ObservableStack<>();
    private ContainerNavigation _navigation;

    /**
     * Makes a new model and shares it; the start calls this.
     */
    public static Model createSharedModel() {
        // Handlers keep the model they saw when they were constructed, so MainActivity disposes of
        // old handlers before calling this.
        _sharedModel = new Model();
        return _sharedModel;
    }

    public static Model getSharedModel() {
        return _sharedModel;
    }

    public ContainerUser getUser() {
        return _user;
    }

    public Project getProject() {
        return _project;
    }

    public ContainerContent getContainerContent() {
        return _containerContent;
    }

    public ObservableStack<ContainerBase> getOpenedContainers() {
        return _openedContainers;
    }

    public ContainerNavigation getNavigation() {
        return _navigation;
    }

    public void setNavigation(ContainerNavigation navigation) {
        _navigation = navigation;
    }
}
