/*
 * Language container that exposes its TwoDigitISOCode, Color1 and Color2 properties as raw
 * strings, each null when absent.
 */
package com.alsator.p865.valueObjects;

public class ContainerLanguage extends ContainerBase {
    public String getTwoDigitISOCode() {
        return getPropertyValue("TwoDigitISOCode");
    }

    public String getColor1String() {
        return getPropertyValue("Color1");
    }

    public String getColor2String() {
        return getPropertyValue("Color2");
    }
}
