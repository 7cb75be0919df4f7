/*
 * A speaker whose "UserIdentifier" property arrives as text. The parsed id and the speaker's
 * sessions are fields filled by other code, and read 0 and null until then.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;

public class ContainerSpeaker extends ContainerBase {
    private ArrayList<ContainerSession> _sessions;
    private int _userId;

    public String getUserIdentifierString() {
        return getPropertyValue("UserIdentifier");
    }

    public ArrayList<ContainerSession> getSessions() {
        return _sessions;
    }

    public void setSessions(ArrayList<ContainerSession> sessions) {
        _sessions = sessions;
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int userId) {
        _userId = userId;
    }
}
