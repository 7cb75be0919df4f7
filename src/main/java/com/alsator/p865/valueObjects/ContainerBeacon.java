/*
 * Beacon container. Minor and Major are read as raw property strings, while the numeric values
 * live in fields that stay 0 until a caller sets them.
 */
package com.alsator.p865.valueObjects;

public class ContainerBeacon extends ContainerBase {
    private int _minor;
    private int _major;

    public String getMinorString() {
        return getPropertyValue("Minor");
    }

    public String getMajorString() {
        return getPropertyValue("Major");
    }

    public int getMinor() {
        return _minor;
    }

    public void setMinor(int minor) {
        _minor = minor;
    }

    public int getMajor() {
        return _major;
    }

    public void setMajor(int major) {
        _major = major;
    }
}
