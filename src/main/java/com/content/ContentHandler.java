/*
 * Turns the project's XML files into a ContentContainer tree. Each container element becomes an
 * object made by the data source for its type attribute. That object is filled with its
 * identifier, its property and resource children in document order, and its nested containers,
 * with parent and child links set both ways. loadProjectFromDirectory reads data.xml first and
 * hangs the other two files' roots beneath it. A static helper then collects the descendants of a
 * given class from any subtree.
 */
package com.content;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the project XML: container elements (type, identifier) holding property and resource
 * elements and child containers.
 */
public class ContentHandler {
    /**
     * Chooses the ContentContainer subclass for each type; every element of a parse is built
     * through it.
     */
    private IContentHandlerDataSource _dataSource;

    public ContentHandler(IContentHandlerDataSource dataSource) {
        _dataSource = dataSource;
    }

    /**
     * Reads data.xml as the root, then adds the top-level containers of system.xml and
     * project.xml, where present, as further children of that root. Null when data.xml can't be
     * read.
     */
    public ContentContainer loadProjectFromDirectory(File directory) {
        ContentContainer root = loadContainerFromFile(new File(directory, "data.xml"));
        if (root == null) return null;
        // The order of this array fixes the child order: system.xml's root comes before
        // project.xml's, and both come after the children already read from data.xml.
        for (String name : new String[]{"system.xml", "project.xml"}) {
            File file = new File(directory, name);
            // A missing file is skipped rather than failing the load; a file that can't be parsed
            // also yields null and is skipped.
            ContentContainer container = file.exists() ? loadContainerFromFile(file) : null;
            if (container != null) {
                container.setParent(root);
                root.getChildren().add(container);
            }
        }
        return root;
    }

    /**
     * Reads the container that is a file's document element; null when the file can't be read.
     */
    public ContentContainer loadContainerFromFile(File file) {
        try {
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            // A document whose root element is not a container gives null rather than a tree.
            return "container".equals(element.getTagName()) ? createContainer(element) : null;
        }
        catch (Exception ex) {
            return null;
        }
    }

    private ContentContainer createContainer(Element element) {
        ContentContainer container = _dataSource.createContainerForType(element.getAttribute("type"));
        // hasAttribute keeps an absent identifier as null, instead of the text getAttribute
        // returns for a missing attribute.
        container.setIdentifier(element.hasAttribute("identifier") ? element.getAttribute("identifier") : null);
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text and comment nodes between elements are skipped, and elements with other tags
            // fall through every branch and are ignored.
            if (!(node instanceof Element)) continue;
            Element child = (Element) node;
            String name = child.getAttribute("name");
            if (child.getTagName().equals("container")) {
                ContentContainer childContainer = createContainer(child);
                childContainer.setParent(container);
                container.getChildren().add(childContainer);
            }
            else if (child.getTagName().equals("property")) {
                container.getProperties().add(new ContentProperty(name, child.getTextContent()));
            }
            else if (child.getTagName().equals("resource")) {
                // Number attributes that are missing or not plain integers become 0; for example,
                // size="12kb" gives 0. The pixel values are narrowed to int, so any value beyond
                // the int range wraps.
                container.getProperties().add(new ContentResource(name, child.getTextContent(), child.getAttribute("hash"),
                        parseNumber(child.getAttribute("size")), (int) parseNumber(child.getAttribute("pixelWidth")), (int) parseNumber(child.getAttribute("pixelHeight"))));
            }
        }
        return container;
    }

    /**
     * A missing attribute reaches here as text that Long.parseLong rejects, so it also yields 0.
     */
    private static long parseNumber(String value) {
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Every descendant of the parent that is an instance of the class, depth first, the parent
     * itself left out.
     */
    public static <T> ArrayList<T> getAllContainerFromParent(ContentContainer parent, Class<T> clazz) {
        ArrayList<T> result = new ArrayList<>();
        for (ContentContainer child : parent.getChildren()) {
            // Each match is added before its own descendants, giving pre-order: for a child A that
            // has a child B, the result is A, then B.
            if (clazz.isInstance(child)) result.add(clazz.cast(child));
            // Recursion continues into children that don't match, so matches nested under a
            // non-matching node are still found.
            result.addAll(getAllContainerFromParent(child, clazz));
        }
        return result;
    }
}
