/*
 * A timeline entry with a start, an end and speakers. The raw StartsOn, EndsOn and
 * SpeakerIdentifiers property strings are exposed so that other code can parse them and store the
 * results through the typed setters. The typed fields are null until that happens. Together with
 * ContainerSpeaker's session list, this lets sessions and speakers point at each other.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Date;

public class ContainerSession extends ContainerTimelineBase {
    private Date _startsOn;
    private Date _endsOn;
    private ArrayList<ContainerSpeaker> _speakers;

    public String getStartsOnString() {
        return getPropertyValue("StartsOn");
    }

    public String getEndsOnString() {
        return getPropertyValue("EndsOn");
    }

    public String getSpeakerIdentifiersString() {
        return getPropertyValue("SpeakerIdentifiers");
    }

    public Date getStartsOn() {
        return _startsOn;
    }

    public void setStartsOn(Date startsOn) {
        _startsOn = startsOn;
    }

    public Date getEndsOn() {
        return _endsOn;
    }

    public void setEndsOn(Date endsOn) {
        _endsOn = endsOn;
    }

    public ArrayList<ContainerSpeaker> getSpeakers() {
        return _speakers;
    }

    public void setSpeakers(ArrayList<ContainerSpeaker> speakers) {
        _speakers = speakers;
    }
}
