/*
 * Hands out the raw "FileHash" property as the video's file path, with no field of its own.
 */
package com.alsator.p865.valueObjects;

public class ContainerVideo extends ContainerBase {
    public String getFilePathVideo() {
        return getPropertyValue("FileHash");
    }
}
