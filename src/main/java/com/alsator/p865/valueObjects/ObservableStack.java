/*
 * A stack held in an ArrayList whose last element is the top, so get(0) is the bottom. push, pop
 * and popTo change the list first and then tell each listener, walking a copy of the listener
 * list. peek, size and get only read. A listener may add or remove listeners while it is being
 * told.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;

/**
 * A stack that tells its listeners what was pushed and popped.
 */
public class ObservableStack<T> {
    public interface IObservableStackListener<T> {
        void stackDidPushObject(ObservableStack<T> stack, T object);

        void stackDidPopObject(ObservableStack<T> stack, T object);

        void stackDidPopToObject(ObservableStack<T> stack, T object, ArrayList<T> poppedObjects);

        void stackDidClear(ObservableStack<T> stack);
    }

    private final ArrayList<T> _objects = new ArrayList<>();
    private final ArrayList<IObservableStackListener<T>> _listeners = new ArrayList<>();

    public void addListener(IObservableStackListener<T> listener) {
        _listeners.add(listener);
    }

    public void removeListener(IObservableStackListener<T> listener) {
        _listeners.remove(listener);
    }

    public void push(T object) {
        _objects.add(object);
        for (IObservableStackListener<T> listener : new ArrayList<>(_listeners)) {
            listener.stackDidPushObject(this, object);
        }
    }

    public T pop() {
        // On an empty stack the index is -1 and remove throws IndexOutOfBoundsException before any
        // listener hears; use peek or size to check first.
        T object = _objects.remove(_objects.size() - 1);
        for (IObservableStackListener<T> listener : new ArrayList<>(_listeners)) {
            listener.stackDidPopObject(this, object);
        }
        return object;
    }

    /**
     * Pops every object above the given one; nothing when it is not on the stack.
     */
    public void popTo(T object) {
        // indexOf finds the first equal object, so when the stack holds duplicates the lowest one
        // is kept as the new top.
        int index = _objects.indexOf(object);
        if (index < 0) return;
        // Copied before the clear below, because a subList view would be emptied along with it.
        // For example, stack [A,B,C,D] with popTo(B) gives popped [C,D], bottom to top, and leaves
        // [A,B].
        ArrayList<T> popped = new ArrayList<>(_objects.subList(index + 1, _objects.size()));
        // Clearing the subList view removes those elements from _objects itself.
        _objects.subList(index + 1, _objects.size()).clear();
        // Listeners hear even when nothing was popped because the object was already on top; they
        // then get an empty list.
        for (IObservableStackListener<T> listener : new ArrayList<>(_listeners)) {
            listener.stackDidPopToObject(this, object, popped);
        }
    }

    public T peek() {
        // Returns null both for an empty stack and for a null pushed on top.
        return _objects.isEmpty() ? null : _objects.get(_objects.size() - 1);
    }

    public int size() {
        return _objects.size();
    }

    public T get(int index) {
        return _objects.get(index);
    }
}
