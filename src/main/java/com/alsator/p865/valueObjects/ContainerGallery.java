/*
 * Gallery container: a folder with no members of its own, told apart by class.
 */
package com.alsator.p865.valueObjects;

public class ContainerGallery extends ContainerFolder {
}
