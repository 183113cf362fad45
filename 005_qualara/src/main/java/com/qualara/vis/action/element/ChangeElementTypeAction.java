/*
 * Converts one element of a graph into another element kind by building a new element of the
 * target class, moving the old element's children and settings onto it, and putting it where the
 * old one sat in the graph. modifyElement dispatches on the chosen type to one create method. Each
 * create method returns null if the element already has that class; otherwise it calls
 * copyCommonParts, adjusts statistics for the new kind, and calls replaceElement. copyCommonParts
 * removes each moved child from the old element, leaving the old element stripped. The static
 * isElementAllowable answers which target kinds fit a given element, independently of any
 * instance.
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

public class ChangeElementTypeAction extends SpecificationAction {

    /**
     * Set once in the constructor; when it is null, modifyElement does nothing and returns null.
     */
    private Type type;
    /**
     * Attribute name read from each aesthetic in copyCommonParts to find the variable that
     * aesthetic maps.
     */
    private String VARIABLE = "variable";

    public enum Type {
        POINT,
        LINE,
        PATH,
        AREA,
        INTERVAL,
        POLYGON,
        SCHEMA
    }

    /**
     * Returns true when any of the given summary statistics uses a method that adds a dimension;
     * an empty array returns false.
     */
    public static boolean isDimensionAdding(SummaryStatisticSpecification[] summaryStatisticSpecifications) {
        for (SummaryStatisticSpecification ssc : summaryStatisticSpecifications) {
            if (ssc.getMethod().addsDimension()) {
                return true;
            }
        }
        return false;
    }

    public ChangeElementTypeAction(Type type) {
        super(SpecificationAction.ACTS_ON_SINGLE_ELEMENT);
        this.type = type;
    }

    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification vizSpec) throws VisualizationException {

        // A null return means no change was made.
        if (element == null || type == null) {
            return null;
        }
        if (element instanceof EdgeSpecification) {
            // Edge Specification is the ugliest case ever.  ugh.  i'm not going to
            // do anything with it at all.
            return null;
        }

        ElementSpecification newElement = null;

        if (type.equals(Type.AREA)) {
            newElement = createAreaElement(element, graph);
        } else if (type.equals(Type.INTERVAL)) {
            newElement = createIntervalElement(element, graph);
        } else if (type.equals(Type.LINE)) {
            newElement = createLineElement(element, graph);
        } else if (type.equals(Type.PATH)) {
            newElement = createPathElement(element, graph);
        } else if (type.equals(Type.POINT)) {
            newElement = createPointElement(element, graph);
        } else if (type.equals(Type.POLYGON)) {
            newElement = createPolygonElement(element, graph);
        } else if (type.equals(Type.SCHEMA)) {
            newElement = createSchemaElement(element, graph);
        } else {
            return null;
        }

        // newElement is null when the element already had the target class; even then the
        // aesthetic statistics and auto title below still run, and the graph is returned.
        if (newElement != null) {
            ActionHelper.ensureStatisticMatchesVariable(newElement);
        }

        // add any statistics the aesthetics need
        new AddNecessaryStatisticToAestheticAction().modify(vizSpec);

        AutoTitleAction action = new AutoTitleAction(false);
        action.setTargetSpec(graph);
        action.modify(vizSpec);

        // Returns the graph rather than the new element, since the graph's element list is what
        // changed.
        return graph;
    }


    /**
     * Rules per kind: AREA needs y or z, or the element already being an area. LINE, PATH, POINT
     * and INTERVAL need a graph ancestor with no parallel coordinates under it. POLYGON needs y.
     * SCHEMA with y needs a continuous y; without y it needs a continuous x and no
     * dimension-adding summary statistic under the element. For example, an element with only a
     * categorical x fails SCHEMA.
     */
    public static boolean isElementAllowable(ElementSpecification element, Type type) {
        if (element == null) {
            return false;
        }
        GraphSpecification graph;
        switch (type) {
            case AREA:
                return element.getY() != null ||
                        element.getZ() != null ||
                        element instanceof AreaSpecification;

            case LINE:
            case PATH:
            case POINT:
            case INTERVAL:
                graph = element.findAncestorOfType(GraphSpecification.class);
                if (graph == null) {
                    return false;
                }
                return graph.findDescendantsOfType(ParallelCoordinatesSpecification.class).length == 0;

            case POLYGON:
                return element.getY() != null;

            case SCHEMA:
                if (element.getY() == null) {
                    return isContinuous(element.getX()) && !usesDimensionAddingStatistic(element);
                } else {
                    return isContinuous(element.getY());
                }

            default:
                return false;
        }
    }

    private static boolean usesDimensionAddingStatistic(ElementSpecification element) {
        return isDimensionAdding(element.findDescendantsOfType(SummaryStatisticSpecification.class));
    }

    /**
     * A null categorical flag counts as continuous; only an explicit TRUE makes the variable
     * categorical.
     */
    public static boolean isContinuous(VariableSpecification v) {
        return v != null && !Boolean.TRUE.equals(v.getCategorical());
    }

    private ElementSpecification createIntervalElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof IntervalSpecification) {
            return null;
        }
        IntervalSpecification newElement = (IntervalSpecification)copyCommonParts(element, new IntervalSpecification());

        // A one-dimensional interval that is not stacked gets all of its statistics replaced. A
        // continuous x gets a mean summary and a categorical x gets a mode summary, and in both
        // cases the position modifier is dropped.
        if (ActionHelper.isOneDimensional(newElement)) {
            if (newElement.getPositionModifier() != null && newElement.getPositionModifier().isStacking()) {
                // stacked one-dimensionals won't work in histogram style.  Leave everything alone
            } else {
                if (isContinuous( newElement.getX())) {
                    // this won't draw if the variable is continuous, so we'll use summary statistic
                    for (StatisticSpecification statistic : newElement.getStatistics()) {
                        newElement.remove(statistic);
                    }
                    newElement.addStatistic( new SummaryStatisticSpecification( SummaryType.MEAN));
                    newElement.setPositionModifier(null);
                } else {
                    // it's categorical, so we'll remove the old stats and put in a mode summary statistic
                    for (StatisticSpecification statistic : newElement.getStatistics()) {
                        newElement.remove(statistic);
                    }
                    newElement.addStatistic( new SummaryStatisticSpecification( SummaryType.MODE));
                    newElement.setPositionModifier(null);
                }
            }
        }
        replaceElement(newElement, element, graph);
        return newElement;
    }

    private ElementSpecification createPathElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof PathSpecification) {
            return null;
        }
        PathSpecification newElement = (PathSpecification)copyCommonParts(element, new PathSpecification());
        replaceElement(newElement, element, graph);
        return newElement;
    }

    private ElementSpecification createPointElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof PointSpecification) {
            return null;
        }
        PointSpecification newElement = (PointSpecification)copyCommonParts(element, new PointSpecification());
        replaceElement(newElement, element, graph);
        return newElement;
    }

    private ElementSpecification createPolygonElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof PolygonSpecification) {
            return null;
        }
        PolygonSpecification newElement = (PolygonSpecification)copyCommonParts(element, new PolygonSpecification());
        // Only a lone summary statistic is removed; with two or more statistics, none are touched.
        StatisticSpecification[] statistics = newElement.getStatistics();
        if (statistics.length == 1 && statistics[0] instanceof SummaryStatisticSpecification) {
            newElement.remove(statistics[0]);
        }
        newElement.setPositionModifier(null);
        replaceElement(newElement, element, graph);
        return newElement;
    }

    private ElementSpecification createLineElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof LineSpecification) {
            return null;
        }
        LineSpecification newElement = (LineSpecification)copyCommonParts(element, new LineSpecification());
        replaceElement(newElement, element, graph);
        return newElement;
    }

    private ElementSpecification createSchemaElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof SchemaSpecification) {
            return null;
        }

        // A schema keeps none of the statistics that were copied over. It may gain a bin
        // statistic, and it always ends with a Tukey statistic.
        SchemaSpecification newElement = (SchemaSpecification)copyCommonParts(element, new SchemaSpecification());

        // get rid of all the statistics:
        for (StatisticSpecification statistic : newElement.getStatistics()) {
            newElement.remove( statistic);
        }

        VariableSpecification xVar = newElement.getX();
        VariableSpecification zVar = newElement.getZ();

        // adding bin statistic
        if (newElement.getY() != null) {
            // Reuses the first bin statistic still found under the new element, or else creates
            // one on a square grid.
            BinStatisticSpecification[] binStatistics = newElement.findDescendantsOfType(BinStatisticSpecification.class);
            BinStatisticSpecification binStatistic = (binStatistics.length == 0) ? new BinStatisticSpecification( GridType.SQUARE) : binStatistics[0];

            // Dimensions by case: z not continuous and x continuous gives {1}; z not continuous
            // and x categorical sets nothing, so a newly created bin has null dimensions and is
            // not added; z continuous gives {1, 3} with a continuous x and {3} with a categorical
            // x.
            if (!isContinuous(zVar)) {
                if (isContinuous(xVar)) {
                    binStatistic.setDimensions( new int[]{1});
                }
            } else {        // we have a continuous z
                if (isContinuous(xVar)) {
                    binStatistic.setDimensions( new int[]{1, 3});
                } else {
                    binStatistic.setDimensions( new int[]{3});
                }
            }
            if (binStatistic.getDimensions() != null) {
                newElement.addStatistic( binStatistic);
            }
        }
        // Done whether or not y is set, so a schema without y gets only the Tukey statistic.
        newElement.setPositionModifier(null);
        newElement.addStatistic( new TukeyStatisticSpecification());
        replaceElement(newElement, element, graph);
        return newElement;
    }

    private ElementSpecification createAreaElement(ElementSpecification element, GraphSpecification graph) {
        if (element instanceof AreaSpecification) {
            return null;
        }
        AreaSpecification newElement = (AreaSpecification)copyCommonParts(element, new AreaSpecification());

        replaceElement(newElement, element, graph);
        return newElement;
    }

    /**
     * Copies the old id onto the new element. Walking the graph's elements, it swaps the old
     * element for the new one, then removes and re-adds every element that followed, in their
     * original order, after the new one. If the old element is not found, only the id is copied.
     */
    private void replaceElement(ElementSpecification newElement, ElementSpecification oldElement, GraphSpecification composite) {

        SpecificationConverter.setId(newElement, oldElement.getId());

        boolean found = false;

        ElementSpecification[] elementSpecifications = composite.getElementSpecifications();
        for (int i = 0; i < elementSpecifications.length; i++) {
            if (found) {
                // we've got to remove then re-add any composites following this one
                composite.remove(elementSpecifications[i]);
                composite.addElement(elementSpecifications[i]);
            } else if (elementSpecifications[i] == oldElement) {
                composite.remove(oldElement);
                composite.addElement(newElement);
                found = true;
            }
        }
    }

    /**
     * Binning is taken out of the old element first and a clone is added to the new one, so the
     * statistics loop below never meets it again.
     */
    private ElementSpecification copyCommonParts(ElementSpecification oldElement, ElementSpecification newElement) {

        // get the binning spec, if applicable
        BinStatisticSpecification binning = ActionHelper.getBinning(oldElement);
        if (binning != null) {
            oldElement.remove(binning);
            newElement.addStatistic( (BinStatisticSpecification)binning.clone());
        }

        AestheticSpecification[] aestheticSpecifications = oldElement.getAestheticSpecifications();
        // Evaluated before the old element's statistics are removed further down, because
        // needAggregates looks for a Tukey statistic among them.
        boolean needSummaryStatistic = needAggregates(newElement, oldElement);

        for (AestheticSpecification aestheticSpecification : aestheticSpecifications ) {
            oldElement.remove(aestheticSpecification);

            // An aesthetic with no summary child of its own gets a mean summary when the new
            // element needs aggregates or is a schema, and its variable is explicitly not
            // categorical; a null categorical flag does not qualify here, unlike in isContinuous.
            if ((needSummaryStatistic || newElement instanceof SchemaSpecification) && aestheticSpecification.getSummaryChild() == null) {
                Attribute attribute = aestheticSpecification.getAttribute( VARIABLE);
                if (attribute != null) {
                    Specification variable = null;
                    // The attribute is first converted directly. If that throws, its text is
                    // looked up in the top specification; the result is cast to a variable.
                    try {
                        variable = attribute.asSpecification();
                    } catch (ConversionException ce) {
                        variable = oldElement.getTop().getSpecification(attribute.toString());
                    }
                    if (variable != null && ((VariableSpecification)variable).getCategorical() != null && ((VariableSpecification)variable).getCategorical().equals(Boolean.FALSE)) {
                        aestheticSpecification.setSummaryChild( new SummaryStatisticSpecification( SummaryType.MEAN));
                    }
                }
            }

            newElement.addAesthetic(aestheticSpecification);
        }

        // The element-level mean is added only if the old element was a schema or did not already
        // aggregate values; this avoids stacking a second aggregation on top of an existing one.
        if (needSummaryStatistic) {
            if (oldElement instanceof SchemaSpecification || !ActionHelper.aggregatesValues( oldElement)) {
                newElement.addStatistic( new SummaryStatisticSpecification( SummaryType.MEAN));
            }
        }

        newElement.setClip(oldElement.getClip());
        newElement.setCoordinates(oldElement.getCoordinates());

        newElement.setDotAll(oldElement.getDotAll());

        ExtensionSpecification[] extensionSpecifications = oldElement.getExtensionSpecifications();
        for (ExtensionSpecification e : extensionSpecifications) {
            oldElement.remove( e);
            newElement.addExtension( e);
        }
        ConditionalStyleSpecification[] styles = oldElement.getFacetStyles();
        for (ConditionalStyleSpecification c : styles) {
            oldElement.remove( c);
            newElement.addFacetStyle( c);
        }
        newElement.setLabelCollisionHandling(oldElement.getLabelCollisionHandling());
        newElement.setMainStyle(oldElement.getMainStyle());
        newElement.setName(oldElement.getName());
        newElement.setPositionModifier(oldElement.getPositionModifier());
        newElement.setShowCollidingLabels(oldElement.getShowCollidingLabels());
        // Every statistic is removed from the old element; Tukey statistics, and bin statistics
        // coming from a schema, are not passed on.
        StatisticSpecification[] oldStatistics = oldElement.getStatistics();
        for (StatisticSpecification statistic : oldStatistics) {
            oldElement.remove( statistic);
            if (isOKToCopy(statistic, oldElement)) {
                newElement.addStatistic(statistic);
            }
        }
        // The x, y and z variables and their locations are passed over by reference as they stand.
        newElement.setX(oldElement.getX());
        newElement.setXLocation(oldElement.getXLocation());
        newElement.setY(oldElement.getY());
        newElement.setYLocation(oldElement.getYLocation());
        newElement.setZ(oldElement.getZ());
        newElement.setZLocation(oldElement.getZLocation());
        PositionSpecification[] positions = oldElement.getPositions();
        for (PositionSpecification position : positions) {
            oldElement.remove( position);
            newElement.addPosition( position);
        }

        return newElement;
    }

    private boolean isOKToCopy( StatisticSpecification spec, ElementSpecification oldElement) {
        return !(spec instanceof TukeyStatisticSpecification) && !((oldElement instanceof SchemaSpecification) && (spec instanceof BinStatisticSpecification));
    }

    /**
     * For an interval or area target, the dependent variable is y, or x when y is null. Aggregates
     * are needed unless that variable is explicitly categorical. For example, a categorical x with
     * a continuous y needs a mean. Any target also needs aggregates when the old element carries a
     * Tukey statistic.
     */
    private boolean needAggregates(ElementSpecification newElement, ElementSpecification oldElement) {

        if (newElement instanceof IntervalSpecification || newElement instanceof AreaSpecification) {
            VariableSpecification depVar = (oldElement.getY() == null) ? oldElement.getX() : oldElement.getY();
            if (depVar == null || depVar.getCategorical() == null || !depVar.getCategorical()) {
                return true;
            }
        }

        StatisticSpecification[] stats = oldElement.getStatistics();
        for (StatisticSpecification statistic : stats) {
            if (statistic instanceof TukeyStatisticSpecification) {
                return true;
            }
        }

        return false;
    }
}
