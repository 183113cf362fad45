/*
 * Replaces one element of a graph with a new element of a chosen kind (point, line, path, area,
 * interval, polygon or schema), carrying over its settings. modifyElement picks a create method by
 * the Type. That method builds the new element through copyCommonParts, adjusts its statistics and
 * swaps it into the graph with replaceElement. copyCommonParts moves child specifications such as
 * aesthetics, extensions, facet styles, statistics and positions off the old element rather than
 * sharing them, so the old element is left stripped and must not be reused. The static helpers let
 * callers check beforehand whether a kind fits an element.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.statistic.AddNecessaryStatisticToAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ConversionException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Corp.\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
/**
 * An action that changes the type of a selected element.
 */
public class ChangeElementTypeAction extends SpecificationAction {
    /**
     * Kind of element to create; it is fixed at construction, and modifyElement does nothing when
     * it is null.
     */
    private Type type;
    /**
     * Attribute name under which an aesthetic holds its variable, read in copyCommonParts to
     * decide whether to add a MEAN summary.
     */
    private static final String VARIABLE = "variable";
    
    /**
     * True as soon as any summary's method adds a dimension; an empty array gives false.
     */
    public static boolean isDimensionAdding(SummaryStatisticSpecification[] summaries) {
        for (SummaryStatisticSpecification summary : summaries) {
            if (summary.getMethod().addsDimension())
                return true;
        }
        return false;
    }


    /**
     * Kinds an element can be changed into; edges are not among them, and modifyElement refuses to
     * convert an edge.
     */
    public static enum Type {
        POINT,
        LINE,
        PATH,
        AREA,
        INTERVAL,
        POLYGON,
        SCHEMA
    };

    public ChangeElementTypeAction(Type type) {
        // The action is registered with its superclass as working on one selected element at a
        // time.
        super(ACTS_ON_SINGLE_ELEMENT);
        this.type = type;
    }

    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification target, VisualizationSpecification top)
            throws VisualizationException {
        // Null input or a null kind leaves the specification untouched and returns null.
        if (element == null || type == null)
            return null;

        if (element instanceof EdgeSpecification)
            return null;

        // Each create method returns null when the element already has the requested kind, so
        // newElement can be null here without error.
        ElementSpecification newElement;
        if (type.equals(Type.AREA)) {
            newElement = createAreaElement(element, target);
        } else if (type.equals(Type.INTERVAL)) {
            newElement = createIntervalElement(element, target);
        } else if (type.equals(Type.LINE)) {
            newElement = createLineElement(element, target);
        } else if (type.equals(Type.PATH)) {
            newElement = createPathElement(element, target);
        } else if (type.equals(Type.POINT)) {
            newElement = createPointElement(element, target);
        } else if (type.equals(Type.POLYGON)) {
            newElement = createPolygonElement(element, target);
        } else if (type.equals(Type.SCHEMA)) {
            newElement = createSchemaElement(element, target);
        } else {
            return null;  // unknown type
        }

        // Statistic checks run only when an element was really replaced, but the aesthetic
        // statistics and title below are refreshed in every case.
        if (newElement != null)
            ActionHelper.ensureStatisticMatchesVariable(newElement);

        // Runs over the whole top specification after the swap, so aesthetics on the new element
        // get any statistic they now need.
        new AddNecessaryStatisticToAestheticAction().modify(top);

        // The title is recomputed only for the graph that holds the element.
        AutoTitleAction action = new AutoTitleAction(false);
        action.setTargetSpec(target);
        action.modify(top);

        // The graph is returned, not the new element, even when no change was made.
        return target;
    }
    
    /**
     * Decides whether an element may be turned into the given kind. The type must not be null,
     * because switching on a null enum throws a NullPointerException.
     */
    public static boolean isElementAllowable(ElementSpecification element, Type type) {
        if (element == null)
            return false;
        switch(type) {
            case POINT:
            case INTERVAL:
            case LINE:
            case PATH:
                // Apply limitations wrt PCS type graph
                GraphSpecification graph = (GraphSpecification) element.findAncestorOfType(GraphSpecification.class);
                if (graph == null)
                    return false;
                return graph.findDescendantsOfType(ParallelCoordinatesSpecification.class).length == 0;

            case SCHEMA:
                // Without y, a schema needs a continuous x and no summary that adds a dimension.
                // With y, only y must be continuous.
                if (element.getY() == null)
                    return isContinuous(element.getX()) && !usesDimensionAddingStatistic(element);
                else
                    return isContinuous(element.getY());

            case AREA:
                // Area is allowed when there is a second or third variable, when the element is
                // already an area, or when a summary adds a dimension.
                return element.getY() != null || element.getZ() != null || element instanceof AreaSpecification || usesDimensionAddingStatistic(element);
                
            case POLYGON:
                return element.getY() != null;
                
        }
        return false;
    }
    
    private static boolean usesDimensionAddingStatistic(ElementSpecification element) {
        SummaryStatisticSpecification[] summaries = element.findDescendantsOfType(SummaryStatisticSpecification.class);
        return isDimensionAdding(summaries);
    }
    
    /**
     * A null variable counts as not continuous. A categorical flag of FALSE or null counts as
     * continuous, so a variable with no flag is treated as continuous.
     */
    public static boolean isContinuous(VariableSpecification variable) {
        return variable != null && !Boolean.TRUE.equals(variable.getCategorical());
    }

    private ElementSpecification createIntervalElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof IntervalSpecification)
            return null;

        IntervalSpecification interval = (IntervalSpecification) copyCommonParts(element, new IntervalSpecification());

        // Statistics are replaced only for a one-dimensional interval that is not stacked;
        // otherwise the copied statistics and position modifier stay.
        if (ActionHelper.isOneDimensional(interval) && (interval.getPositionModifier() == null || !interval.getPositionModifier().isStacking())) {

            // For example, a continuous x gives bars of the MEAN. A categorical or missing x gives
            // the MODE.
            if (isContinuous(interval.getX())) {
                // continuous x axis
                for(StatisticSpecification stat: interval.getStatistics()) {
                    interval.remove(stat);
                }
                interval.addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));
                // The position modifier is dropped together with the old statistics.
                interval.setPositionModifier(null);

            } else {
                // categorical x axis
                for(StatisticSpecification stat: interval.getStatistics()) {
                    interval.remove(stat);
                }
                interval.addStatistic(new SummaryStatisticSpecification(SummaryType.MODE));
                interval.setPositionModifier(null);
            }
        }

        replaceElement(interval, element, target);
        return interval;
    }

    private ElementSpecification createPathElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof PathSpecification)
            return null;

        PathSpecification path = (PathSpecification) copyCommonParts(element, new PathSpecification());
        replaceElement(path, element, target);
        return path;
    }

    private ElementSpecification createPointElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof PointSpecification)
            return null;

        PointSpecification point = (PointSpecification) copyCommonParts(element, new PointSpecification());
        replaceElement(point, element, target);
        return point;
    }

    private ElementSpecification createPolygonElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof PolygonSpecification)
            return null;

        PolygonSpecification polygon = (PolygonSpecification) copyCommonParts(element, new PolygonSpecification());
        StatisticSpecification[] stats = polygon.getStatistics();
        
        // Only a lone summary statistic is removed; two or more statistics, or a single one of
        // another kind, are kept as copied.
        if (stats.length == 1 && stats[0] instanceof SummaryStatisticSpecification)
            polygon.remove(stats[0]);
        polygon.setPositionModifier(null);
        replaceElement(polygon, element, target);
        return polygon;
    }

    private ElementSpecification createLineElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof LineSpecification)
            return null;

        LineSpecification line = (LineSpecification) copyCommonParts(element, new LineSpecification());
        replaceElement(line, element, target);
        return line;
    }

    private ElementSpecification createSchemaElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof SchemaSpecification)
            return null;

        SchemaSpecification schema = (SchemaSpecification) copyCommonParts(element, new SchemaSpecification());
        StatisticSpecification[] stats = schema.getStatistics();
        // Every copied statistic is removed, so the schema ends up with at most a bin statistic
        // followed by the Tukey summary.
        for (StatisticSpecification stat : stats) {
            schema.remove(stat);
        }
        
        // and insert an appropriate bin statistic plus
        // of course, replace the statistic with a tukey summary
        VariableSpecification x = schema.getX();
        VariableSpecification z = schema.getZ();
        if (schema.getY() != null) {
            BinStatisticSpecification[] binStatistics = schema.findDescendantsOfType(BinStatisticSpecification.class);
            // Reuses the first bin statistic still found under the schema, or else makes a new
            // square grid.
            BinStatisticSpecification binning = binStatistics.length == 0 ? new BinStatisticSpecification(GridType.SQUARE) : binStatistics[0];

            // Bin dimensions depend on which axes are continuous. Continuous x and z give {1, 3},
            // categorical x with continuous z gives {3}, continuous x alone gives {1}.
            if (isContinuous(z)) {
                if (isContinuous(x))
                    binning.setDimensions(new int[] { 1, 3 });
                else
                    binning.setDimensions(new int[] { 3 });
            } else if (isContinuous(x)) {
                binning.setDimensions(new int[] { 1 });
            }

            // When neither x nor z is continuous the dimensions are not set here, so a new bin
            // with no dimensions is left out.
            if (binning.getDimensions() != null) // no bin statistic for categorical x and z
                schema.addStatistic(binning);
        }
        schema.setPositionModifier(null);

        // The Tukey summary is added last, after any bin statistic.
        schema.addStatistic(new TukeyStatisticSpecification());
        replaceElement(schema, element, target);
        return schema;
    }

    private ElementSpecification createAreaElement(ElementSpecification element, GraphSpecification target) {
        if (element instanceof AreaSpecification)
            return null;

        // copyCommonParts fills and returns this same object, so the reassignment keeps the same
        // instance.
        AreaSpecification areaSpec = new AreaSpecification();

        areaSpec = (AreaSpecification) copyCommonParts(element, areaSpec);

        replaceElement(areaSpec, element, target);
        return areaSpec;
    }

    private void replaceElement(ElementSpecification newElement, ElementSpecification oldElement, GraphSpecification target) {
        // The new element takes the old id, so references by id still resolve.
        SpecificationConverter.setId(newElement, oldElement.getId());

        ElementSpecification[] elementSpecifications = target.getElementSpecifications();
        boolean added = false;
        // Keeps the old element's place in the list, because addElement appends. For example, for
        // [A, B, C] with B replaced by N, removing B and adding N gives [A, C, N]; C is then
        // removed and re-added, giving [A, N, C]. If the old element is not in the list, nothing
        // is added.
        for (int i = 0; i < elementSpecifications.length; i++) {
            if (added) {
                target.remove(elementSpecifications[i]);
                target.addElement(elementSpecifications[i]); // move to end of list
            } else if (elementSpecifications[i] == oldElement) {
                target.remove(oldElement);
                target.addElement(newElement);
                added = true;
            }
        }
    }

    private ElementSpecification copyCommonParts(ElementSpecification source, ElementSpecification target) {
        // move a copy of the binning statistic over to the target
        BinStatisticSpecification binning = ActionHelper.getBinning(source);
        if (binning != null) {
            source.remove(binning);
            target.addStatistic((BinStatisticSpecification) binning.clone());
        }

        AestheticSpecification[] aestheticSpecifications = source.getAestheticSpecifications();
        // Worked out while the source still holds its statistics, because a Tukey statistic there
        // makes the result true and the statistics are removed further down.
        boolean needAggregates = needAggregates(target, source);
        for (AestheticSpecification aesthetic : aestheticSpecifications) {
            source.remove(aesthetic);
            
            // aesthetics on continuous variables without a summary get a MEAN summary child
            if ((needAggregates || target instanceof SchemaSpecification) && aesthetic.getSummaryChild() == null) {
                Attribute variableAttribute = aesthetic.getAttribute(VARIABLE);
                if (variableAttribute != null) {
                    Specification spec = null;
                    // If the attribute cannot be converted, its text is used as a name to look up
                    // the specification in the top specification.
                    try {
                        spec = variableAttribute.asSpecification();
                    } catch (ConversionException e) {
                        spec = source.getTop().getSpecification(variableAttribute.toString());
                    }
                    if (spec != null) {
                        VariableSpecification varSpec = (VariableSpecification) spec;
                        if (varSpec.getCategorical() != null && varSpec.getCategorical().equals(Boolean.FALSE))
                            aesthetic.setSummaryChild(new SummaryStatisticSpecification(SummaryType.MEAN));
                    }
                }
            }

            target.addAesthetic(aesthetic);
        }

        // if target needs aggregate values, add summary of mean if none is present
        if (needAggregates && (source instanceof SchemaSpecification || !ActionHelper.aggregatesValues(source))) {
            target.addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));
        }

        // Plain settings are copied by value. Child lists are removed from the source and added to
        // the target, so each child has one parent.
        target.setClip(source.getClip());
        target.setCoordinates(source.getCoordinates());
        target.setDotAll(source.getDotAll());
        ExtensionSpecification[] extensions = source.getExtensionSpecifications();
        for (ExtensionSpecification extension : extensions) {
            source.remove(extension);
            target.addExtension(extension);
        }
        ConditionalStyleSpecification[] facetStyles = source.getFacetStyles();
        for (ConditionalStyleSpecification facetStyle : facetStyles) {
            source.remove(facetStyle);
            target.addFacetStyle(facetStyle);
        }
        target.setLabelCollisionHandling(source.getLabelCollisionHandling());
        target.setMainStyle(source.getMainStyle());
        target.setName(source.getName());
        target.setPositionModifier(source.getPositionModifier());
        target.setShowCollidingLabels(source.getShowCollidingLabels());
        StatisticSpecification[] statistics = source.getStatistics();
        for (StatisticSpecification stat : statistics) {
            source.remove(stat);
            // Tukey statistics are never carried over, and bin statistics are dropped when the
            // source is a schema.
            if (isOKToCopy(stat, source))
                target.addStatistic(stat);
        }
        target.setX(source.getX());
        target.setXLocation(source.getXLocation());
        target.setY(source.getY());
        target.setYLocation(source.getYLocation());
        target.setZ(source.getZ());
        target.setZLocation(source.getZLocation());
        PositionSpecification[] positions = source.getPositions();
        for (PositionSpecification position : positions) {
            source.remove(position);
            target.addPosition(position);
        }

        return target;
    }

    /**
     * The second parameter is passed the source element, not the element being built.
     */
    private boolean isOKToCopy(StatisticSpecification stat, ElementSpecification target) {
        return !(stat instanceof TukeyStatisticSpecification)
                && !(target instanceof SchemaSpecification && (stat instanceof BinStatisticSpecification));
    }

    /**
     * True when an interval or area is built and the measured variable (y, or x if there is no y)
     * is missing or not flagged categorical. For example, a point with a continuous y turned into
     * an interval gets a MEAN summary. A source with a Tukey statistic also gives true, whatever
     * the new kind.
     */
    private boolean needAggregates(ElementSpecification target, ElementSpecification source) {
        if (target instanceof IntervalSpecification || target instanceof AreaSpecification) {
            VariableSpecification variable = source.getY() == null ? source.getX() : source.getY();
            if (variable == null || variable.getCategorical() == null || !variable.getCategorical())
                return true;
        }

        StatisticSpecification[] statistics = source.getStatistics();
        for (StatisticSpecification statistic : statistics) {
            if (statistic instanceof TukeyStatisticSpecification) {
                return true;
            }
        }
        return false;
    }

}
