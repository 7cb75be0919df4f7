/*
 * Container type with nothing beyond ContainerBase; it is told apart by class alone.
 */
package com.alsator.p865.valueObjects;

public class ContainerIPadHome extends ContainerBase {
}
