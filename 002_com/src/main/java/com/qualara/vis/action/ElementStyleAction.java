/*
 * Sets one style attribute to one value on the main style of every element in the specification,
 * and creates a style first for elements that have none. The attribute name chooses which setter
 * parses the string value. A name other than the seven recognised ones changes nothing, and modify
 * always returns null.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.util.Map;

public class ElementStyleAction extends SpecificationAction {

    private final String attribute;
    private final String value;

    private ElementStyleAction(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    /**
     * Reads the "attribute" and "value" map entries and stores their toString forms, so both
     * entries must be present and non-null.
     */
    public ElementStyleAction(Map attributes) {
        this(attributes.get("attribute").toString(),
             attributes.get("value").toString());
    }

    public SpecificationActionResult modify(VisualizationSpecification spec)
    {
        ElementSpecification[] elems =
            spec.findDescendantsOfType(ElementSpecification.class);
        for (int ei=0; ei<elems.length; ei++) {
            ElementSpecification e = elems[ei];
            StyleSpecification style = e.getMainStyle();
            // An element without a main style gets a new empty one, so that the setter always has
            // a target.
            if (null == style) {
                style = new StyleSpecification();
                e.setStyle(style);
            }
            modifyStyle(style);
        }
        return null;
    }

    /**
     * The attribute names are distinct, so at most one of these independent checks runs its
     * setter. The value is parsed by ColorNaming, Length or SymbolType according to the attribute;
     * for example, "width" with "80%" becomes a Length.
     */
    private void modifyStyle(StyleSpecification style) {
        if (attribute.equals("color"))
            style.setColor(ColorNaming.toColor(value));
        if (attribute.equals("color2"))
            style.setSecondaryColor(ColorNaming.toColor(value));
        if (attribute.equals("size"))
            style.setSize(new Length(value));
        if (attribute.equals("width"))
            style.setWidth(new Length(value));
        if (attribute.equals("depth"))
            style.setDepth(new Length(value));
        if (attribute.equals("symbol"))
            style.setSymbol(SymbolType.get(value));
        if (attribute.equals("stroke-width"))
            style.setStrokeWidth(new Length(value));
    }
}
