/*
 * Folder container: a ContainerTimelineBase that adds no members of its own.
 */
package com.alsator.p865.valueObjects;

public class ContainerFolder extends ContainerTimelineBase {
}
