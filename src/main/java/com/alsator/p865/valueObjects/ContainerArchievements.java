/*
 * Container type with no members beyond ContainerBase; it is told apart by class alone.
 */
package com.alsator.p865.valueObjects;

public class ContainerArchievements extends ContainerBase {
}
