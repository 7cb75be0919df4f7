/*
 * Hands out the raw "FileHash" property as the PDF's file path, with no field of its own.
 */
package com.alsator.p865.valueObjects;

public class ContainerPDF extends ContainerBase {
    public String getFilePathPDF() {
        return getPropertyValue("FileHash");
    }
}
