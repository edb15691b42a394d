/*
 * XMLUtil searches a nanoxml element's children by tag name, and some overloads also require a
 * property to equal a given value. The lookups return the first match, all direct-child matches in
 * order, or, in getDirectChilds, matches from every level below the root. getDate and getFloat
 * read an element's text content and treat a null element as absent.
 */
package tool;

import java.util.Objects;
import java.util.Vector;

import nanoxml.XMLElement;

public class XMLUtil {

    public static XMLElement getChild(XMLElement root_element, String NameElement) {
        Vector Children = root_element.getChildren();
        for (int i = 0; i < Children.size(); i++) {
            XMLElement iChild = (XMLElement) Children.elementAt(i);
            if (iChild.getTagName().equals(NameElement)) {
                return iChild;
            }
        }
        return null;
    }

    public static XMLElement getChild(XMLElement root_element, String NameElement, String PropertyName, String PropertyValue) {
        Vector Children = root_element.getChildren();
        for (int i = 0; i < Children.size(); i++) {
            XMLElement iChild = (XMLElement) Children.elementAt(i);
            if (iChild.getTagName().equals(NameElement)) {
                // Objects.equals makes a null PropertyValue match only children whose getProperty
                // returns null.
                if (Objects.equals(iChild.getProperty(PropertyName), PropertyValue)) {
                    return iChild;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new Vector, empty when nothing matches; only direct children are examined.
     */
    public static Vector getChilds(XMLElement root_element, String NameElement) {
        Vector resChildrens = new Vector();
        Vector Children = root_element.getChildren();
        for (int i = 0; i < Children.size(); i++) {
            XMLElement iChild = (XMLElement) Children.elementAt(i);
            if (iChild.getTagName().equals(NameElement)) {
                resChildrens.addElement(iChild);
            }
        }
        return resChildrens;
    }

    public static Vector getChilds(XMLElement root_element, String NameElement, String PropertyName, String PropertyValue) {
        Vector resChildrens = new Vector();
        Vector Children = root_element.getChildren();
        for (int i = 0; i < Children.size(); i++) {
            XMLElement iChild = (XMLElement) Children.elementAt(i);
            if (iChild.getTagName().equals(NameElement)) {
                if (Objects.equals(iChild.getProperty(PropertyName), PropertyValue)) {
                    resChildrens.addElement(iChild);
                }
            }
        }
        return resChildrens;
    }

    public static Date getDate(XMLElement element) throws Exception {
        Date Result = null;
        if (element != null) {
            // The text content goes to Date with the pattern "yyyy-MM-dd"; a null element yields
            // null instead.
            Result = new Date(element.getContents(), "yyyy-MM-dd");
        }
        return Result;
    }

    /**
     * Walks the whole subtree depth-first, testing each child before descending into it, and
     * appends matches to the caller's resChilds; results therefore come in document pre-order, and
     * root_element itself is never tested.
     */
    public static void getDirectChilds(Vector resChilds, XMLElement root_element, String NameElement, String PropertyName, String PropertyValue) {
        Vector Children = root_element.getChildren();
        for (int i = 0; i < Children.size(); i++) {
            XMLElement iChild = (XMLElement) Children.elementAt(i);
            if (iChild.getTagName().equals(NameElement)) {
                if (Objects.equals(iChild.getProperty(PropertyName), PropertyValue)) {
                    resChilds.addElement(iChild);
                }
            }
            getDirectChilds(resChilds, iChild, NameElement, PropertyName, PropertyValue);
        }
    }

    public static float getFloat(XMLElement element) throws Exception {
        float Result = 0.0F;
        if (element != null) {
            // Content that is not a valid float makes the Float constructor throw
            // NumberFormatException; a null element yields 0.0.
            Result = new Float(element.getContents()).floatValue();
        }
        return Result;
    }
}
