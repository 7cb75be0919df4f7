/*
 * Adds to a property the file's hash, its size in bytes and its pixel size, all fixed at
 * construction. Only the value, the file name, can be replaced later through setValue.
 */
package com.content;

/**
 * A property that names a media file, with the file's hash, size in bytes and pixel size.
 */
public class ContentResource extends ContentProperty {
    private String _hash;
    /**
     * Holds 0 when the source attribute was missing or was not a number.
     */
    private long _size;
    private int _pixelWidth;
    private int _pixelHeight;

    public ContentResource(String name, String value, String hash, long size, int pixelWidth, int pixelHeight) {
        super(name, value);
        _hash = hash;
        _size = size;
        _pixelWidth = pixelWidth;
        _pixelHeight = pixelHeight;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getHash() {
        return _hash;
    }

    public long getSize() {
        return _size;
    }

    public int getPixelWidth() {
        return _pixelWidth;
    }

    public int getPixelHeight() {
        return _pixelHeight;
    }
}
