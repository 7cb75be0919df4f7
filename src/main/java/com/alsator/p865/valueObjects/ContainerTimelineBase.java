/*
 * Keeps the TimelineDateShow value twice: as the raw property string, and as a parsed int set from
 * outside. It also holds an icon and an image resource. The int reads 0 and the resources read
 * null until other code assigns them.
 */
package com.alsator.p865.valueObjects;

import com.content.ContentResource;

/**
 * A container that can stand on the timeline. A plain instance of this class is a dated timeline
 * entry of its parent.
 */
public class ContainerTimelineBase extends ContainerBase {
    /**
     * Parsed form of getTimelineDateShowString, kept separately; nothing here keeps the two in
     * step.
     */
    private int _timelineDateShow;
    private ContentResource _timelineResourceIcon;
    private ContentResource _timelineResourceImage;

    public String getTimelineDateShowString() {
        return getPropertyValue("TimelineDateShow");
    }

    public int getTimelineDateShow() {
        return _timelineDateShow;
    }

    public void setTimelineDateShow(int timelineDateShow) {
        _timelineDateShow = timelineDateShow;
    }

    public ContentResource getTimelineResourceIcon() {
        return _timelineResourceIcon;
    }

    public void setTimelineResourceIcon(ContentResource resource) {
        _timelineResourceIcon = resource;
    }

    public ContentResource getTimelineResourceImage() {
        return _timelineResourceImage;
    }

    public void setTimelineResourceImage(ContentResource resource) {
        _timelineResourceImage = resource;
    }
}
