/*
 * Location container that parses its Latitude and Longitude properties on every call, giving null
 * for missing or unreadable text.
 */
package com.alsator.p865.valueObjects;

public class ContainerLocation extends ContainerBase {
    public boolean hasLocationInformation() {
        // Both values must parse. For example, "48.1" with "abc" gives false.
        return getLatitude() != null && getLongitude() != null;
    }

    public Double getLatitude() {
        return parseDouble(getPropertyValue("Latitude"));
    }

    public Double getLongitude() {
        return parseDouble(getPropertyValue("Longitude"));
    }

    private static Double parseDouble(String value) {
        try {
            // Double.valueOf accepts forms such as "1e3". Any NumberFormatException gives null.
            return value != null ? Double.valueOf(value) : null;
        }
        catch (NumberFormatException ex) {
            return null;
        }
    }
}
