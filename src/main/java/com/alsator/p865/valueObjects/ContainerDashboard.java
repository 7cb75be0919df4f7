/*
 * Dashboard container that records which tab to show first. It is Default until set and is not
 * read from a property.
 */
package com.alsator.p865.valueObjects;

public class ContainerDashboard extends ContainerBase {
    public enum Tabs {QRCode, Agenda, Likes, Default}

    private Tabs _tabVisibleAtStart = Tabs.Default;

    public Tabs getTabVisibleAtStart() {
        return _tabVisibleAtStart;
    }

    public void setTabVisibleAtStart(Tabs tab) {
        _tabVisibleAtStart = tab;
    }
}
