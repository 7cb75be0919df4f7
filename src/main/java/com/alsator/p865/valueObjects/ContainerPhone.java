/*
 * Reads the phone number straight from the "Number" property, with no parsing.
 */
package com.alsator.p865.valueObjects;

public class ContainerPhone extends ContainerBase {
    public String getNumber() {
        return getPropertyValue("Number");
    }
}
