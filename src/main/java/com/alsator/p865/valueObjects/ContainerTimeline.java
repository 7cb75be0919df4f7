package com.alsator.p865.valueObjects;

public class ContainerTimeline extends ContainerTimelineBase {
}
