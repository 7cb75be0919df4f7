/*
 * Builds one preview per visible child into _viewContent, stacked from top 0 downward. Each
 * preview's height comes from its own load, and the content is made at least as tall as the scroll
 * view. Preview classes are found by reflection from the child's class name. A new container type
 * therefore needs a matching ContainerPreview…Template with a public (ContainerBase, Context)
 * constructor, or a superclass that has one. The template is the previews' click listener and runs
 * the clicked child's select command. Life cycle calls pass on to the previews, and a "children"
 * change rebuilds them.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;

import com.content.ContentContainer;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * The screen of a container: its children that are not hidden, one preview each, stacked. The
 * preview of a child is ContainerPreview<Type>Template for its class, else for its nearest
 * superclass that has one.
 */
public class ContainerListTemplate extends ContainerBaseTemplate {
    /**
     * Previews in screen order, top to bottom. The life cycle calls and click matching rely on
     * this list.
     */
    private final ArrayList<ContainerPreviewBaseTemplate> _previews = new ArrayList<>();

    public ContainerListTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void loadView() {
        // loadPreviews needs _viewContent and _viewScroll, so the superclass's loadView runs
        // first.
        super.loadView();
        loadPreviews();
    }

    private void loadPreviews() {
        int top = 0;
        for (ContentContainer child : _container.getChildren()) {
            // The cast is unchecked: every child must be a ContainerBase, or a ClassCastException
            // follows.
            ContainerBase childContainer = (ContainerBase) child;
            if (childContainer.getIsHidden()) continue;

            ContainerPreviewBaseTemplate preview = createPreview(childContainer);
            _viewContent.addView(preview);
            // The height is 0 for now; the preview's loadView sets its own height from getBounds'
            // width. That is why setFrame must come before load.
            preview.setFrame(new CustomView.Rect(0, top, _viewContent.getBounds().width(), 0));
            // Preview clicks come to this template's onClick and then to buttonClicked below.
            preview.setOnClickListener(this);
            preview.load();
            // The next preview starts where this one ends. Heights of 50 and 80 give tops 0 and 50
            // and a total of 130.
            top = preview.getFrame().bottom();
            _previews.add(preview);
        }

        CustomView.Rect frameContent = _viewContent.getFrame();
        // The content is at least as tall as the scroll view's params height, so 130 of content in
        // a 600 scroll view gives 600. A MATCH_PARENT height reads -1 and leaves 130.
        frameContent.size.height = Math.max(_viewScroll.getLayoutParams().height, top);
        _viewContent.setFrame(frameContent);
    }

    /* propertyChange
     * builds the previews anew when the container's children were replaced
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Only a "children" change on this template's own container rebuilds the previews; every
        // other event goes to the superclass alone.
        if (event.getSource() == _container && event.getPropertyName().equals("children")) {
            // Old previews go through the full tear-down, in order hide, unload and dispose,
            // before they leave the view tree.
            for (ContainerPreviewBaseTemplate preview : _previews) {
                preview.hide();
                preview.unload();
                preview.dispose();
                preview.removeFromSuperview();
            }
            _previews.clear();
            // Tops restart at 0 because _previews was emptied. The new previews are loaded, but
            // shown only while the template is visible, as show would do.
            loadPreviews();
            if (getIsVisible()) {
                for (ContainerPreviewBaseTemplate preview : _previews) preview.show();
            }
        }
    }

    private ContainerPreviewBaseTemplate createPreview(ContainerBase container) {
        // Tries names from the child's class upward. ContainerSession gives
        // ContainerPreviewSessionTemplate, then ContainerPreviewTimelineBaseTemplate, and
        // ContainerBase ends the search.
        Class<?> clazz = container.getClass();
        Class<?> previewClass = null;
        while (previewClass == null) {
            try {
                // ContainerBase itself gives ContainerPreviewBaseTemplate
                previewClass = Class.forName(ContainerPreviewBaseTemplate.class.getName().replace("Base", clazz.getSimpleName().substring("Container".length())));
            }
            catch (ClassNotFoundException ex) {
                // Climbs one superclass per failed lookup. The loop ends at ContainerBase at the
                // latest, because its name maps to this package's ContainerPreviewBaseTemplate.
                clazz = clazz.getSuperclass();
            }
        }
        try {
            // getConstructor finds only a public (ContainerBase, Context) constructor. A missing
            // one, or a constructor that throws, becomes a RuntimeException.
            return (ContainerPreviewBaseTemplate) previewClass.getConstructor(ContainerBase.class, Context.class).newInstance(container, getContext());
        }
        catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void buttonClicked(View sender) {
        super.buttonClicked(sender);

        // contains relies on equals, which for views means identity, so only this list's own
        // previews match.
        if (_previews.contains(sender)) {
            ContainerBase container = ((ContainerPreviewBaseTemplate) sender).getContainer();
            // The clicked child's own select command runs with the child as its argument, not this
            // template's container.
            executeCommand(container.getCommandSelect(), container);
        }
    }

    @Override
    public void show() {
        super.show();
        // The template is shown first, then its previews, from top to bottom.
        for (ContainerPreviewBaseTemplate preview : _previews) preview.show();
    }

    @Override
    public void hide() {
        super.hide();
        for (ContainerPreviewBaseTemplate preview : _previews) preview.hide();
    }

    @Override
    public void unload() {
        super.unload();
        for (ContainerPreviewBaseTemplate preview : _previews) preview.unload();
    }

    @Override
    public void dispose() {
        // Previews are disposed before the template's own dispose.
        for (ContainerPreviewBaseTemplate preview : _previews) preview.dispose();
        super.dispose();
    }
}
