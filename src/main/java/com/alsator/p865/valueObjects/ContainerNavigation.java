/*
 * Adds nothing to ContainerBase; its class name alone lets ContainerListTemplate look up a
 * matching preview template.
 */
package com.alsator.p865.valueObjects;

public class ContainerNavigation extends ContainerBase {
}
