/*
 * Immutable-by-reference holder for one drawn item: an identifier, its outline shape, popup text
 * with its colour and text context, an int array named cases, and an optional location.
 */
package com.qualara.vis.component;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.TextContext;

import java.awt.Color;
import java.awt.Shape;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public final class MetaInfo {

    public final String id;
    public final Shape shape;
    public final String popupText;
    /**
     * The array reference is stored exactly as passed, so later changes the caller makes to that
     * array show through this field.
     */
    public final int[] cases;
    public final Color popupColor;
    public final TextContext popupContext;
    /**
     * The only non-final field, so it can be reassigned after construction; being a boxed Double
     * it may also be null.
     */
    public Double location;

    public MetaInfo(String id, Shape shape, String popupText, int[] cases, Color popupColor, TextContext popupContext, Double location) {
        this.id = id;
        this.shape = shape;
        this.popupText = popupText;
        this.cases = cases;
        this.popupColor = popupColor;
        this.popupContext = popupContext;
        this.location = location;
    }
}
