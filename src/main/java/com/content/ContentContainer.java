/*
 * Holds one node of a parsed content tree: an identifier, a link to its parent, its child nodes,
 * and an ordered property list. It looks up properties by name or by value with a linear scan that
 * returns the first match.
 */
package com.content;

import java.util.ArrayList;

/**
 * A node of the project content: an identifier, its properties in document order, and children.
 */
public class ContentContainer {
    private String _identifier;
    /**
     * Null until a parent is set, so a root node keeps null here.
     */
    private ContentContainer _parent;
    private ArrayList<ContentContainer> _children = new ArrayList<>();
    private ArrayList<ContentProperty> _properties = new ArrayList<>();

    public String getIdentifier() {
        return _identifier;
    }

    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    public ContentContainer getParent() {
        return _parent;
    }

    public void setParent(ContentContainer parent) {
        _parent = parent;
    }

    /**
     * Returns the live list itself, so callers that add to it change this node directly.
     */
    public ArrayList<ContentContainer> getChildren() {
        return _children;
    }

    public void setChildren(ArrayList<ContentContainer> children) {
        _children = children;
    }

    public ArrayList<ContentProperty> getProperties() {
        return _properties;
    }

    public void setProperties(ArrayList<ContentProperty> properties) {
        _properties = properties;
    }

    /**
     * Returns the first property whose name matches, so with duplicate names the later ones are
     * never returned, and returns null when none match.
     */
    public ContentProperty getPropertyWithName(String name) {
        for (ContentProperty property : _properties) {
            if (property.getName().equals(name)) return property;
        }
        return null;
    }

    public ContentProperty getPropertyWithValue(String value) {
        // A null value matches nothing, so a property whose value is null can never be found by
        // this lookup.
        if (value == null) return null;
        for (ContentProperty property : _properties) {
            if (value.equals(property.getValue())) return property;
        }
        return null;
    }
}
