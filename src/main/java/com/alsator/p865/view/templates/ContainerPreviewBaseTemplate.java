/*
 * Runs the parent template's loadView, then takes _viewContent out of the scroll view, drops the
 * scroll view, and stacks an optional 4dp colour bar above the content. At the end of loadView it
 * sets its own height to the content's bottom, which ContainerListTemplate reads to place the next
 * preview. A subclass that adds views after calling super.loadView has to update both
 * _viewContent's height and its own, since both are set from what exists at that point.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

/**
 * A container's row in a list: no navigation or tab bar, its content view in the template itself
 * below a thin bar in the container's preview colour. Its height follows its content; a plain
 * preview shows the container's title.
 */
public class ContainerPreviewBaseTemplate extends ContainerBaseTemplate {
    public ContainerPreviewBaseTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected boolean baseTemplateLoadsBarNavigation() {
        return false;
    }

    @Override
    protected boolean baseTemplateLoadsBarTab() {
        return false;
    }

    /**
     * A subclass returns false to start the content at top 0 with no bar.
     */
    protected boolean previewBaseTemplateHasColoredBar() {
        return true;
    }

    @Override
    protected void loadView() {
        super.loadView();

        /* The content moves out of the scroll view into the template */
        _viewScroll.removeView(_viewContent);
        removeView(_viewScroll);
        // From here on, any use of _viewScroll on a preview would throw a NullPointerException.
        _viewScroll = null;

        int top = 0;
        if (previewBaseTemplateHasColoredBar()) {
            CustomView bar = new CustomView(getContext());
            addView(bar);
            // The bar takes the width from getBounds, so the preview's frame must be set before
            // load. At density 2 it is 8px tall, and the content starts at 8.
            bar.setFrame(new CustomView.Rect(0, 0, getBounds().width(), Styles.ConvertDPToPX(4)));
            bar.setBackgroundColor(_container.getColorPreview());
            top = bar.getFrame().bottom();
        }
        addView(_viewContent);
        // The height stays 0 until the content is measured below.
        _viewContent.setFrame(new CustomView.Rect(0, top, getBounds().width(), 0));

        // An exact class check, so subclasses never get this title even though they call
        // super.loadView.
        if (getClass() == ContainerPreviewBaseTemplate.class) {
            TextView labelTitle = new TextView(getContext());
            _viewContent.addView(labelTitle);
            labelTitle.setTypeface(Styles.fontMedium());
            labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            labelTitle.setTextColor(Styles.colorTextDefault());
            labelTitle.setText(_container.getTitle());
            // The title is inset by marginDefault on the left, top and right. In a 400px-wide
            // preview with a 20px margin it starts at 20,20 with a width of 360.
            CustomView.Rect frameTitle = new CustomView.Rect(Styles.marginDefault(), Styles.marginDefault(), getBounds().width() - Styles.marginDefault() * 2, 0);
            // The height is measured for the text wrapped to that width.
            frameTitle.size.height = customViewMeasureViewWithMaxWidth(labelTitle, frameTitle.width()).height;
            labelTitle.setLayoutParams(frameTitle.toLayoutParams());

            CustomView.Rect frameContent = _viewContent.getFrame();
            // The content height is the title's bottom plus the margin: a title at 20 that is 40
            // tall gives 60 + 20 = 80.
            frameContent.size.height = frameTitle.bottom() + Styles.marginDefault();
            _viewContent.setFrame(frameContent);
        }

        CustomView.Rect frameSelf = getFrame();
        // Its own height is the content's bottom, which includes the bar: a bar of 8 plus content
        // of 80 gives 88.
        frameSelf.size.height = _viewContent.getFrame().bottom();
        setFrame(frameSelf);
    }
}
