/*
 * Pairs a name with its text value; this class gives no setter, though subclasses can reach the
 * protected fields.
 */
package com.content;

/**
 * One named value of a container, read from a property element of the project XML.
 */
public class ContentProperty {
    protected String _name;
    protected String _value;

    public ContentProperty(String name, String value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
