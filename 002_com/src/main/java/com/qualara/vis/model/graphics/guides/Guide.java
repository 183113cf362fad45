/*
 * Abstract base for guide specifications. It collects a style, an optional label, facet-style
 * rules, validated parameters and an optional z-order, then builds a GuideGraphic from them.
 * Subclasses supply createBaseGraphic and checkParameter. createGraphic asks the subclass for the
 * bare graphic and copies the shared state onto it. As a Legendable it reports a single tick built
 * from the guide's name and fixed 100 by 100 target bounds.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.Parameterizable;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.geometry.FacetStyle;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.view.primitives.Legendable;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Guide implements Parameterizable, Legendable {
    private final AString name;
    /**
     * setParameter stores values here only after checkParameter accepts them, and a repeated name
     * replaces the earlier value; getParameters hands out this same map.
     */
    Map parameters = new HashMap();
    private Identifier identifier;
    private Style style = Style.getDefaultStyle();
    /**
     * FacetStyle rules in the order they were added; createGraphic passes every one of them to
     * each graphic it builds.
     */
    private List facetStyles = new LinkedList();
    private Style labelStyle = Style.getDefaultTextStyle();
    private Identifier labelIdentifier;
    private AString label;

    /**
     * Stays null until setZOrder is called; there is no default depth.
     */
    private Double zOrder;

    protected Guide(Identifier identifier, AString name) {
        this.identifier = identifier;
        this.name = name;
    }

    /**
     * Fixed rectangle at the origin, 100 wide and 100 high, whatever the guide or its settings.
     */
    public Rectangle2D getTargetBounds() {
        return new Rectangle(0, 0, 100, 100);
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public AString getName() {
        return name;
    }

    public Map getParameters() {
        return parameters;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getStylePartName() {
        return null;
    }

    /**
     * Final, so every guide's legend entry is one Tick built from 0, 0.5f and the guide's name,
     * whatever the subclass.
     */
    public final List getTicks() {
        return Collections.singletonList(new Tick(0, 0.5f, name));
    }

    Double getZOrder() {
        return zOrder;
    }

    public void setZOrder(Double zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * Fillable exactly when not a line, so a subclass that overrides isLine to true also becomes
     * unfillable.
     */
    public boolean isFillable() {
        return !isLine();
    }

    public boolean isLine() {
        return false;
    }

    public void setLabelStyle(Style style) {
        labelStyle = style;
    }

    public void set100percentSize(RendererContext context) {
    }

    public boolean isVariableGlyph() {
        return false;
    }

    public Legendable createCombinedLegend(Legendable other) {
        return null;
    }

    public boolean isSizeAffecting() {
        return false;
    }

    public void applyRenderers(double dataValue, String stringValue, RendererContext symbolContext) {
    }

    public boolean isUsingTwoColors() {
        return false;
    }

    public void setParameter(String name, String value) throws BadParameterException {
        // Validation comes first: if checkParameter throws BadParameterException, the put is never
        // reached and the map keeps its previous contents.
        checkParameter(name, value);
        parameters.put(name, value);
    }

    public void addFacetStyle(String rule, Style style, int facetDimensionCount,
                              DateBaseSynchronization synch) throws BadParameterException {
        // The rule is wrapped in a FacetStyle straight away and only takes effect on graphics
        // built by later createGraphic calls.
        facetStyles.add(new FacetStyle(rule, style, facetDimensionCount, synch));
    }

    /**
     * Final template. The subclass makes the bare graphic, then style, cell style, identifier and
     * root cell are set on it. The label is set only if one exists, and then the facet rules in
     * insertion order.
     */
    public final GuideGraphic createGraphic(ScaleSystemManager coordinateSystem,
                                            Cell rootCell, Style cellStyle) throws VisualizationException {
        GuideGraphic result = createBaseGraphic(coordinateSystem, rootCell);
        result.setStyle(style);
        result.setCellStyle(cellStyle);
        result.setIdentifier(identifier);
        result.setRootCell(rootCell);
        // Without a setLabel call, neither the label nor labelStyle is pushed, so the graphic
        // keeps whatever label state it starts with.
        if (label != null) {
            result.setLabel(label, labelIdentifier);
            result.setLabelStyle(labelStyle);
        }
        // Add the facet styles to the guide graphic
        for (Iterator i = facetStyles.iterator(); i.hasNext();) {
            FacetStyle facetStyleRule = (FacetStyle) i.next();
            result.addFacetStyle(facetStyleRule);
        }
        return result;
    }

    /**
     * Both values are only stored here; they reach a graphic on the next createGraphic call.
     */
    public void setLabel(Identifier labelIdentifier, AString label) {
        this.labelIdentifier = labelIdentifier;
        this.label = label;
    }

    public abstract GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem,
                                               Cell rootCell) throws VisualizationException;

    /**
     * Subclasses reject a name or value by throwing; returning normally lets setParameter store
     * the pair.
     */
    protected abstract void checkParameter(String name, String value)
                throws BadParameterException;
}
