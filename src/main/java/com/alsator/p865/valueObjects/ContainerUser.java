/*
 * A user whose photo and numbered metadata live in the container's properties, while badge count,
 * authentication flag and state are plain fields. Every setter stores its value before calling
 * notify with a name (badgeCount, metadatas, isAuthenticated, state). Anything notify triggers
 * therefore reads the new value back.
 */
package com.alsator.p865.valueObjects;

import com.content.ContentResource;

/**
 * A user of the event; the signed-in user is one too, with its authentication and state.
 */
public class ContainerUser extends ContainerBase {
    private int _badgeCount;
    private boolean _isAuthenticated;
    private int _state;

    public ContentResource getPhoto() {
        // The cast is unchecked: the Photo property must hold a ContentResource or null, or a
        // ClassCastException follows.
        return (ContentResource) getPropertyWithName("Photo");
    }

    public int getBadgeCount() {
        return _badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        _badgeCount = badgeCount;
        notify("badgeCount");
    }

    public String getValueForMetadata(int metadataId) {
        // Metadata ids become property names by concatenation; for example, id 3 reads
        // "Metadata3".
        return getPropertyValue("Metadata" + metadataId);
    }

    public void setValueForMetadata(int metadataId, String value) {
        setPropertyValue("Metadata" + metadataId, value);
        // One event name covers every metadata id, so the name alone does not say which id
        // changed.
        notify("metadatas");
    }

    public boolean getIsAuthenticated() {
        return _isAuthenticated;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        _isAuthenticated = isAuthenticated;
        notify("isAuthenticated");
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
        notify("state");
    }
}
