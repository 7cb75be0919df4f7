/*
 * Adds nothing to ContainerBase; its class name alone lets ContainerListTemplate look up a
 * ContainerPreviewMomentsTemplate.
 */
package com.alsator.p865.valueObjects;

public class ContainerMoments extends ContainerBase {
}
