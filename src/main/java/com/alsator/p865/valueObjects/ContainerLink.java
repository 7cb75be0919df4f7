/*
 * Link container. The TargetName property names what the link points at, while the resolved type
 * and target container are fields filled in by a caller.
 */
package com.alsator.p865.valueObjects;

public class ContainerLink extends ContainerBase {
    public enum Types {Unknown, Logout, QRCode, Agenda, Profile, Moments, Inbox, Home, Dashboard, Search, Bookmarks, Gamification, Container, Website}

    /**
     * Unknown until a caller classifies the link.
     */
    private Types _type = Types.Unknown;
    /**
     * null until a caller resolves TargetName to a container.
     */
    private ContainerBase _target;

    public Types getType() {
        return _type;
    }

    public void setType(Types type) {
        _type = type;
    }

    public String getTargetName() {
        return getPropertyValue("TargetName");
    }

    public ContainerBase getTarget() {
        return _target;
    }

    public void setTarget(ContainerBase target) {
        _target = target;
    }
}
