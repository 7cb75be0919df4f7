/*
 * Reads and writes the "Path" property directly, so the path is stored only among the container's
 * properties.
 */
package com.alsator.p865.valueObjects;

public class ContainerWebsite extends ContainerBase {
    public String getPath() {
        return getPropertyValue("Path");
    }

    public void setPath(String path) {
        setPropertyValue("Path", path);
    }
}
