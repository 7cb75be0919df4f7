/*
 * The event project stored under files/project. It gives the paths of the three XML files, a
 * timestamp that notifies listeners when it changes, and an observable collection of resources
 * still missing. Paths are rebuilt on every call from Globals.directoryFiles, so they need the
 * shared activity.
 */
package com.alsator.p865.model;

import com.content.ContentContainer;
import com.content.ContentHandler;
import com.content.ContentProperty;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ObservableCollection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

/**
 * The event project: its XML files in the project directory, its timestamp and the resources
 * that are still missing.
 */
public class Project {
    private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    private final ObservableCollection<Object> _missingResources = new ObservableCollection<>();
    /**
     * 0 until setTimestamp is first called.
     */
    private int _timestamp;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public File getDirectoryProject() {
        return new File(Globals.directoryFiles(), "project");
    }

    public File getFilePathDataXML() {
        return new File(getDirectoryProject(), "data.xml");
    }

    public File getFilePathSystemXML() {
        return new File(getDirectoryProject(), "system.xml");
    }

    public File getFilePathProjectXML() {
        return new File(getDirectoryProject(), "project.xml");
    }

    public int getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(int timestamp) {
        int oldTimestamp = _timestamp;
        _timestamp = timestamp;
        // PropertyChangeSupport skips the event when the old and new values are equal. For
        // example, setting 5 while the timestamp is already 5 notifies no one.
        _propertyChangeSupport.firePropertyChange("timestamp", oldTimestamp, timestamp);
    }

    public ObservableCollection<Object> getMissingResources() {
        return _missingResources;
    }

    /**
     * True when project.xml holds the property SupportsGamification with the value true.
     */
    public boolean getSupportsGamification() {
        // project.xml is read and parsed on every call, and nothing is cached. The factory builds
        // a plain ContentContainer whatever the type.
        ContentContainer project = new ContentHandler(type -> new ContentContainer()).loadContainerFromFile(getFilePathProjectXML());
        ContentProperty property = project != null ? project.getPropertyWithName("SupportsGamification") : null;
        // The comparison is case-sensitive, so "True" counts as false. A missing file, property or
        // value also gives false.
        return property != null && "true".equals(property.getValue());
    }
}
