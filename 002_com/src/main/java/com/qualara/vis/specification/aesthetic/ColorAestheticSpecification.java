/*
 * Color aesthetic with XML name color. The low, high and missing colors are stored as strings
 * through ColorNaming and converted back to Color on read. The cycle attribute holds a
 * StyleCycleSpecification, and color mappings are kept as children. The one- and no-argument
 * constructors pass null for the missing variable or summary, which AestheticSpecification then
 * leaves unset.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.awt.Color;
import java.util.List;

public class ColorAestheticSpecification extends AffectableAestheticSpecification implements Cycles {

    public ColorAestheticSpecification() {
        this(null, null);
    }

    public ColorAestheticSpecification(VariableSpecification var) {
        this(var, null);
    }

    public ColorAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec) {
        super("color", var, spec);

    }

    /**
     * @model
     */
    public ColorMappingSpecification[] getAestheticMappings() {

        // Gathers the children of the mapping class in order; toArray with an exactly sized array
        // fills and returns that array, so no mappings gives an empty array.
        List children = getMatchingChildren(ColorMappingSpecification.class);
        return (ColorMappingSpecification[])children.toArray(new ColorMappingSpecification[children.size()]);

    }

    public StyleCycleSpecification getCycle() {
        return (StyleCycleSpecification)getAttributeAsSpecification(CYCLE);
    }

    public void setCycle(StyleCycleSpecification spec) {
        setAttribute(CYCLE, spec);
    }

    /**
     * @model
     */
    public Color getHigh() {

        // The attribute holds the ColorNaming string, so the serialized form is that text and the
        // Color is rebuilt on every call.
        return ColorNaming.toColor(getAttributeAsString(HIGH));
    }

    /**
     * @model
     */
    public void setHigh(Color color) {
        setAttribute(HIGH, ColorNaming.toString(color));
    }

    /**
     * @model
     */
    public Color getLow() {

        return ColorNaming.toColor(getAttributeAsString(LOW));
    }

    /**
     * @model
     */
    public void setLow(Color color) {
        setAttribute(LOW, ColorNaming.toString(color));
    }

    /**
     * @model
     */
    public Color getMissing() {
        return ColorNaming.toColor(getAttributeAsString(MISSING));
    }

    /**
     * @model
     */
    public void setMissing(Color color) {
        setAttribute(MISSING, ColorNaming.toString(color));
    }

    /**
     * @model
     */
    public void addAestheticMapping(ColorMappingSpecification aestheticMappingSpec) {
        // Adds without removing anything, so each call adds another mapping child, unlike
        // setScaleChild.
        add(aestheticMappingSpec);
    }

    @Override
    protected String makeName() {
        return "color";
    }

}
