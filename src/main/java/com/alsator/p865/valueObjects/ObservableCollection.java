/*
 * An ArrayList that reports add, addAll, remove(Object) and clear to its listeners, always after
 * the list has changed. Each report walks a copy of the listener list, so a listener may add or
 * remove listeners while it is being told. Only these four overrides report. Other ArrayList
 * mutators, such as set or add at an index, change the list without telling anyone.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that tells its listeners what was added, removed or cleared.
 */
public class ObservableCollection<T> extends ArrayList<T> {
    public interface IObservableCollectionListener<T> {
        void observableCollectionDidAddObjects(ObservableCollection<T> collection, Collection<? extends T> objects);

        void observableCollectionDidAddObject(ObservableCollection<T> collection, T object);

        void observableCollectionDidReplaceObjects(ObservableCollection<T> collection, Collection<? extends T> oldObjects, Collection<? extends T> newObjects);

        void observableCollectionDidRemoveObject(ObservableCollection<T> collection, T object);

        void observableCollectionDidClear(ObservableCollection<T> collection);
    }

    /**
     * Listeners are told in registration order. A listener added twice is told twice, and
     * removeListener drops only its first entry.
     */
    private final ArrayList<IObservableCollectionListener<T>> _listeners = new ArrayList<>();

    public void addListener(IObservableCollectionListener<T> listener) {
        _listeners.add(listener);
    }

    public void removeListener(IObservableCollectionListener<T> listener) {
        _listeners.remove(listener);
    }

    @Override
    public boolean add(T object) {
        // The object is already in the list when listeners hear of it, so they can read it back.
        super.add(object);
        for (IObservableCollectionListener<T> listener : new ArrayList<>(_listeners)) {
            listener.observableCollectionDidAddObject(this, object);
        }
        // Matches ArrayList.add, which always returns true.
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> objects) {
        // Listeners are told even when objects was empty and nothing changed; the return value
        // still says whether the list grew.
        boolean changed = super.addAll(objects);
        for (IObservableCollectionListener<T> listener : new ArrayList<>(_listeners)) {
            listener.observableCollectionDidAddObjects(this, objects);
        }
        return changed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object object) {
        // Nothing is reported when the object was absent. The argument, not the stored element, is
        // passed on: the two are equal by equals, and the cast to T is unchecked.
        if (!super.remove(object)) return false;
        for (IObservableCollectionListener<T> listener : new ArrayList<>(_listeners)) {
            listener.observableCollectionDidRemoveObject(this, (T) object);
        }
        return true;
    }

    @Override
    public void clear() {
        // Reports a clear even when the list was already empty.
        super.clear();
        for (IObservableCollectionListener<T> listener : new ArrayList<>(_listeners)) {
            listener.observableCollectionDidClear(this);
        }
    }
}
