/*
 * Converts a parsed chart item tree into the frame part of a visualization specification.
 * convertFrames is the entry point. It first converts the root's locations, then recursively turns
 * each frame item into a label frame, legend frame, graph or container, attaching each one to its
 * parent. Graphs receive their elements, element groups (possibly merged into a boxplot schema),
 * guides, transforms and faceting. References that may point to frames or elements converted later
 * are queued in two instance collections during the walk. They are resolved only after the whole
 * tree exists: legend targets first, then same/attach locations.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.UnresolvableReferenceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.SMath;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FrameConverter {
    /**
     * Pending same/attach locations, each mapped to the id of its target frame as read from the
     * "target" attribute. The entries hold a null frame until resolveFrameLocations looks the id
     * up. Because this is a HashMap, they are resolved in no fixed order.
     */
    private final Map needsResolving;
    /**
     * LegendEntryResolver objects queued by makeLegendTarget and run in insertion order by
     * resolveLegendTargets, after all frames and elements have been created.
     */
    private final Collection legendTargets;
    /**
     * Set at the start of convertFrames. convertFacetVariable reads it, so faceting can only be
     * converted inside a convertFrames call.
     */
    private VisualizationSpecification visSpec;
    private String expectedRole;

    public FrameConverter() {
        this.needsResolving = new HashMap();
        this.legendTargets = new LinkedList();
        this.expectedRole = "x";
    }

    /**
     * The call order matters. The visualization's own locations are converted first, then the
     * frame tree, then legend targets, and frame locations last. Both resolution steps look ids up
     * in the finished specification, so they must run after every frame has been added.
     */
    public void convertFrames(ChartItem root, VisualizationSpecification vis) throws VisualizationException {
        this.visSpec = vis;
        this.convertLocations(root.getChild("location"), vis);
        // The root may be the frame itself or a wrapper holding a "frame" child. If the wrapper
        // has no such child, convert receives null, returns null, and no frames are created.
        if (root.getIdType().equals("frame")) {
            this.convert(root, vis, vis);
        } else {
            this.convert(root.getChild("frame"), vis, vis);
        }

        this.resolveLegendTargets();
        this.resolveFrameLocations(vis);
    }

    /**
     * Chooses the frame kind by checking in a fixed order: a label child wins over a legend child,
     * a legend child over element or dimension children, and anything else becomes a container.
     * Label, legend, graph and nested container specs are attached to the parent through
     * addToParent as soon as they are built. Id, locations and style are applied afterwards to
     * whichever kind was made. A null item returns null without touching the parent.
     */
    private FrameSpecification convert(final ChartItem frameItem, final AbstractSpecification parent, final VisualizationSpecification visSpec) throws VisualizationException {
        if (frameItem == null) {
            return null;
        } else {
            final FrameSpecification spec;

            if (frameItem.getChild("label") != null) {
                spec = this.makeLabelFrameSpecification(frameItem.getChild("label"), visSpec);
                this.addToParent(spec, parent);
            } else if (frameItem.getChild("legend") != null) {
                spec = this.makeLegendFrameSpecification(frameItem.getChild("legend"), visSpec);
                this.addToParent(spec, parent);
            } else if (this.isGraph(frameItem)) {
                spec = new GraphSpecification();
                this.addToParent(spec, parent);
                GraphSpecification graphSpec = (GraphSpecification) spec;
                // One ElementConverter and one GuideConverter are shared by all direct children of
                // this graph. Element groups create their own converters in createElementGroup and
                // makeSchema.
                ElementConverter elementConverter = new ElementConverter();
                GuideConverter guideConverter = new GuideConverter();
                // Dimensions are converted from the whole frame item before the child loop runs.
                // This is why "dimension" children are skipped inside the loop, and "location"
                // children are skipped because they are handled after the branch.
                new DimensionConverter().convert(frameItem, graphSpec);
                Iterator it = frameItem.childIterator();

                // Children are processed in document order. Types not listed here, and
                // "coordinateFacet", are ignored by this loop.
                while (it.hasNext()) {
                    ChartItem item = (ChartItem) it.next();
                    if (item.type.equals("elementGroup")) {
                        this.createElementGroup(item, graphSpec);
                    } else if (item.type.equals("element")) {
                        elementConverter.addElementSpec(graphSpec, item);
                    } else if (!item.type.equals("dimension") && !item.type.equals("location") && !item.type.equals("coordinateFacet")) {
                        if (item.type.equals("facetLabeling")) {
                            this.createFaceting(item, graphSpec, visSpec);
                        } else if (item.type.equals("tableFacet")) {
                            this.createTableFacet(item, graphSpec);
                        } else if (item.type.equals("coordinateTransform")) {
                            PositionConverter.convertCoordinateTransform(item, graphSpec);
                        } else if (item.type.equals("guide")) {
                            guideConverter.createAndAddGuideSpecification(item, (GraphSpecification) spec, visSpec);
                        }
                    }
                }

                // These three adjustments run only after every element, guide, facet and transform
                // of the graph has been added, since they work on the complete graph
                // specification.
                PositionConverter.augmentWithSameRatio(graphSpec, frameItem);
                PositionConverter.augmentWithPolar(graphSpec, frameItem);
                PositionConverter.applyFixFor3DPolarPie(graphSpec);
            } else {
                ContainerFrameSpecification container;

                // Only nested frames get their own container; the top frame is the visualization itself
                if (frameItem.getParent() != null && frameItem.getParent().getIdType().equals("frame")) {
                    container = new ContainerFrameSpecification();
                    this.addToParent(container, parent);
                } else {
                    container = visSpec;
                }

                spec = container;
                // Each nested "frame" child is converted recursively with this container as its
                // parent.
                final List children = frameItem.getChildren("frame");

                final Iterator iterator = children.iterator();

                while (iterator.hasNext()) {
                    final ChartItem item = (ChartItem) iterator.next();
                    container.addFrame(this.convert(item, container, visSpec));
                }
            }

            // The style attribute is looked up by id. The cast throws ClassCastException if that
            // id names a specification that is not a StyleSpecification.
            SpecificationConverter.setId(spec, frameItem.getId());
            this.convertLocations(frameItem.getChild("location"), spec);
            final String styleID = frameItem.getAttribute("style");
            if (styleID != null) {
                spec.setStyle((StyleSpecification) visSpec.getSpecification(styleID));
            }

            return spec;
        }
    }

    /**
     * A frame item counts as a graph when it has at least one "element" or "dimension" child.
     */
    private boolean isGraph(final ChartItem frameItem) {
        return frameItem.getChild("element") != null || frameItem.getChild("dimension") != null;
    }

    /**
     * Wraps the label built from the label item in a frame of its own. The caller attaches it to
     * the parent and applies the shared id, location and style handling.
     */
    private FrameSpecification makeLabelFrameSpecification(final ChartItem labelItem, final VisualizationSpecification vis) throws VisualizationException {
        final LabelFrameSpecification spec = new LabelFrameSpecification();
        spec.setLabelChild(LabelConverter.buildLabel(labelItem, vis));
        return spec;
    }

    /**
     * A single style id supplies both the tick text style and the tick frame style, each derived
     * by StyleConverter. The "reversed" value goes through Boolean.valueOf, so only a
     * case-insensitive "true" gives true, and any other present value gives false. Legend targets
     * are created in child order, and their actual targets are filled in later.
     */
    private FrameSpecification makeLegendFrameSpecification(final ChartItem legendItem, final VisualizationSpecification visualization) throws VisualizationException {
        final LegendSpecification spec = new LegendSpecification();
        final String tickStyle = legendItem.getAttribute("style");
        if (tickStyle != null) {
            final StyleSpecification textStyle = (StyleSpecification) (visualization.getSpecification(tickStyle));
            spec.setTickTextStyle(StyleConverter.createTextStyle(textStyle));
            spec.setTickFrameStyle(StyleConverter.createFrameStyle(textStyle));
        }

        final ChartItem labelItem = legendItem.getChild("label");
        if (labelItem != null) {
            spec.setTitleChild(LabelConverter.buildLabel(labelItem, visualization));
        }

        final String reversed = legendItem.getAttribute("reversed");
        if (reversed != null) {
            spec.setReversed(Boolean.valueOf(reversed));
        }

        final List children = legendItem.getChildren("legendTarget");
        final Iterator iterator = children.iterator();

        while (iterator.hasNext()) {
            final ChartItem item = (ChartItem) iterator.next();
            spec.addLegendTarget(this.makeLegendTarget(item, visualization));
        }

        return spec;
    }

    /**
     * Sets the id, link and domain right away. The target element, guide or aesthetic stays unset
     * until the queued resolver runs at the end of convertFrames.
     */
    private LegendTargetSpecification makeLegendTarget(final ChartItem legendTargetItem, final VisualizationSpecification visualization) throws BadParameterException {
        final String domainID = legendTargetItem.getAttribute("domain");
        final String link = legendTargetItem.getAttribute("link");
        final String id = legendTargetItem.getId();
        final LegendTargetSpecification result = new LegendTargetSpecification();
        final DomainSpecification domain = this.getDomain(visualization, domainID);
        SpecificationConverter.setId(result, id);
        result.setLink(link);
        result.setDomain(domain);
        // The target element or guide may not exist yet; it is resolved after all frames are converted
        this.legendTargets.add(new LegendEntryResolver(legendTargetItem, result));
        return result;
    }

    /**
     * When the id names a variable, a new domain wrapping that single variable is built. It is
     * categorical only when getCategorical returns Boolean.TRUE, so a null or FALSE flag gives an
     * interval domain. Any other specification is cast directly. A wrong type becomes a
     * BadParameterException naming the domain id, while a null lookup result passes the cast and
     * yields a null domain.
     */
    private DomainSpecification getDomain(final VisualizationSpecification visualization, final String domainID) throws BadParameterException {
        DomainSpecification domain;
        try {
            final Specification specification = visualization.getSpecification(domainID);
            if (specification instanceof VariableSpecification) {
                final VariableSpecification variable = (VariableSpecification) specification;
                if (Boolean.TRUE.equals(variable.getCategorical())) {
                    domain = new CategoricalDomainSpecification();
                    domain.addVariableReference(variable);
                } else {
                    domain = new IntervalDomainSpecification();
                    domain.addVariableReference(variable);
                }
            } else {
                domain = (DomainSpecification) specification;
            }

            return domain;
        } catch (final ClassCastException e) {
            throw new BadParameterException("domain", domainID);
        }
    }

    /**
     * Tries to merge the group into one schema element first. Only when makeSchema returns false
     * is each "element" child converted separately, each with a fresh ElementConverter.
     */
    private void createElementGroup(final ChartItem groupItem, final GraphSpecification graphSpecification) throws VisualizationException {
        if (!this.makeSchema(graphSpecification, groupItem)) {
            final Iterator it = groupItem.getChildren("element").iterator();

            while (it.hasNext()) {
                final ChartItem elementItem = (ChartItem) it.next();
                new ElementConverter().addElementSpec(graphSpecification, elementItem);
            }
        }

    }

    /**
     * Tries to merge a group of five elements into a single boxplot schema element.
     * Returns false if the group does not fit, in which case nothing is added.
     */
    private boolean makeSchema(final GraphSpecification graphSpecification, final ChartItem groupItem) {
        // Groups of any size other than exactly five elements are never merged.
        final List elements = groupItem.getChildren("element");
        if (elements.size() != 5) {
            return false;
        } else {
            final VisualizationSpecification visSpec = graphSpecification.getTop();
            SchemaSpecification schema = null;

            try {
                // A synthetic element item collects the attributes and children of all five
                // elements. Later elements overwrite earlier attribute values, but copyChildren
                // keeps only the first child of each type. The group's own attributes are copied
                // last and override the elements' values, and "type" is then forced to "schema".
                final ChartItem fakeSchemaItem = new ChartItem("element", null);
                Iterator iterator = elements.iterator();

                while (iterator.hasNext()) {
                    ChartItem item = (ChartItem) iterator.next();
                    this.copyAttributes(item, fakeSchemaItem);
                    this.copyChildren(item, fakeSchemaItem, false);
                }

                this.copyAttributes(groupItem, fakeSchemaItem);
                fakeSchemaItem.setAttribute("type", "schema");
                // The converter's result is cast to SchemaSpecification. Any failure here, or in
                // the steps below, lands in the catch, which removes a schema that was already
                // added.
                schema = (SchemaSpecification) (new ElementConverter()).addElementSpec(graphSpecification, fakeSchemaItem);
                schema.addStatistic(new TukeyStatisticSpecification());
                // Collects every legendTarget in the whole tree that names an element, keyed by
                // that element id. When two targets name the same element, only the later one
                // stays in the map and is redirected.
                final ChartItem top = groupItem.getTop();
                final Map map = new HashMap();
                List children;
                int size;
                int i;
                if (top != null) {
                    children = top.findDecendentsByType("legendTarget");
                    size = children.size();

                    for (i = 0; i < size; ++i) {
                        ChartItem lItem = (ChartItem) children.get(i);
                        String id = lItem.getAttribute("element");
                        if (id != null) {
                            map.put(id, lItem);
                        }
                    }
                }

                iterator = elements.iterator();

                while (iterator.hasNext()) {
                    ChartItem item = (ChartItem) iterator.next();
                    // The statistic is looked up under "y", then "x", then "position". If none of
                    // these exist, or the container has no statistic, a NullPointerException is
                    // thrown and caught below, and the group falls back to separate elements.
                    ChartItem statContainer = item.getChild("y");
                    if (statContainer == null) {
                        statContainer = item.getChild("x");
                    }

                    if (statContainer == null) {
                        statContainer = item.getChild("position");
                    }

                    // The statistic method decides which schema part the element's style is
                    // applied to. Possible parts are the fence, hinges, median line, outliers or
                    // extremes. Other methods, or an element with no style, leave the schema's
                    // styles unchanged.
                    ChartItem statistic = statContainer.getChild("statistic");
                    String statName = statistic.getAttribute("method");
                    String styleID = item.getAttribute("style");
                    if (styleID != null) {
                        StyleSpecification schemaStyle = (StyleSpecification) schema.getStyle();
                        if (statName.equals("tukeyInnerFence")) {
                            schema.setFenceStyle(this.getStyleModifiedForSize(visSpec, styleID, schemaStyle));
                        }

                        if (statName.equals("tukeyHinges")) {
                            schema.setHingeStyle(this.getStyleModifiedForSize(visSpec, styleID, schemaStyle));
                        }

                        if (statName.equals("median")) {
                            // The median line is given the element's style with its primary and
                            // secondary colors swapped.
                            StyleSpecification modStyle = this.getStyleModifiedForSize(visSpec, styleID, schemaStyle);
                            Color color = modStyle.getColor();
                            modStyle.setColor(modStyle.getSecondaryColor(), true);
                            modStyle.setSecondaryColor(color, true);
                            schema.setMedianLineStyle(modStyle);
                        }

                        if (statName.equals("tukeyOutliers")) {
                            schema.setOutlierStyle(this.getStyleModifiedForSize(visSpec, styleID, schemaStyle));
                        }

                        if (statName.equals("tukeyExtremes")) {
                            schema.setExtremeStyle(this.getStyleModifiedForSize(visSpec, styleID, schemaStyle));
                        }
                    }

                    // Redirect legend targets of the merged elements to the schema
                    ChartItem legendItem = (ChartItem) map.get(item.getId());
                    // This must happen before resolveLegendTargets runs at the end of
                    // convertFrames, because the resolver reads the "element" attribute again to
                    // find its target.
                    if (legendItem != null) {
                        legendItem.setAttribute("element", fakeSchemaItem.getId());
                    }
                }

                return true;
            } catch (Exception e) {
                // Removing the half-built schema leaves the graph as it was, so createElementGroup
                // can add the five elements one by one instead.
                if (schema != null) {
                    graphSpecification.remove(schema);
                }

                return false;
            }
        }
    }

    /**
     * Rescales a percent width so it becomes relative to the schema's own width, expressed in the
     * schema width's unit. For example, an element width of 50 percent with a schema width of 80
     * gives 50 / 80 * 100 = 62.5. The width is set on the specification returned by the lookup.
     * Non-percent widths, values at or below 1e-6, and a missing width on either side leave the
     * style unchanged.
     */
    private StyleSpecification getStyleModifiedForSize(final VisualizationSpecification visSpec, final String styleID, final StyleSpecification schemaStyle) {
        final StyleSpecification style = (StyleSpecification) visSpec.getSpecification(styleID);
        // A null schemaStyle throws NullPointerException here. Inside makeSchema that exception is
        // caught and turns into a fallback to separate elements.
        final Length schemaWidth = schemaStyle.getWidth();
        if (style.getWidth() != null && schemaWidth != null) {
            final Length width = style.getWidth();
            if (width.getUnit() == UnitType.PERCENT) {
                final float value = width.getValue();
                if (value > 1.0E-6D) {
                    style.setWidth(new Length(value / schemaWidth.getValue() * 100.0F, schemaWidth.getUnit()));
                }
            }
        }

        return style;
    }

    /**
     * Copies the source's descendants into dest one level at a time, recursing with copyStats set
     * to true. "position" children are never copied. Statistic children are skipped when the
     * child's parent has a type shorter than two characters, such as x or y, so the merged item
     * carries no per-element statistic there. A child type that dest already holds is skipped
     * along with its whole subtree, so the first element to supply a type wins.
     */
    private void copyChildren(final ChartItem source, final ChartItem dest, final boolean copyStats) {
        final Iterator iterator = source.childIterator();

        while (iterator.hasNext()) {
            final ChartItem item = (ChartItem) iterator.next();
            boolean positionStat = item.getParent().type.length() < 2;
            if ((!positionStat || !item.type.equals("statistic")) && !item.type.equals("position") && (copyStats || !item.type.equals("position")) && dest.getChild(item.type) == null) {
                final ChartItem subItem = dest.addChild(item.type);
                this.copyAttributes(item, subItem);
                this.copyChildren(item, subItem, true);
            }
        }

    }

    /**
     * Every key of the source is written to dest, replacing any value dest already had for that
     * key.
     */
    private void copyAttributes(final ChartItem source, final ChartItem dest) {
        final Map attributes = source.getAttributes();
        final Iterator iterator = attributes.keySet().iterator();

        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            dest.setAttribute(key, source.getAttribute(key));
        }

    }

    /**
     * Level 0 labels only set the graph's cell style. Each non-zero level becomes a
     * FacetLevelSpecification carrying its id, gap, axes and optional frame style, added in child
     * order. Setting a "lowerGap" or "upperGap" throws DroppedFeatureException even when "gap" is
     * also given. With none of the three gap attributes, the gap defaults to "0". The layout is
     * always bottom-up because topDown is set to false.
     */
    private void createFaceting(final ChartItem facetLabeling, final GraphSpecification graphSpecification, final VisualizationSpecification visSpec) throws VisualizationException {
        FacetLayoutSpecification facetLayoutSpec = new FacetLayoutSpecification();
        facetLayoutSpec.setTopDown(Boolean.FALSE);
        List facetLabels = facetLabeling.getChildren("facetLabel");
        Iterator iterator = facetLabels.iterator();

        while (iterator.hasNext()) {
            ChartItem facetLabelItem = (ChartItem) iterator.next();
            int level = facetLabelItem.getAttributeAsInt("level");
            String cellStyleID = facetLabelItem.getAttribute("cellStyle");
            if (cellStyleID != null && level == 0) {
                StyleSpecification cellStyle = (StyleSpecification) visSpec.getSpecification(cellStyleID);
                graphSpecification.setCellStyle(cellStyle);
            }

            if (level != 0) {
                FacetLevelSpecification facetLevelSpec = new FacetLevelSpecification(new Integer(level));
                String id = facetLabelItem.getId();
                if (id != null) {
                    SpecificationConverter.setId(facetLevelSpec, id);
                }

                facetLayoutSpec.addFacetLevel(facetLevelSpec);
                String gapText = facetLabelItem.getAttribute("gap", null);
                String lowerGapText = facetLabelItem.getAttribute("lowerGap", null);
                String upperGapText = facetLabelItem.getAttribute("upperGap", null);
                if (lowerGapText == null && upperGapText == null && gapText == null) {
                    gapText = "0";
                }

                Length totalGap = gapText == null ? null : new Length(gapText);
                Length upperGap = upperGapText == null ? null : new Length(upperGapText);
                Length lowerGap = lowerGapText == null ? null : new Length(lowerGapText);
                if (upperGap != null || lowerGap != null) {
                    throw new DroppedFeatureException("upper and lower gaps can no longer be set; use 'gap' instead");
                }

                facetLevelSpec.setGap(totalGap);
                List axisItems = facetLabelItem.getChildren("axis");
                Iterator it2 = axisItems.iterator();

                while (it2.hasNext()) {
                    ChartItem axisItem = (ChartItem) it2.next();
                    facetLevelSpec.addAxis(DimensionConverter.convertAxisSpecification(axisItem, visSpec));
                }

                if (cellStyleID != null) {
                    // A cell style on a non-zero level styles that level's frame, while the same
                    // attribute at level 0 went to the graph as a whole.
                    StyleSpecification cellStyle = (StyleSpecification) visSpec.getSpecification(cellStyleID);
                    facetLevelSpec.setFrameStyle(cellStyle);
                }
            }
        }

        graphSpecification.setFacetLayoutChild(facetLayoutSpec);
        // "auto" clears the method to null. Any value other than the three recognised ones leaves
        // the method untouched.
        String method = facetLabeling.getAttribute("method");
        if (method != null) {
            if (method.equals("structured")) {
                facetLayoutSpec.setMethod(FacetMethodType.STRUCTURED);
            }

            if (method.equals("unstructured")) {
                facetLayoutSpec.setMethod(FacetMethodType.UNSTRUCTURED);
            }

            if (method.equals("auto")) {
                facetLayoutSpec.setMethod(null);
            }
        }

        // The aspect ratio must parse as a double and be at least 1e-6. For example, "1.5" is
        // accepted, while "0" and "wide" both raise BadParameterException.
        String cellAspectRatio = facetLabeling.getAttribute("cellAspect");
        if (cellAspectRatio != null) {
            try {
                Double v = new Double(cellAspectRatio);
                if (v < 1.0E-6D) {
                    throw new BadParameterException("cellAspect", cellAspectRatio, "facetLabeling");
                }

                facetLayoutSpec.setCellAspectRatio(v);
            } catch (NumberFormatException e) {
                throw new BadParameterException("cellAspect", cellAspectRatio, "facetLabeling");
            }
        }

    }

    /**
     * Only the first child of the table facet is used. A table facet with no children makes next()
     * throw NoSuchElementException. An operand whose role is not "x" is crossed behind a unity so
     * that it occupies the second position. For example, a y variable v becomes cross(unity, v),
     * and an x variable is used as it is.
     */
    private void createTableFacet(final ChartItem item, final GraphSpecification graphSpecification) throws BadParameterException {
        FacetingSpecification faceting = new FacetingSpecification();
        OperandResult facetingOperand = this.createFacetingOperand((ChartItem) item.childIterator().next());
        Specification child = facetingOperand.operand;
        if (child instanceof VariableSpecification) {
            if (!facetingOperand.role.equals("x")) {
                CrossSpecification cross = new CrossSpecification();
                cross.addOperand(new UnitySpecification());
                cross.addOperand((VariableSpecification) child);
                faceting.setExpressionChild(cross);
            } else {
                faceting.setExpressionChild((VariableSpecification) child);
            }
        } else if (!facetingOperand.role.equals("x")) {
            CrossSpecification cross = new CrossSpecification();
            cross.addOperand(new UnitySpecification());
            cross.addOperand((ExpressionSpecification) child);
            faceting.setExpressionChild(cross);
        } else {
            faceting.setExpressionChild((ExpressionSpecification) child);
        }

        ExpressionType method = this.getTableCombinationMethod(item);
        faceting.setMethod(method);
        graphSpecification.setFacetingChild(faceting);
    }

    /**
     * An explicit "operator" attribute wins. Otherwise every dimension under the table facet's
     * parent is checked. If any dimension lacks "facetsShareScale" or sets it to "false", the
     * result is NEST. CROSS is returned only when all dimensions share scales or there are none.
     * For example, values of "true" and "false" give NEST, while two "true" values give CROSS.
     */
    private ExpressionType getTableCombinationMethod(final ChartItem tableFacet) {
        String operator = tableFacet.getAttribute("operator", null);
        if (operator != null) {
            return ExpressionType.get(operator);
        } else {
            List dimensions = tableFacet.getParent().findDecendentsByType("dimension");
            Iterator iterator = dimensions.iterator();

            while (iterator.hasNext()) {
                ChartItem dimension = (ChartItem) iterator.next();
                String facetsShareScale = dimension.getAttribute("facetsShareScale");
                if (facetsShareScale == null || "false".equals(facetsShareScale)) {
                    return ExpressionType.NEST;
                }
            }

            return ExpressionType.CROSS;
        }
    }

    /**
     * Builds the operand tree recursively by id type. An unknown type raises the unchecked
     * IllegalArgumentException rather than BadParameterException.
     */
    private OperandResult createFacetingOperand(final ChartItem item) throws BadParameterException {
        final String idType = item.getIdType();
        if (idType.equals("facetVariable")) {
            return this.convertFacetVariable(item);
        } else if (idType.equals("cross")) {
            return this.convertCross(item);
        } else if (idType.equals("nest")) {
            return this.convertNest(item);
        } else if (idType.equals("blend")) {
            return this.convertBlend(item);
        } else {
            throw new IllegalArgumentException("Unknown facet element: " + item);
        }
    }

    /**
     * The first child fixes the role and degree of the blend. Every later child must match both,
     * or a BadParameterException is thrown. The blend keeps that shared role and degree rather
     * than a sum.
     */
    private OperandResult convertBlend(final ChartItem item) throws BadParameterException {
        BlendSpecification blend = new BlendSpecification();
        Iterator it = item.childIterator();
        String role = null;
        int degree = 0;

        while (it.hasNext()) {
            ChartItem child = (ChartItem) it.next();
            OperandResult facetingOperand = this.createFacetingOperand(child);
            if (role == null) {
                role = facetingOperand.role;
                degree = facetingOperand.degree;
            }

            if (degree != facetingOperand.degree) {
                throw new BadParameterException("blend", "Can't blend expressions of two different degrees.");
            }

            if (!role.equals(facetingOperand.role)) {
                throw new BadParameterException("role", "Can't blend expressions with different roles.");
            }

            if (facetingOperand.operand instanceof VariableSpecification) {
                blend.addOperand(((VariableSpecification) facetingOperand.operand));
            } else {
                blend.addOperand(((ExpressionSpecification) facetingOperand.operand));
            }
        }

        return new OperandResult(blend, role, degree);
    }

    /**
     * The role and degree come from the first child alone, and later children are not checked
     * against them. The at-least-two rule is checked only after all children have been converted.
     * For example, a nest of two y variables yields role y and degree 1.
     */
    private OperandResult convertNest(final ChartItem item) throws BadParameterException {
        NestSpecification nest = new NestSpecification();
        Iterator it = item.childIterator();
        String role = null;
        int degree = 0;

        int childCount;
        for (childCount = 0; it.hasNext(); ++childCount) {
            ChartItem child = (ChartItem) it.next();
            OperandResult result = this.createFacetingOperand(child);
            if (role == null) {
                role = result.role;
                degree = result.degree;
            }

            if (result.operand instanceof VariableSpecification) {
                nest.addOperand((VariableSpecification) result.operand);
            } else {
                nest.addOperand((ExpressionSpecification) result.operand);
            }
        }

        if (childCount < 2) {
            throw new BadParameterException("nest", "Requires at least two children");
        } else {
            return new OperandResult(nest, role, degree);
        }
    }

    /**
     * The degree counts the facet positions the cross fills, including inserted unities. Operands
     * with the first child's role are kept at even positions and other roles at odd ones, with a
     * unity filling any gap. For example, cross(a:x, b:y) gives [a, b] with degree 2. cross(a:x,
     * b:x) gives [a, unity, b]: after a the degree is 1, odd, so a unity is added before b, and
     * the final degree is 3.
     */
    private OperandResult convertCross(final ChartItem item) throws BadParameterException {
        CrossSpecification cross = new CrossSpecification();
        Iterator it = item.childIterator();
        String role = null;
        int degree = 0;

        while (it.hasNext()) {
            ChartItem child = (ChartItem) it.next();
            OperandResult result = this.createFacetingOperand(child);
            if (role == null) {
                role = result.role;
            }

            // Insert a unity operand so that each operand lands on the dimension matching its role
            if (result.role.equals(role) && SMath.isOdd(degree) || !result.role.equals(role) & !SMath.isOdd(degree)) {
                cross.addOperand(new UnitySpecification());
                ++degree;
            }

            // A child spanning several positions, such as a nested cross, advances the degree by
            // its own degree, which keeps the even/odd placement of later operands correct.
            degree += result.degree;
            if (result.operand instanceof VariableSpecification) {
                cross.addOperand((VariableSpecification) result.operand);
            } else {
                cross.addOperand((ExpressionSpecification) result.operand);
            }
        }

        return new OperandResult(cross, role, degree);
    }

    /**
     * The variable is looked up in the specification stored by convertFrames. The cast throws
     * ClassCastException if the id names something that is not a variable. The role is taken as
     * written, and every facet variable spans exactly one position.
     */
    private OperandResult convertFacetVariable(final ChartItem item) {
        String variableID = item.getAttribute("variable");
        VariableSpecification varSpec = (VariableSpecification) this.visSpec.getSpecification(variableID);
        String role = item.getAttribute("role");
        return new OperandResult(varSpec, role, 1);
    }

    /**
     * Only a visualization or a container frame can be a parent. Any other specification type
     * throws ClassCastException at the cast.
     */
    private void addToParent(final FrameSpecification spec, final AbstractSpecification parent) {
        if (parent instanceof VisualizationSpecification) {
            ((VisualizationSpecification) parent).addFrame(spec);
        } else {
            ((ContainerFrameSpecification) parent).addFrame(spec);
        }

    }

    /**
     * Each of the six parts can be set by a location attribute named after the part, and then by a
     * child item with the same name, which is applied after the attribute. Only parts that end up
     * with a method, min or max are added to the spec. For example, left="10%" plus a width child
     * with value="same" target="f1" adds left and width, and the other four parts are dropped.
     */
    private void convertLocations(final ChartItem location, final FrameSpecification spec) {
        if (location != null) {
            LocationSpecification[] locations = new LocationSpecification[]{new LocationSpecification(LocationPartType.LEFT), new LocationSpecification(LocationPartType.RIGHT), new LocationSpecification(LocationPartType.TOP), new LocationSpecification(LocationPartType.BOTTOM), new LocationSpecification(LocationPartType.WIDTH), new LocationSpecification(LocationPartType.HEIGHT)};
            int i = 0;

            while (i < locations.length) {
                LocationPartType p = locations[i].getPart();
                String attribute = location.getAttribute(p.toString());
                if (attribute != null) {
                    locations[i].setFixedValue(new Length(attribute));
                }

                ChartItem child = location.getChild(p.toString());
                if (child != null) {
                    String val = child.getAttribute("value");
                    String target = child.getAttribute("target");
                    if (val != null) {
                        // Targets of "same" and "attach" are resolved once all frames exist
                        if (val.equals("same")) {
                            // The null placeholder is replaced in resolveFrameLocations. That
                            // method calls setSameAs when getMethod reports SAME and setAttachedTo
                            // otherwise, so the method recorded here must survive until then.
                            locations[i].setSameAs(null);
                            this.needsResolving.put(locations[i], target);
                        } else if (val.equals("attach")) {
                            locations[i].setAttachedTo(null);
                            this.needsResolving.put(locations[i], target);
                        } else if (val.startsWith("size")) {
                            locations[i].setSizeToContent();
                        } else {
                            locations[i].setFixedValue(new Length(val));
                        }
                    }

                    String min = child.getAttribute("min");
                    String max = child.getAttribute("max");
                    if (min != null) {
                        locations[i].setMin(new Length(min));
                    }

                    if (max != null) {
                        locations[i].setMax(new Length(max));
                    }
                }

                ++i;
            }

            for (i = 0; i < locations.length; ++i) {
                LocationSpecification loc = locations[i];
                if (loc.getMethod() != null || loc.getMin() != null || loc.getMax() != null) {
                    spec.addLocation(loc);
                }
            }

        }
    }

    /**
     * Each queued resolver runs in the order its legend target was created. The first failure
     * stops the loop and propagates, leaving later targets unset.
     */
    private void resolveLegendTargets() throws VisualizationException {
        Iterator iterator = this.legendTargets.iterator();

        while (iterator.hasNext()) {
            LegendEntryResolver legendEntryResolver = (LegendEntryResolver) iterator.next();
            legendEntryResolver.resolveTarget();
        }

    }

    /**
     * Looks up each recorded target id in the finished visualization. A missing frame raises
     * UnresolvableReferenceException naming the location's id type. An id that names some other
     * kind of specification throws ClassCastException at the cast.
     */
    private void resolveFrameLocations(final VisualizationSpecification spec) throws UnresolvableReferenceException {
        Iterator iterator = this.needsResolving.keySet().iterator();

        while (iterator.hasNext()) {
            LocationSpecification location = (LocationSpecification) iterator.next();
            String name = (String) this.needsResolving.get(location);
            FrameSpecification specification = (FrameSpecification) spec.getSpecification(name);
            if (specification == null) {
                throw new UnresolvableReferenceException(location.getIdType(), "target", name);
            }

            if (location.getMethod() == LocationMethodType.SAME) {
                location.setSameAs(specification);
            } else {
                location.setAttachedTo(specification);
            }
        }

    }

    /**
     * Carries a converted facet operand together with its role and the number of facet positions
     * it spans. The parent combinators use the role and degree to check or place their operands.
     * The asserts, which require a non-null operand and a role of "x" or "y", are only evaluated
     * when assertions are enabled.
     */
    private static final class OperandResult {
        private final Specification operand;
        private final String role;
        private int degree;

        private OperandResult(final Specification operand, final String role, final int degree) {
            this.degree = degree;
            assert role.equals("x") || role.equals("y");

            assert operand != null;

            this.role = role;
            this.operand = operand;
        }

    }

    /**
     * Links a legend target item to its specification so the target can be looked up after every
     * element, guide and schema exists. The "element" attribute is read at that point, so any
     * redirect applied by makeSchema is already in effect.
     */
    private class LegendEntryResolver {
        private ChartItem legendTargetItem;
        private LegendTargetSpecification legendTarget;
        private LegendEntryResolver(final ChartItem legendTargetItem, final LegendTargetSpecification legendTarget) {
            this.legendTargetItem = legendTargetItem;
            this.legendTarget = legendTarget;
        }
        /**
         * A guide id is used directly as the target. An element id targets the element itself, or
         * one of its aesthetics when an "aesthetic" attribute is given. Any other result,
         * including a failed lookup, raises BadParameterException naming the element id.
         */
        private void resolveTarget() throws VisualizationException {
            String aestheticName = this.legendTargetItem.getAttribute("aesthetic");
            String elementID = this.legendTargetItem.getAttribute("element");
            VisualizationSpecification visualization = this.legendTarget.getTop();
            Specification legendable = visualization.getSpecification(elementID);
            if (legendable instanceof GuideSpecification) {
                GuideSpecification guide = (GuideSpecification) legendable;
                this.legendTarget.setTarget(guide);
            } else {
                if (!(legendable instanceof ElementSpecification)) {
                    throw new BadParameterException("element", elementID, "legendTarget");
                }

                ElementSpecification element = (ElementSpecification) legendable;
                if (aestheticName == null) {
                    this.legendTarget.setTarget(element);
                } else {
                    this.legendTarget.setTarget(this.findAesthetic(this.legendTarget, visualization, aestheticName, element));
                }
            }

        }

        /**
         * The name is first tried as a specification id, and the cast throws ClassCastException if
         * that id is not an aesthetic. Otherwise the element's aesthetics are scanned in order.
         * Color component aesthetics match on their component type name, and all others match on
         * their id type. The first match wins, and finding none raises
         * UnresolvableReferenceException with the legend target's id.
         */
        private AestheticSpecification findAesthetic(final LegendTargetSpecification legendTarget, final VisualizationSpecification visualization, final String aestheticName, final ElementSpecification element) throws UnresolvableReferenceException {
            AestheticSpecification aesthetic = (AestheticSpecification) visualization.getSpecification(aestheticName);
            if (aesthetic != null) {
                return aesthetic;
            } else {
                AestheticSpecification[] aesthetics = element.getAestheticSpecifications();

                for (int i = 0; i < aesthetics.length; ++i) {
                    if (aesthetics[i] instanceof ColorComponentAestheticSpecification) {
                        ColorComponentAestheticSpecification spec = (ColorComponentAestheticSpecification) aesthetics[i];
                        ColorComponentType type = spec.getType();
                        if (type != null && type.toString().equals(aestheticName)) {
                            return spec;
                        }
                    } else if (aesthetics[i].getIdType().equals(aestheticName)) {
                        return aesthetics[i];
                    }
                }

                throw new UnresolvableReferenceException(legendTarget.getId(), "target", aestheticName);
            }
        }
    }
}
