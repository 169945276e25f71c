/*
 * Static lookups on a W3C DOM element that return the empty string, or null for the element
 * getter, instead of throwing when an attribute is missing or a tag does not match exactly once.
 */
package com.allalio.android.dpipro.helpers;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlHelper {
    public static String getAttributeValue(Element element, String attributeName)
    {
        Attr attr = element.getAttributeNode(attributeName);
        // A missing attribute yields "" rather than null, so callers cannot tell an absent
        // attribute from an empty one.
        return (attr == null) ? "" : attr.getTextContent();
    }

    public static String getSubElementValue(Element element, String subElementName)
    {
        NodeList nodes = element.getElementsByTagName(subElementName);
        // getElementsByTagName matches descendants at any depth, and zero or several matches both
        // give "".
        return (nodes.getLength() == 1) ? nodes.item(0).getTextContent() : "";
    }

    public static Element getSubElement(Element element, String subElementName)
    {
        NodeList nodes = element.getElementsByTagName(subElementName);
        return (nodes.getLength() == 1) ? (Element)nodes.item(0) : null;
    }

    public static String getSubElementAttributeValue(Element element, String subElementName, String attrName)
    {
        NodeList children = element.getElementsByTagName(subElementName);
        if (children.getLength() == 1)
        {
            Element child = (Element) children.item(0);
            Attr attr = child.getAttributeNode(attrName);
            return (attr == null) ? "" : attr.getTextContent();
        }

        return "";
    }
}
