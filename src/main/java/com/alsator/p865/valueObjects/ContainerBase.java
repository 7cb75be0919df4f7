/*
 * Extends the content library's container with typed getters over named properties, change
 * notification, fields computed by handlers, and five command slots. String getters read the named
 * property and return null when it is absent. Setters replace the property, and only title,
 * children and navigation fire a change event. The command slots stay null until a handler's
 * initializeContainer fills them. The social and notification getters always return null or zero.
 */
package com.alsator.p865.valueObjects;

import com.content.ContentContainer;
import com.content.ContentProperty;
import com.content.ContentResource;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.model.Model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * A container of the event content. Its string values are the properties read from the project
 * XML; the values that the handlers compute from them are fields.
 */
public class ContainerBase extends ContentContainer {
    /**
     * Events from this object carry null old and new values, so listeners learn only the property
     * name.
     */
    private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * 0 until a handler computes it, typically from getColorPreviewString.
     */
    private int _colorPreview;
    private boolean _isHidden;
    private ContainerNavigation _navigation;

    private ICommand _commandLoad;
    private ICommand _commandUnload;
    private ICommand _commandSelect;
    private ICommand _commandBack;
    private ICommand _commandHome;

    // property values

    protected String getPropertyValue(String name) {
        ContentProperty property = getPropertyWithName(name);
        return property != null ? property.getValue() : null;
    }

    protected void setPropertyValue(String name, String value) {
        ContentProperty property = getPropertyWithName(name);
        // A resource property is updated in place so it stays a ContentResource.
        if (property instanceof ContentResource) {
            ((ContentResource) property).setValue(value);
            return;
        }
        // A plain property is replaced by a new ContentProperty added at the end of the list. A
        // missing property is simply added.
        if (property != null) getProperties().remove(property);
        getProperties().add(new ContentProperty(name, value));
    }

    // property change

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void notify(String propertyName) {
        // With both values null, PropertyChangeSupport never treats them as equal, so every call
        // fires an event.
        _propertyChangeSupport.firePropertyChange(propertyName, null, null);
    }

    // values

    public String getTitle() {
        return getPropertyValue("Title");
    }

    public void setTitle(String title) {
        setPropertyValue("Title", title);
        notify("title");
    }

    @Override
    public void setChildren(ArrayList<ContentContainer> children) {
        super.setChildren(children);
        notify("children");
    }

    public String getContentType() {
        return getPropertyValue("ContentType");
    }

    public void setContentType(String contentType) {
        // Unlike setTitle, this setter fires no change event. setSharingTextTwitter does not fire
        // one either.
        setPropertyValue("ContentType", contentType);
    }

    public String getLinkName() {
        return getPropertyValue("LinkName");
    }

    public String getCategoriesString() {
        return getPropertyValue("Categories");
    }

    public String getColorPreviewString() {
        return getPropertyValue("ColorPreview");
    }

    public int getColorPreview() {
        return _colorPreview;
    }

    public void setColorPreview(int colorPreview) {
        _colorPreview = colorPreview;
    }

    public boolean getIsHidden() {
        return _isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        _isHidden = isHidden;
    }

    public String getSharingTextTwitter() {
        return getPropertyValue("SharingTextTwitter");
    }

    public void setSharingTextTwitter(String sharingTextTwitter) {
        setPropertyValue("SharingTextTwitter", sharingTextTwitter);
    }

    public ContainerNavigation getNavigation() {
        return _navigation;
    }

    public void setNavigation(ContainerNavigation navigation) {
        _navigation = navigation;
        notify("navigation");
    }

    public String getFilePathIcon() {
        return getPropertyValue("IconFileHash");
    }

    public String getPreviewSubtitle() {
        return getPropertyValue("PreviewSubtitle");
    }

    /**
     * The signed-in user.
     */
    public ContainerUser getUser() {
        // Returns null before Model.createSharedModel has run.
        return Model.getSharedModel() != null ? Model.getSharedModel().getUser() : null;
    }

    // commands

    public ICommand getCommandLoad() {
        return _commandLoad;
    }

    public void setCommandLoad(ICommand command) {
        _commandLoad = command;
    }

    public ICommand getCommandUnload() {
        return _commandUnload;
    }

    public void setCommandUnload(ICommand command) {
        _commandUnload = command;
    }

    public ICommand getCommandSelect() {
        return _commandSelect;
    }

    public void setCommandSelect(ICommand command) {
        _commandSelect = command;
    }

    public ICommand getCommandBack() {
        // MainActivity tests this for null because it is unset until initializeContainer runs.
        return _commandBack;
    }

    public void setCommandBack(ICommand command) {
        _commandBack = command;
    }

    public ICommand getCommandHome() {
        return _commandHome;
    }

    public void setCommandHome(ICommand command) {
        _commandHome = command;
    }

    // Notifications, messages and the social bar (like, comment, reply, share) belong to features
    // that this app does not hold: their commands stay unset and their counters at zero, so the
    // templates hide those buttons.

    public ICommand getCommandNotifications() {
        return null;
    }

    public ICommand getCommandLike() {
        return null;
    }

    public ICommand getCommandComment() {
        return null;
    }

    public ICommand getCommandReply() {
        return null;
    }

    public ICommand getCommandShare() {
        return null;
    }

    public int getLikesCount() {
        return 0;
    }

    public boolean getLikesIsLiked() {
        return false;
    }

    public int getCommentsCount() {
        return 0;
    }

    public int getSharesCount() {
        return 0;
    }

    public int getNotificationsUnread() {
        return 0;
    }

    public int getMessagesUnread() {
        return 0;
    }
}
