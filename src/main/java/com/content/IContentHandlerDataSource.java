/*
 * Lets the loader obtain a container object for an element's type attribute.
 */
package com.content;

public interface IContentHandlerDataSource {
    ContentContainer createContainerForType(String type);
}
