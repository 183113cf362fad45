package com.qualara.vis.modelviewer.pmml;

import org.w3c.dom.Element;

/**
 * A set of utilities used to facilitate parsing elements e.g. XML
 * elements, and ensuring that the correct values are returned.
 */
public class ElementParser
{

    /**
     * Determine the double attribute value of an XML element.
     * @param element - the XML element with the attribute
     * @param attribute - the name of the attribute
     * @return the double attribute value of element parameter if the attribute
     * is set or Double.NaN.
     */
    public static double getDoubleAttributeValue(Element element, String attribute) {
        // DOM getAttribute returns an empty string for an absent attribute, so absence yields NaN.
        // Text that is not a number throws NumberFormatException.
        double value = Double.NaN;
        String attrStr = element.getAttribute(attribute);
        if ( attrStr != null && attrStr.length() > 0 ) {
            value = Double.parseDouble(attrStr);
        }
        return value;
    }

    /**
     * Determine the integer attribute value of an XML element.
     * @param element - the XML element with the attribute
     * @param attribute - the name of the attribute
     * @return the integer attribute value of element parameter if the attribute
     * is set or 0.
     */
    public static int getIntAttributeValue(Element element, String attribute) {
        // An absent attribute yields 0, which cannot be told apart from an explicit "0".
        int value = 0;
        String attrStr = element.getAttribute(attribute);
        if ( attrStr != null && attrStr.length() > 0 ) {
            value = Integer.parseInt(attrStr);
        }
        return value;
    }
}
