/*
 * A timeline text block. Text colour, font size and background each exist twice: once as a raw
 * property string and once as a typed field that other code fills after parsing. The typed fields
 * read 0 until they are set. The displayed text is kept apart from the raw "Text" property.
 */
package com.alsator.p865.valueObjects;

public class ContainerText extends ContainerTimelineBase {
    private String _text;
    private int _colorText;
    private float _fontSize;
    private int _colorBackground;

    /**
     * The text as shown: the property "Text" with its placeholders replaced when it is loaded.
     */
    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public String getColorTextString() {
        return getPropertyValue("ColorText");
    }

    public int getColorText() {
        return _colorText;
    }

    public void setColorText(int colorText) {
        _colorText = colorText;
    }

    public String getFontSizeString() {
        return getPropertyValue("FontSize");
    }

    public float getFontSize() {
        return _fontSize;
    }

    public void setFontSize(float fontSize) {
        _fontSize = fontSize;
    }

    public String getColorBackgroundString() {
        return getPropertyValue("ColorBackground");
    }

    public int getColorBackground() {
        return _colorBackground;
    }

    public void setColorBackground(int colorBackground) {
        _colorBackground = colorBackground;
    }
}
