/*
 * Shows a text block as a preview: the content view takes the container's background color, if one
 * is set, and a label with the container's text, font size and color, falling back to the style
 * defaults. The text sits one margin below the top, and the content and template heights grow to
 * hold it plus a bottom margin. With no text, the content height stays zero.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

// ----------------------------------------------------------------------------------------------------------------------------
public class ContainerPreviewTextTemplate extends ContainerPreviewBaseTemplate
// ----------------------------------------------------------------------------------------------------------------------------
{
    // ----------------------------------------------------------------------------------------------------------------------------
    public ContainerText _textContainer;

    // ----------------------------------------------------------------------------------------------------------------------------
    public ContainerPreviewTextTemplate(ContainerBase containerBase, Context context)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super(containerBase, context);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void initialize(Object owner)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.initialize(owner);

        // Later steps depend on this field, so loadView must run after initialize.
        _textContainer = (ContainerText) owner;
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void loadView()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.loadView();

        // ---------------------------------------------------------------------------------------------------------
        if (_textContainer.getColorBackground() != 0)
        {
            _viewContent.setBackgroundColor(_textContainer.getColorBackground());
        }

        // ---------------------------------------------------------------------------------------------------------
        CustomView.Rect frameContent = _viewContent.getFrame();
        // Starts at zero, so an empty or null text leaves the content with no height.
        frameContent.size.height = 0;

        if (_textContainer.getText() != null && _textContainer.getText().length() > 0)
        {
            // A font size of zero or less falls back to the default size, and a zero text color
            // falls back to the default color. The size in SP is converted to pixels.
            TextView labelText = baseTemplateCreateLabelHTML(_viewContent, _textContainer.getText(), _textContainer.getFontSize() > 0 ? Styles.ConvertSPToPX(_textContainer.getFontSize()) : Styles.fontSizeDefault(), _textContainer.getColorText() != 0 ? _textContainer.getColorText() : Styles.colorTextDefault(), Styles.marginDefault());
            CustomView.Rect frameText = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams());
            // Moves the label down by one margin from the top.
            frameText = frameText.offset(0, Styles.marginDefault());
            labelText.setLayoutParams(frameText.toLayoutParams());

            // Content height = text bottom + margin. Example with an 8 px margin and a 40 px-high
            // label: the label spans 8 to 48, so the height is 56.
            frameContent.size.height = frameText.bottom();
            frameContent.size.height += Styles.marginDefault();
        }

        _viewContent.setFrame(frameContent);

        // ---------------------------------------------------------------------------------------------------------
        CustomView.Rect frameSelf = getFrame();
        // The template height follows the content, so the content frame is set first.
        frameSelf.size.height = _viewContent.getFrame().bottom();
        setFrame(frameSelf);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected boolean previewBaseTemplateHasColoredBar()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        return false;
    }
}
