/*
 * Helper routines that read and edit a visualization specification tree. They find the data source
 * behind an element or variable, count an element's dimensions and fill them, and keep summaries,
 * coordinates, back planes and facet layouts in line with the variables in use. They also tidy the
 * tree by removing domains and variables that do nothing and by giving specifications readable
 * ids. Every method is static and keeps no state; each works only on the specification objects
 * passed in and changes them in place. ensureCorrectDimensions reads the summaries that
 * ensureStatisticMatchesVariable sets, and checkPlanes reads the dimension counts that
 * ensureCorrectDimensions sets, so running them in that order lets each see the previous result.
 */
package com.qualara.vis.action;

import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ActionHelper {
    
    /**
     * Finds the data source for an element by trying its variables in a fixed order: X, Y, Z, then
     * each extra position, then each aesthetic. As a last resort, a point element with exactly one
     * graph layout statistic beneath it uses that layout's nodes variable. The first variable that
     * resolves to a source wins; a null element gives null.
     */
    public static DataSpecification getSourceForElement(ElementSpecification target) {
        
        if (target == null)
            return null;
        
        DataSpecification dataSpec = getSourceForVariable(target.getX());
        
        if (dataSpec == null) dataSpec = getSourceForVariable(target.getY());
        if (dataSpec == null) dataSpec = getSourceForVariable(target.getZ());
        
        PositionSpecification[] positions = target.getPositions();
        for (int i=0; i<positions.length; i++) {
            // The loop keeps running after a source is found, but this null check stops any later
            // variable from replacing the first result.
            if (dataSpec == null)
                dataSpec = getSourceForVariable(positions[i].getVariable());
        }
        
        AestheticSpecification[] aes = target.getAestheticSpecifications();
        for (int i=0; i<aes.length; i++) {
            if (dataSpec == null)
                dataSpec = getSourceForVariable(aes[i].getVariable());
        }
        
        // The layout lookup runs for every element, but its result is used only when nothing above
        // found a source and the element is a point; with zero layouts, or two or more, no layout
        // is consulted.
        GraphLayoutStatisticSpecification[] graphLayouts = target.findDescendantsOfType(GraphLayoutStatisticSpecification.class);
        if (dataSpec == null && target instanceof PointSpecification && graphLayouts.length == 1) {
            dataSpec = getSourceForVariable(graphLayouts[0].getNodesVariable());
        }

        
        return dataSpec;
    }
    
    /**
     * Resolves a variable to its data source. A variable with a source set returns it directly. An
     * expression or derived variable is resolved by searching the ids named in its expression or
     * value text. Any other variable without a source gives null. The search calls back into this
     * method for each id, so an expression built on another expression still reaches the
     * underlying source.
     */
    public static DataSpecification getSourceForVariable(VariableSpecification variable)        {
       
        if (variable == null)
            return null;
        
        if (variable.getSource() != null)
            return variable.getSource();
        
        if (variable instanceof ExpressionVariableSpecification) {
            ExpressionVariableSpecification e = (ExpressionVariableSpecification)variable;
            return ActionHelper.searchThroughAlgebra(variable.getTop(), e.getExpression());
        }
        
        if (variable instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification e = (DerivedVariableSpecification)variable;
            return ActionHelper.searchThroughAlgebra(variable.getTop(), e.getValue());
        }
        
        return null;
    }
    
    /**
     * Scans the expression text for word tokens, treats each as a variable id in spec, and returns
     * the source of the first one that resolves. Example: for "total/count", the tokens are total
     * and count; if total has no source and count comes from a data set, that data set is
     * returned.
     */
    private static DataSpecification searchThroughAlgebra(VisualizationSpecification spec, String expression) {
        
        
        StreamTokenizer tok = new StreamTokenizer(new StringReader(expression));
        // StreamTokenizer treats '/' as the start of a comment by default, which would drop
        // everything after the slash; making it ordinary keeps the ids on both sides of a division
        // as separate word tokens.
        tok.ordinaryChar('/');
        try {
            while (true) {
                int v = tok.nextToken();
                if (v == StreamTokenizer.TT_EOF) break;
                // Numbers, quoted strings and operator characters come back as other token types
                // and are skipped. An id that names no variable yields a null variable and so a
                // null result, and the scan moves on to the next word.
                if (v == StreamTokenizer.TT_WORD) {
                    VariableSpecification subVar = getVariableByID(spec, tok.sval);
                    DataSpecification result = getSourceForVariable(subVar);
                    if (result != null)
                        return result;
                }
            }
        } catch (IOException e) {
                    
        }
        
        // Reached at the end of the text when no id resolved, or after a read failure caught
        // above.
        return null;
    }
    
    /**
     * Tells whether the element's statistics combine rows into summary values. No statistic means
     * raw values, and two or more are treated as aggregating. A single statistic aggregates unless
     * it is a dot-grid binning, an attachment, a graph layout or a map statistic, which this
     * method counts as not aggregating.
     */
    public static boolean aggregatesValues(ElementSpecification targetSpec) {
        StatisticSpecification[] statistics = targetSpec.getStatistics();
        
        if (statistics.length == 0) return false;
        
        if (statistics.length > 1) return true;
        
        if (statistics[0] instanceof BinStatisticSpecification && ((BinStatisticSpecification)statistics[0]).getGridType() == GridType.DOT)
            return false;
        
        if (statistics[0] instanceof AttachSpecification) 
            return false;
        
        if (statistics[0] instanceof GraphLayoutStatisticSpecification)
            return false;
        
        if (statistics[0] instanceof MapStatisticSpecification)
            return false;
        
        
        return true;
    }
    
    /**
     * Returns the first source variable whose source name equals sourceName exactly. A null
     * categorical matches any variable; TRUE or FALSE must equal the variable's own flag, so a
     * variable whose flag is null matches only when categorical is null. sourceName must not be
     * null, as equals is called on it.
     */
    public static SourceVariableSpecification findSourceVariableWithName(VisualizationSpecification spec, String sourceName, Boolean categorical) {
        
        VariableSpecification[] vars = spec.getVariableSpecifications();
        
        for (int i = 0; i<vars.length; i++) {
            VariableSpecification var = vars[i];
            if (var instanceof SourceVariableSpecification) {
                SourceVariableSpecification svar = (SourceVariableSpecification)var;
                if (sourceName.equals(svar.getSourceName())) {
                    if (categorical == null || categorical.equals(svar.getCategorical())) {
                        return svar;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first expression variable whose expression text equals the given text character
     * for character; the text is not normalized, so "a+b" and "a + b" do not match.
     */
    public static ExpressionVariableSpecification findExpressionVariableWithExpression(VisualizationSpecification spec, String expression) {
        VariableSpecification[] vars = spec.getVariableSpecifications();
        
        for (int i = 0; i<vars.length; i++) {
            VariableSpecification var = vars[i];
            if (var instanceof ExpressionVariableSpecification) {
                ExpressionVariableSpecification evar = (ExpressionVariableSpecification)var;
                if (evar.getExpression().equals(expression)) {
                    return evar;
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Same search as findExpressionVariableWithExpression, but for derived variables, compared by
     * their value text.
     */
    public static DerivedVariableSpecification findDerivedVariableWithValue(VisualizationSpecification spec, String value) {
        VariableSpecification[] vars = spec.getVariableSpecifications();
        
        for (int i = 0; i<vars.length; i++) {
            VariableSpecification var = vars[i];
            if (var instanceof DerivedVariableSpecification) {
                DerivedVariableSpecification evar = (DerivedVariableSpecification)var;
                if (evar.getValue().equals(value)) {
                    return evar;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Linear search of the top-level variables by id. The first variable with an equal id is
     * returned, so with duplicate ids the later ones are never found.
     */
    public static VariableSpecification getVariableByID(VisualizationSpecification spec, String variableID) {
        VariableSpecification[] specs = spec.getVariableSpecifications();
        
        for (int i=0; i<specs.length; i++) {
            if (specs[i].getId().equals(variableID))
                return specs[i];
        }
        
        return null;
    }
    
    /**
     * Same as getVariableByID but for data sources; a null id returns null at once instead of
     * being compared.
     */
    public static DataSpecification getSourceByID(VisualizationSpecification spec, String sourceID) {
        
        if (sourceID == null) return null;
        
        DataSpecification[] specs = spec.getDataSpecifications();
        
        for (int i=0; i<specs.length; i++) {
            if (specs[i].getId().equals(sourceID))
                return specs[i];
        }
        
        return null;
    }
    
    
    /**
     * Picks the graph an action applies to when none is named, but only when the whole tree holds
     * exactly one graph; with zero or several graphs it returns null and leaves the choice to the
     * caller.
     */
    public static GraphSpecification getDefaultTargetGraph(VisualizationSpecification spec) {
        Specification[] graphs = spec.findDescendantsOfType(GraphSpecification.class);
        
        if (graphs.length == 1)
            return (GraphSpecification)graphs[0];
        
        return null;
    }
    
    /**
     * Same idea as getDefaultTargetGraph one level down: the graph's only element, or null for a
     * null graph or for one with zero or several elements.
     */
    public static ElementSpecification getDefaultTargetElement(GraphSpecification graph) {
        
        if (graph == null) return null;
        
        ElementSpecification[] eSpecs = graph.getElementSpecifications();
        
        if (eSpecs.length == 1)
            return eSpecs[0];
        
        return null;
    }
    
    /**
     * As countDimensions(element), counting also the dimension a summary such as a count adds
     * when withStatistic is true.
     */
    public static int countDimensions(ElementSpecification element, boolean withStatistic) {
        // Example: an element with only X and a count summary gives 1 + 1 = 2.
        return countDimensions(element) + (withStatistic && hasDimensionAddingStatistic(element) ? 1 : 0);
    }

    /**
     * Counts from the highest coordinate that is set, not from how many are set: a Z gives 3 even
     * if X or Y is null. Each extra position then adds one, so an element with X, Y and two
     * positions counts 4.
     */
    public static int countDimensions(ElementSpecification element) {
        
        int n;
        if (element.getZ() != null)           n=3;
        else if (element.getY() != null)      n=2;
        else if (element.getX() != null)      n=1;
        else n = 0;
        
        PositionSpecification[] positions = element.getPositions();
        
        n += positions.length;
        
        return n;
    }
    
    /**
     * Display text for a variable: its own label, or, for a source variable without one, its
     * source name. Other variables without a label give null.
     */
    public static String getLabel(VariableSpecification variable) {
        
        if (variable == null) return null;
        
        String label = variable.getLabel();
        
        if (label == null && variable instanceof SourceVariableSpecification) {
            SourceVariableSpecification v = (SourceVariableSpecification)variable;
            
            if (label == null) 
                label = v.getSourceName();
            
        }
        
        return label;
    }
    
    /**
     * Decides continuity in three stages. First, the categorical flag of a variable used directly
     * as the domain. Next, the first variable with a flag among those a domain specification
     * references. Last, what the graph's elements place on this dimension. A flag of true means
     * categorical, so the result is its negation; a null dimension is not continuous.
     */
    public static boolean isDimensionContinuous(DimensionSpecification dimensionSpecification) {
        if (dimensionSpecification == null)
            return false;
        
        AbstractSpecification domain = dimensionSpecification.getDomain();
        if (domain instanceof VariableSpecification) {
            Boolean cat = ((VariableSpecification)domain).getCategorical();
            if (cat != null) return !cat;
        } else if (domain instanceof DomainSpecification) {
            VariableSpecification[] varSpecs = ((DomainSpecification)domain).getVariableReferences();
            for (int i=0; i<varSpecs.length; i++) {
                Boolean cat = varSpecs[i].getCategorical();
                if (cat != null) return !cat;
            }
        }
        
        return isDimensionContinuousFromElements(dimensionSpecification);
    }
    
    /**
     * Finds the dimension's position in its coordinates, then the first variable any element of
     * the graph puts there. Only positions 0 to 2 map to X, Y and Z, so a fourth dimension, or one
     * that is not found (-1), is reported as not continuous. With no variable, or a variable whose
     * categorical flag is null, the dimension counts as continuous.
     */
    private static boolean isDimensionContinuousFromElements(DimensionSpecification dimensionSpec) {
        
        GraphSpecification graphSpec = dimensionSpec.findAncestorOfType(GraphSpecification.class);
        int index = ActionHelper.getCoordinateIndex(dimensionSpec);
        
        if (index < 0 || index > 2)
            return false;
        
        VariableSpecification var = getVariableFromElements(graphSpec, index);
        
        if (var == null)
            return true;
        
        Boolean categorical = var.getCategorical();
        
        return (categorical == null) ? true : !categorical;
    }
    
    /**
     * Returns the X, Y or Z variable (index 0, 1 or 2) of the first element that has one. Elements
     * are tried in their order in the graph, and any other index gives null.
     */
    public static VariableSpecification getVariableFromElements(GraphSpecification g, int index) {
        
        ElementSpecification[] elements = g.getElementSpecifications();
        
        for (int i=0; i<elements.length; i++) {
            ElementSpecification element = elements[i];
            switch(index) {
            case 0: if (element.getX() != null) return element.getX(); break;
            case 1: if (element.getY() != null) return element.getY(); break;
            case 2: if (element.getZ() != null) return element.getZ(); break;
            }
        }
        
        return null;
    }
    
    /**
     * Position of the dimension within its enclosing coordinates, compared by identity, or -1 when
     * it is not among them. The dimension must sit under a CoordinatesSpecification, because the
     * ancestor found here is used without a null check.
     */
    public static int getCoordinateIndex(DimensionSpecification dimensionSpec) {
        
        CoordinatesSpecification coordSpec = dimensionSpec.findAncestorOfType(CoordinatesSpecification.class);
        
        DimensionSpecification[] dimSpecs = coordSpec.getDimensionSpecifications();
        
        for (int i=0; i<dimSpecs.length; i++) {
            if (dimSpecs[i] == dimensionSpec) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Called after part has been set, this drops the size that the two opposite edges now fix.
     * Setting left while right exists, or right while left exists, removes the width; top or
     * bottom with the other present removes the height. Example: locations LEFT, RIGHT and WIDTH
     * with part LEFT remove the WIDTH entry from its parent. Any other part changes nothing.
     */
    public static void removeExcessLocationInformation(LocationSpecification[] locations, LocationPartType part) {
        
        if (part == LocationPartType.LEFT &&
                contains(locations, LocationPartType.RIGHT)) {
            remove(locations, LocationPartType.WIDTH);
        }
        
        if (part == LocationPartType.RIGHT &&
                contains(locations, LocationPartType.LEFT)) {
            remove(locations, LocationPartType.WIDTH);
        }
        
        if (part == LocationPartType.TOP &&
                contains(locations, LocationPartType.BOTTOM)) {
            remove(locations, LocationPartType.HEIGHT);
        }
        
        if (part == LocationPartType.BOTTOM) {
            if (contains(locations, LocationPartType.TOP)) {
                remove(locations, LocationPartType.HEIGHT);
            }
        }
    }
    
    /**
     * Removes each matching location from its parent specification. The array itself is not
     * changed, so later contains calls on the same array still see the removed entries.
     */
    private static void remove(LocationSpecification[] locations, LocationPartType type) {
        
        for (int i=0; i<locations.length; i++) {
            if (locations[i].getPart() == type) {
                locations[i].getParent().remove(locations[i]);
            }
        }
    }
    
    /**
     * True when any entry has the part, compared by identity.
     */
    private static boolean contains(LocationSpecification[] locations, LocationPartType type) {
        for (int i=0; i<locations.length; i++) {
            if (locations[i].getPart() == type) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Elements of the given type anywhere below the visualization. Returns null when either
     * argument is null, unlike the one-argument form, which returns every element.
     */
    public static ElementSpecification[] findElement(VisualizationSpecification visSpec, ElementType type) {
        return findElements(visSpec, type);
    }
    
    public static ElementSpecification[] findElement(GraphSpecification graph, ElementType type) {
        return findElements(graph, type);
    }
    
    public static ElementSpecification[] findElement(Specification spec) {
        return spec.findDescendantsOfType(ElementSpecification.class);
    }
    
    /**
     * Looks up descendants by the class that the element type maps to; a null spec or type returns
     * null rather than an empty array.
     */
    private static ElementSpecification[] findElements(Specification spec, ElementType type) {
        
        if (spec == null || type == null)
            return null;
        
        return (ElementSpecification[])spec.findDescendantsOfType(type.getElementClass());
    }

    
    /**
     * Graphs are numbered from 1 in the order findDescendantsOfType returns them. Example: with
     * three graphs, index 3 gives graphs[2], while 0, 4 or null give null.
     */
    public static GraphSpecification findGraph(VisualizationSpecification visSpec, Integer graphIndex) {
        
        GraphSpecification[] graphs = visSpec.findDescendantsOfType(GraphSpecification.class);
        
        if (graphIndex == null || graphs.length < graphIndex || graphIndex <= 0)
            return null;
        
        return graphs[graphIndex-1];
    }
    
    
    /**
     * Inverse of findGraph: the 1-based position of the graph among all graphs of its top
     * specification, compared by identity. Returns null when the graph is null, has no top, or is
     * not found.
     */
    public static Integer getGraphIndex(GraphSpecification graphSpec) {
        
        if (graphSpec == null || graphSpec.getTop() == null)
            return null;
        
        GraphSpecification[] graphs = findAllGraphs(graphSpec.getTop());
        
        for (int i=0; i<graphs.length; i++) {
            if (graphs[i] == graphSpec)
                return new Integer(i+1);
        }
        
        return null;
        
    }
    
    public static GraphSpecification[] findAllGraphs(VisualizationSpecification visSpec) {
        return visSpec.findDescendantsOfType(GraphSpecification.class);
    }


    /**
     * The domain array is collected once before any removal, so every domain is still checked
     * while earlier ones are removed. Each removal runs a RemoveTargetAction on the whole
     * visualization. An exception from it stops the loop and reaches the caller, with the earlier
     * removals already made.
     */
    public static void stripUselessDomains(VisualizationSpecification visSpec) throws VisualizationException {
        
        DomainSpecification[] domains = visSpec.findDescendantsOfType(DomainSpecification.class);
        
        for (int i=0; i<domains.length; i++) {
            if (isUseless(domains[i])) {
                new RemoveTargetAction(domains[i]).modify(visSpec);
            }
        }
    }
    
    /**
     * A domain is kept when it sets something, meaning an interval range with a min or max, or a
     * fixed category list with at least one category, or when two or more references share it.
     * Example: an interval domain with one reference and an empty range is useless; the same
     * domain with two references is kept. A domain of any other kind counts no references and so
     * is judged useless.
     */
    private static boolean isUseless(DomainSpecification domain) {
        
        int refCount = 0;
        
        if (domain instanceof IntervalDomainSpecification) {
            IntervalDomainSpecification specification = (IntervalDomainSpecification)domain;
            
            List intervalsAndReferences = specification.getIntervalsAndReferences();
            
            for (Iterator iterator = intervalsAndReferences.iterator(); iterator.hasNext();) {
                Specification spec = (Specification) iterator.next();
                if (spec instanceof RangeSpecification) {
                    RangeSpecification rSpec = (RangeSpecification)spec;
                    if (rSpec.getMin() != null || rSpec.getMax() != null)
                        return false;
                }
                
                if (spec instanceof ReferenceSpecification)
                    refCount++;
            }
        }
        
        if (domain instanceof CategoricalDomainSpecification) {
            
            CategoricalDomainSpecification specification = (CategoricalDomainSpecification)domain;
            
            List intervalsAndReferences = specification.getCategoriesAndReferences();
            
            for (Iterator iterator = intervalsAndReferences.iterator(); iterator.hasNext();) {
                Specification spec = (Specification) iterator.next();
                if (spec instanceof FixedCategorySpecification) {
                    FixedCategorySpecification rSpec = (FixedCategorySpecification)spec;
                    if (rSpec.getCategories().length > 0)
                        return false;
                }
                if (spec instanceof ReferenceSpecification)
                    refCount++;
            }
        }
        
        return refCount < 2;
    }

    /**
     * Looks only at the direct children of the visualization. It returns the container when there
     * is exactly one container frame and no graph beside it; children of other types do not affect
     * the answer.
     */
    public static ContainerFrameSpecification isOneTopLevelContainer(VisualizationSpecification visSpec) {
        
        int containers = 0;
        int graphs = 0;
        ContainerFrameSpecification result = null;
        
        Specification[] specs = visSpec.getChildren();
        
        for (int i=0; i<specs.length; i++) {
            if (specs[i] instanceof ContainerFrameSpecification) {
                containers++;
                result = ((ContainerFrameSpecification)specs[i]);
            }
            if (specs[i] instanceof GraphSpecification)
                graphs++;
        }
        
        if (containers == 1 && graphs == 0)
            return result;
        
        return null;
    }

    /**
     * The location on the opposite side of part, such as the RIGHT entry for LEFT. Returns null
     * when part is not one of the four edges, or when no entry for the opposite side exists.
     */
    public static LocationSpecification getOpposite(LocationSpecification[] locations, LocationPartType part) {
        
        LocationPartType opposite = getOpposite(part);
        
        return getLocation(locations, opposite);
    }

    /**
     * First location with that part, compared by identity; a null part gives null.
     */
    public static LocationSpecification getLocation(LocationSpecification[] locations, LocationPartType partType) {
        
        if (partType == null)
            return null;
        
        for (int i=0; i<locations.length; i++)
            if (locations[i].getPart() == partType)
                return locations[i];
        
        return null;
    }

    public static LocationPartType getOpposite(LocationPartType location) {
        
        if (location == null)  return null;
        
        // Only the four edges have opposites; any other part, such as a width or height, falls
        // through to null.
        if (location == LocationPartType.BOTTOM)
            return LocationPartType.TOP;
        if (location == LocationPartType.TOP)
            return LocationPartType.BOTTOM;
        
        if (location == LocationPartType.LEFT)
            return LocationPartType.RIGHT;
        if (location == LocationPartType.RIGHT)
            return LocationPartType.LEFT;
        
        return null;
    }

    /**
     * Direct children of the visualization that are container frames or graphs, kept in child
     * order; frames and graphs nested deeper are not included.
     */
    public static Specification[] getTopLevelContainerAndGraphs(VisualizationSpecification visSpec) {
        
        ArrayList list = new ArrayList();
        
        Specification[] specs = visSpec.getChildren();
        
        for (int i=0; i<specs.length; i++) {
            if (specs[i] instanceof ContainerFrameSpecification || specs[i] instanceof GraphSpecification)
                list.add(specs[i]);
        }
        
        Specification[] result = new Specification[list.size()];
        list.toArray(result);
        
        return result;
    }

    /**
     * The container's locations that attach at its top or bottom edge. Each location must have a
     * non-null method and part, as equals is called on both.
     */
    public static LocationSpecification[] getAttachTopBottomLocations(ContainerFrameSpecification container) {
        
        ArrayList list = new ArrayList();
        LocationSpecification[] locations = container.getLocations();
        
        for (int i=0; i<locations.length; i++) {
            if (locations[i].getMethod().equals(LocationMethodType.ATTACH)) {
                if (locations[i].getPart().equals(LocationPartType.BOTTOM) ||
                        locations[i].getPart().equals(LocationPartType.TOP)) {
                    list.add(locations[i]);
                }
            }
        }
        
        LocationSpecification[] result = new LocationSpecification[list.size()];
        list.toArray(result);
        
        return result;
    }

    /**
     * Wraps the given frames in a new container placed where they were. Each frame is removed from
     * the parent of the first one and added to the new container in array order; the container is
     * then added to that parent. All specs are expected to share that parent and to be frames, as
     * each is cast to FrameSpecification. Null or empty input gives null.
     */
    public static ContainerFrameSpecification createSuperContainer(Specification[] specs) {
        
        ContainerFrameSpecification result = new ContainerFrameSpecification();
        
        if (specs != null && specs.length > 0) {
            Specification top = specs[0].getParent();
            
            for (int i=0; i<specs.length; i++) {
                top.remove(specs[i]);
                result.addFrame((FrameSpecification)specs[i]);
            }
            if (top instanceof VisualizationSpecification) {
                ((VisualizationSpecification)top).addFrame(result);
                return result;
            }
            if (top instanceof ContainerFrameSpecification) {
                ((ContainerFrameSpecification)top).addFrame(result);
                return result;
            }
        }
        
        return null;
    }

    /**
     * Searches recursively through nested containers: true for a legend frame itself or for a
     * container that holds one at any depth.
     */
    public static boolean isOrContainsLegend(FrameSpecification frame) {
        
        if (frame == null)
            return false;
        
        if (frame instanceof LegendSpecification)
            return true;
        
        if (frame instanceof ContainerFrameSpecification) {
            FrameSpecification[] frames = ((ContainerFrameSpecification)frame).getFrameSpecifications();
            for (int i=0; i<frames.length; i++) {
                if (isOrContainsLegend(frames[i]))
                    return true;
            }
        }
        
        return false;
    }

    /**
     * Chooses an id for spec that no other specification in top uses: first the base name, then
     * the base followed by 2, 3 and so on. Example: for base "sales", with "sales" and "sales2"
     * already taken by other specifications, the result is "sales3". An id spec already holds
     * counts as free, so spec can keep its current id.
     */
    public static String getGoodIDName(VisualizationSpecification top, AbstractSpecification spec, Specification[] referencesTo) {
        
        String base = getBaseName(referencesTo, spec);
        
        if (checkOK(top, base, spec))
            return base;
        
        int n = 2;
        while (!checkOK(top, base+n, spec))
            n++;
        
        return base+n;
            
    }

    /**
     * An id is acceptable when nothing in top has it yet, or when it already belongs to spec
     * itself.
     */
    private static boolean checkOK(VisualizationSpecification top, String base, AbstractSpecification spec) {
        Specification found = top.getSpecification(base);
        return (found == null || found == spec);
    }

    /**
     * Picks the base id by kind, checked in this order. A source variable uses its cleaned,
     * lower-cased source name when any of it survives cleaning. Domains, expression and derived
     * variables, and style cycles use fixed words. An aesthetic joins its parent's id type with
     * its own. A style referenced only by specifications of one id type uses that type plus
     * "Style". Anything else, including a style with no referrers or with mixed ones, falls back
     * to its own id type.
     */
    private static String getBaseName(Specification[] referencesTo, AbstractSpecification spec) {
        
        String base = null;
        
        if (spec instanceof SourceVariableSpecification) {
            SourceVariableSpecification v = (SourceVariableSpecification)spec;
            String s = sanitize(v.getSourceName().toLowerCase());
            if (s.length() > 0) return s;
        }
        if (spec instanceof DomainSpecification) return "domain";
        if (spec instanceof ExpressionVariableSpecification) return "expression";
        if (spec instanceof DerivedVariableSpecification) return "derived";
        if (spec instanceof StyleCycleSpecification) return "cycle";
        if (spec instanceof AestheticSpecification) return spec.getParent().getIdType() + spec.getIdType();
        
        if (spec instanceof StyleSpecification) {
            // base holds the shared id type while all referrers agree; the first difference resets
            // it to null and stops the loop, so mixed referrers fall through to the generic name.
            for (int i=0; i<referencesTo.length; i++) {
                String ref = referencesTo[i].getIdType();
                if (base == null)            {
                    base = ref;
                }
                else if (!base.equals(ref)) {
                    base = null;
                    break;
                }
            }
            if (base != null)
                return base + "Style";
        }
        
        if (base == null)
            base = spec.getIdType();
        
        return base;
    }

    /**
     * Keeps only characters valid in a Java identifier, skipping leading ones until a valid first
     * character appears. Example: "2nd sales-total" gives "ndsalestotal": '2' cannot start an
     * identifier, and the space and hyphen are not identifier parts. A name with no usable
     * character gives an empty string, which getBaseName then passes over.
     */
    private static String sanitize(String name) {
        StringBuilder buff = new StringBuilder();
        
        for (int i=0; i<name.length(); i++) {
            char c = name.charAt(i);
            if (buff.length()==0 && Character.isJavaIdentifierStart(c)) {
                buff.append(c);
            }
            else if (buff.length()>0 && Character.isJavaIdentifierPart(c)) {
                buff.append(c);
            }
        }
        
        return buff.toString();
    }

    /**
     * The single variable that a specification stands for. Inside a dimension, it is the first
     * variable the graph's elements put on that coordinate; inside a legend target, it is the
     * variable of the target's aesthetic. Otherwise, or when that aesthetic is missing, it is
     * null. The argument must be an AbstractSpecification, as it is cast to one.
     */
    public static VariableSpecification getUniqueVariable(Specification specification) {
        
        AbstractSpecification spec = (AbstractSpecification)specification;
        
        DimensionSpecification dim = spec.findAncestorOfType(DimensionSpecification.class);
        if (dim != null) {
            GraphSpecification s = dim.findAncestorOfType(GraphSpecification.class);
            return getVariableFromElements(s, getCoordinateIndex(dim));
        }
        
        LegendTargetSpecification target = spec.findAncestorOfType(LegendTargetSpecification.class);
        if (target != null) {
            AestheticSpecification aesthetic = target.getAesthetic();
            if (aesthetic != null)
                return aesthetic.getVariable();
        }
        
        return null;
    }

    /**
     * The coordinates the element is drawn in: its own, or else the first of its graph. Null when
     * it has neither.
     */
    public static CoordinatesSpecification getCoordinates(ElementSpecification element) {
        CoordinatesSpecification coordinates = element.getCoordinates();
        if (coordinates == null) {
            GraphSpecification graph = element.findAncestorOfType(GraphSpecification.class);
            if (graph != null && graph.getCoordinatesSpecifications().length > 0) {
                coordinates = graph.getCoordinatesSpecifications()[0];
            }
        }
        return coordinates;
    }

    /**
     * The variable on the element's dimension of that index, numbered as in countDimensions: X, Y
     * and Z first, then the extra positions. Null when that dimension has no variable.
     */
    public static VariableSpecification getVariableFromElement(ElementSpecification element, int index) {
        // slots counts how many of X, Y and Z are in use: 3 when Z is set, and so on. Example: an
        // element with X, Y and two positions has slots 2, so index 1 gives Y, while indices 2 and
        // 3 fall past the switch to positions 0 and 1.
        int slots = countDimensions(element) - element.getPositions().length;
        switch (index) {
        case 0: if (slots > 0) return element.getX(); break;
        case 1: if (slots > 1) return element.getY(); break;
        case 2: if (slots > 2) return element.getZ(); break;
        }
        PositionSpecification[] positions = element.getPositions();
        // Indices below 0 or past the last position give null. Index 0 on an element with no X, Y
        // or Z maps to the first position, since slots is then 0.
        int position = index - slots;
        if (position >= 0 && position < positions.length) {
            return positions[position].getVariable();
        }
        return null;
    }

    /**
     * The first summary statistic of the element, or null.
     */
    public static SummaryStatisticSpecification getSummaryStatisticSpec(ElementSpecification element) {
        StatisticSpecification[] statistics = element.getStatistics();
        for (int i = 0; i < statistics.length; i++) {
            if (statistics[i] instanceof SummaryStatisticSpecification) {
                return (SummaryStatisticSpecification) statistics[i];
            }
        }
        return null;
    }

    /**
     * The first binning statistic of the element, or null.
     */
    public static BinStatisticSpecification getBinning(ElementSpecification element) {
        StatisticSpecification[] statistics = element.getStatistics();
        for (int i = 0; i < statistics.length; i++) {
            if (statistics[i] instanceof BinStatisticSpecification) {
                return (BinStatisticSpecification) statistics[i];
            }
        }
        return null;
    }

    /**
     * True when the interval has a single dimension as countDimensions counts it, extra positions
     * included.
     */
    public static boolean isOneDimensional(IntervalSpecification interval) {
        return countDimensions(interval) == 1;
    }

    /**
     * The summary a variable gets by default: the mean of a continuous variable, the mode of a
     * categorical one.
     */
    public static SummaryType getDefaultStatistic(VariableSpecification variable) {
        // A null categorical flag counts as continuous, so such a variable gets the mean.
        return Boolean.TRUE.equals(variable.getCategorical()) ? SummaryType.MODE : SummaryType.MEAN;
    }

    /**
     * Keeps the element's summary in step with its variables. A summary that adds a dimension,
     * such as a count, is replaced by the default summary of the last variable once the element
     * has two or more dimensions; a summary of values is replaced by a count when the element has
     * only one, so there is nothing left to summarize.
     */
    public static void ensureStatisticMatchesVariable(ElementSpecification element) {
        SummaryStatisticSpecification summary = getSummaryStatisticSpec(element);
        // Nothing to adjust for an element without a summary, or with a summary whose method is
        // unset.
        if (summary == null || summary.getMethod() == null) {
            return;
        }
        int dimensions = countDimensions(element);
        // Example: an element with X and Y and a count summary has 2 dimensions, so the count
        // becomes Y's default summary, the mean when Y is continuous. The count stays when that
        // variable is null.
        if (summary.getMethod().addsDimension() && dimensions > 1) {
            VariableSpecification summarized = getVariableFromElement(element, dimensions - 1);
            if (summarized != null) {
                summary.setMethod(getDefaultStatistic(summarized));
            }
        } else if (!summary.getMethod().addsDimension() && dimensions < 2) {
            // Example: an element with only X and a mean summary has 1 dimension, so the mean
            // becomes a count.
            summary.setMethod(SummaryType.COUNT);
        }
    }

    /**
     * Gives the coordinates of every graph as many dimensions as their elements use, adding
     * dimensions with an axis or dropping the last ones.
     */
    public static void ensureCorrectDimensions(VisualizationSpecification visSpec) {
        // First pass: for each coordinates system, find the largest dimension count any of its
        // elements needs, where a dimension-adding summary such as a count adds one. Example: a
        // bar with X and a count needs 2, and a point with X and Y on the same coordinates also
        // needs 2, so 2 is kept. Elements without coordinates are skipped, and coordinates with no
        // element are never changed.
        ElementSpecification[] elements = visSpec.findDescendantsOfType(ElementSpecification.class);
        // A LinkedHashMap keeps the coordinates in the order their first element was met, so the
        // edits below happen in tree order.
        Map<CoordinatesSpecification, Integer> needed = new LinkedHashMap<CoordinatesSpecification, Integer>();
        for (ElementSpecification element : elements) {
            CoordinatesSpecification coordinates = getCoordinates(element);
            if (coordinates == null) {
                continue;
            }
            SummaryStatisticSpecification summary = getSummaryStatisticSpec(element);
            int dimensions = countDimensions(element);
            if (summary != null && summary.getMethod() != null && summary.getMethod().addsDimension()) {
                dimensions++;
            }
            Integer known = needed.get(coordinates);
            if (known == null || known.intValue() < dimensions) {
                needed.put(coordinates, Integer.valueOf(dimensions));
            }
        }
        for (Map.Entry<CoordinatesSpecification, Integer> entry : needed.entrySet()) {
            CoordinatesSpecification coordinates = entry.getKey();
            int dimensions = entry.getValue().intValue();
            DimensionSpecification[] existing = coordinates.getDimensionSpecifications();
            // Surplus dimensions are removed from the last one down, using the array read before
            // any change. Example: 3 existing and 2 needed removes only existing[2].
            for (int i = existing.length - 1; i >= dimensions; i--) {
                coordinates.remove(existing[i]);
            }
            // Missing dimensions are appended, each with a new axis. Example: 1 existing and 3
            // needed adds two. For any given entry, only one of these two loops does work.
            for (int i = existing.length; i < dimensions; i++) {
                DimensionSpecification dimension = new DimensionSpecification();
                dimension.addAxis(new AxisSpecification(true));
                coordinates.addDimension(dimension);
            }
        }
    }

    /**
     * Gives each graph of the visualization its back planes when it is three-dimensional, and
     * takes them away otherwise.
     */
    public static void checkPlanes(VisualizationSpecification visSpec) {
        GraphSpecification[] graphs = visSpec.findDescendantsOfType(GraphSpecification.class);
        for (GraphSpecification graph : graphs) {
            handleBackPlanes(graph);
        }
    }

    /**
     * A graph whose coordinates have three dimensions gets one back plane for each dimension,
     * unless it has planes already; any other graph loses its planes.
     */
    public static void handleBackPlanes(GraphSpecification graph) {
        CoordinatesSpecification[] coordinates = graph.getCoordinatesSpecifications();
        // Only the first coordinates system decides: three dimensions there make the graph
        // three-dimensional, and a graph without coordinates is not.
        boolean threeD = coordinates.length > 0 && coordinates[0].getDimensionSpecifications().length == 3;
        // Existing planes are gathered before any change so they can be removed together. A
        // three-dimensional graph that already has any plane, even one, is left as it is.
        List<PlaneGuideSpecification> planes = new ArrayList<PlaneGuideSpecification>();
        for (GuideSpecification guide : graph.getGuideSpecifications()) {
            if (guide instanceof PlaneGuideSpecification) {
                planes.add((PlaneGuideSpecification) guide);
            }
        }
        if (threeD && planes.isEmpty()) {
            graph.addGuide(new PlaneGuideSpecification(DimensionType.X));
            graph.addGuide(new PlaneGuideSpecification(DimensionType.Y));
            graph.addGuide(new PlaneGuideSpecification(DimensionType.Z));
        } else if (!threeD) {
            for (PlaneGuideSpecification plane : planes) {
                graph.remove(plane);
            }
        }
    }

    /**
     * The source variable marked as the weight of the data, or null.
     */
    public static SourceVariableSpecification getWeightVariable(DataSpecification data) {
        // The variables are searched on the top specification; a data specification with no top
        // gives null. Sources are compared by identity, and a weight flag of null counts as not a
        // weight.
        VisualizationSpecification top = data.getTop();
        if (top == null) {
            return null;
        }
        VariableSpecification[] variables = top.getVariableSpecifications();
        for (int i = 0; i < variables.length; i++) {
            if (variables[i] instanceof SourceVariableSpecification && variables[i].getSource() == data
                    && Boolean.TRUE.equals(variables[i].getWeight())) {
                return (SourceVariableSpecification) variables[i];
            }
        }
        return null;
    }

    /**
     * Gives each specification whose id still carries the temporary "o_" or "n_" prefix that a
     * merge of two visualizations adds the id getGoodIDName chooses for it, such as "sales" for
     * the source variable of the column "Sales"; other ids stay, as callers look them up later.
     * References follow the renamed specifications.
     */
    public static void setIDsToStandardForm(VisualizationSpecification visSpec) {
        visSpec.checkReferentialIntegrity();
        // Specifications are renamed one at a time, in the order findTrueDescendantsOfType returns
        // them. Each new id is chosen by getGoodIDName against the whole visualization, and the
        // referrers of the old id are passed so that a style can be named after what uses it.
        AbstractSpecification[] specs = visSpec.findTrueDescendantsOfType(AbstractSpecification.class);
        for (int i = 0; i < specs.length; i++) {
            String id = specs[i].getId();
            // A user source keeps its id: the caller hands its data in under that id.
            if (id != null && (id.startsWith("o_") || id.startsWith("n_")) && !(specs[i] instanceof UserSourceSpecification)) {
                SpecificationConverter.setId(specs[i], getGoodIDName(visSpec, specs[i], visSpec.getReferencesTo(id)));
            }
        }
    }

    /**
     * Renames the variable; references to it follow the new id.
     */
    public static void setVariableID(VariableSpecification variable, String id) {
        VisualizationSpecification top = variable.getTop();
        // A variable with no top is renamed without the integrity check.
        if (top != null) {
            top.checkReferentialIntegrity();
        }
        SpecificationConverter.setId(variable, id);
    }

    /**
     * A title for the variable, marked as made automatically. With a summary the text names the
     * summary too, for example "mean Salary"; a summary that adds a dimension, such as a count,
     * is named alone.
     */
    public static LabelSpecification makeLabelSpecForVariable(VariableSpecification variable, SummaryType summary) {
        // A variable with no label still gets the summary's text. With no label and no summary,
        // the label is empty rather than null.
        String text = getLabel(variable);
        if (summary != null) {
            text = (summary.addsDimension() || text == null) ? summary.toString() : summary + " " + text;
        }
        LabelSpecification label = new LabelSpecification(text == null ? "" : text);
        label.setLabelPurpose(LabelPurposeType.AUTO);
        return label;
    }

    /**
     * The source names of the variables nested in an expression such as "a/label(a)+b/label(b)":
     * the first variable of each term that is a source variable. With useOriginalNames, a renamed
     * source gives the name it had first.
     */
    public static List<String> extractVariablesFromNestedExpressionVariable(ExpressionVariableSpecification expression,
            VisualizationSpecification visSpec, boolean useOriginalNames) {
        List<String> result = new ArrayList<String>();
        String definition = expression.getExpression();
        if (definition == null || visSpec == null) {
            return result;
        }
        // Terms are split at every '+', and only the text before the first '/' of each term is
        // used as an id. Example: "a/label(a)+b/label(b)" gives ids a and b. Ids that name
        // nothing, or name anything but a source variable, are skipped, so the list can be shorter
        // than the number of terms.
        String[] terms = definition.split("\\+");
        for (int i = 0; i < terms.length; i++) {
            String id = terms[i].split("/")[0].trim();
            Specification found = visSpec.getSpecification(id);
            if (found instanceof SourceVariableSpecification) {
                SourceVariableSpecification variable = (SourceVariableSpecification) found;
                // Falls back to the current source name when no original name is recorded, or when
                // original names are not asked for.
                String name = useOriginalNames ? variable.getOriginalSourceName() : null;
                result.add(name == null ? variable.getSourceName() : name);
            }
        }
        return result;
    }

    /**
     * The multiple response variable of the visualization made of sources with these names, in
     * this order, and with this measurement level; null if there is none.
     */
    public static MultipleResponseVariableSpecification findMatchingMultipleResponse(VisualizationSpecification visSpec,
            String[] components, MeasurementLevel level) {
        // A candidate must match in count, in measurement level, and in each component's source
        // name position by position. Example: components q1, q2 do not match a variable whose
        // responses are q2 then q1.
        VariableSpecification[] variables = visSpec.getVariableSpecifications();
        for (int i = 0; i < variables.length; i++) {
            if (!(variables[i] instanceof MultipleResponseVariableSpecification)) {
                continue;
            }
            MultipleResponseVariableSpecification candidate = (MultipleResponseVariableSpecification) variables[i];
            SourceVariableSpecification[] responses = candidate.getResponses();
            if (responses.length != components.length || candidate.getMeasurementLevel() != level) {
                continue;
            }
            boolean matches = true;
            for (int j = 0; j < responses.length && matches; j++) {
                matches = components[j].equals(responses[j].getSourceName());
            }
            if (matches) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The measurement level of the variable: the one it declares, or else nominal for a
     * categorical variable and ratio for any other. Null for a null variable.
     */
    public static MeasurementLevel getMeasurementLevel(VariableSpecification variable) {
        if (variable == null) {
            return null;
        }
        if (variable.getMeasurementLevel() != null) {
            return variable.getMeasurementLevel();
        }
        return Boolean.TRUE.equals(variable.getCategorical()) ? MeasurementLevel.nominal : MeasurementLevel.ratio;
    }

    /**
     * The measurement level of what the element shows on its last dimension: ratio for a count or
     * other summary that adds a dimension, else the level of the last variable. Null when the
     * element has no variable there.
     */
    public static MeasurementLevel getMeasurementLevelOfDependentDimension(ElementSpecification element) {
        // Example: with a count summary the answer is ratio, whatever the variables are. With X
        // and Y and no such summary it is Y's level, and with no dimensions it is null.
        if (hasDimensionAddingStatistic(element)) {
            return MeasurementLevel.ratio;
        }
        int dimensions = countDimensions(element);
        return dimensions == 0 ? null : getMeasurementLevel(getVariableFromElement(element, dimensions - 1));
    }

    /**
     * Shared test for a summary whose method adds a dimension, such as a count; an element without
     * a summary, or with no method set, gives false.
     */
    public static boolean hasDimensionAddingStatistic(ElementSpecification element) {
        SummaryStatisticSpecification summary = getSummaryStatisticSpec(element);
        return summary != null && summary.getMethod() != null && summary.getMethod().addsDimension();
    }

    /**
     * The statistic of an element can be changed when it has one, or when it has a variable to
     * summarize across another.
     */
    public static boolean isStatisticChangable(ElementSpecification element) {
        return getSummaryStatisticSpec(element) != null || countDimensions(element) > 1;
    }

    /**
     * Every element but an edge can be changed into another type.
     */
    public static boolean isTypeChangable(ElementSpecification element) {
        return !(element instanceof EdgeSpecification);
    }

    /**
     * Whether a variable of the level can be summarized this way. The summaries of true values
     * take flags only; the others take any variable whose level is not weaker than the one the
     * summary needs. A null level is accepted.
     */
    public static boolean statisticAcceptsMeasurementLevel(SummaryType summary, boolean singleValued,
            MeasurementLevel level, boolean isFlag) {
        // The three summaries of true values depend only on isFlag and ignore both the level and
        // singleValued.
        if (summary == SummaryType.COUNT_TRUE || summary == SummaryType.PERCENT_TRUE || summary == SummaryType.FRACTION_TRUE) {
            return isFlag;
        }
        // The required level is asked of the summary, with singleValued passed in; the variable's
        // level passes unless it is weaker than that.
        return level == null || !level.weakerThan(summary.getMeasurementLevel(Boolean.valueOf(singleValued)));
    }

    /**
     * The aesthetics of the element that show a continuous variable without summarizing it.
     */
    public static AestheticSpecification[] getAestheticsWithContinuousVariablesWithoutStatistics(ElementSpecification element) {
        List<AestheticSpecification> result = new ArrayList<AestheticSpecification>();
        AestheticSpecification[] aesthetics = element.getAestheticSpecifications();
        for (int i = 0; i < aesthetics.length; i++) {
            VariableSpecification variable = aesthetics[i].getVariable();
            // A variable with a null categorical flag counts as continuous here.
            if (variable != null && !Boolean.TRUE.equals(variable.getCategorical()) && aesthetics[i].getSummaryChild() == null) {
                result.add(aesthetics[i]);
            }
        }
        return result.toArray(new AestheticSpecification[result.size()]);
    }

    /**
     * The variable of the element's aesthetic at the index, or null.
     */
    public static VariableSpecification getAestheticVariableFromElement(IntervalSpecification element, int index) {
        AestheticSpecification[] aesthetics = element.getAestheticSpecifications();
        // Out-of-range indices, negative ones included, give null instead of throwing.
        return index >= 0 && index < aesthetics.length ? aesthetics[index].getVariable() : null;
    }

    /**
     * The variable the element's graph is faceted by at the index, counting from 0, or null.
     */
    public static VariableSpecification getFacetVariableFromElement(ElementSpecification element, int index) {
        GraphSpecification graph = element.findAncestorOfType(GraphSpecification.class);
        if (graph == null || graph.getFacetingChild() == null) {
            return null;
        }
        FacetDimensionAssignment assignment = new FacetDimensionAssignment(graph.getFacetingChild());
        // FacetDimensionAssignment numbers facets from 1, so the 0-based index is shifted by one;
        // an index at or past the facet count gives null.
        return index < assignment.getFacetCount() ? assignment.facetIndexToVariable(index + 1) : null;
    }

    /**
     * Gives a faceted graph a facet layout with a level, and an axis on it, for each facet.
     */
    public static void ensureFacetLayout(GraphSpecification graph) {
        if (graph.getFacetingChild() == null) {
            return;
        }
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        // A missing layout is created and attached before the levels are checked, so the graph
        // keeps it even if no level needs adding.
        if (layout == null) {
            layout = new FacetLayoutSpecification();
            graph.setFacetLayoutChild(layout);
        }
        int facets = new FacetDimensionAssignment(graph.getFacetingChild()).getFacetCount();
        // present marks which facet numbers from 1 to facets already have a level. Level numbers
        // outside that range, or null, are ignored, and existing levels are never removed.
        // Example: 3 facets and a layout holding only level 2 get new levels 1 and 3, added in
        // that order.
        boolean[] present = new boolean[facets];
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        for (int i = 0; i < levels.length; i++) {
            Integer level = levels[i].getLevel();
            if (level != null && level.intValue() >= 1 && level.intValue() <= facets) {
                present[level.intValue() - 1] = true;
            }
        }
        for (int i = 0; i < facets; i++) {
            if (!present[i]) {
                FacetLevelSpecification level = new FacetLevelSpecification(Integer.valueOf(i + 1));
                level.addAxis(new AxisSpecification(true));
                layout.addFacetLevel(level);
            }
        }
    }

    /**
     * The source variables a multiple response variable is made of.
     */
    public static SourceVariableSpecification[] findComponentVariableSpecifications(VisualizationSpecification visSpec,
            MultipleResponseVariableSpecification variable) {
        return variable.getResponses();
    }

    /**
     * The source variable of the visualization for the source column, categorical or not as asked,
     * and with the measurement level when one is given; null if there is none.
     */
    public static SourceVariableSpecification findCorrectlyTypedSourceVariable(VisualizationSpecification visSpec,
            String sourceName, boolean categorical, MeasurementLevel level) {
        // A match needs an equal source name and a categorical flag that agrees, where a null flag
        // counts as not categorical. When a level is given, it is compared with the effective
        // level from getMeasurementLevel, so a variable that declares none matches nominal when
        // categorical and ratio otherwise.
        VariableSpecification[] variables = visSpec.getVariableSpecifications();
        for (int i = 0; i < variables.length; i++) {
            if (variables[i] instanceof SourceVariableSpecification
                    && sourceName.equals(((SourceVariableSpecification) variables[i]).getSourceName())
                    && Boolean.TRUE.equals(variables[i].getCategorical()) == categorical
                    && (level == null || level == getMeasurementLevel(variables[i]))) {
                return (SourceVariableSpecification) variables[i];
            }
        }
        return null;
    }

    /**
     * The data of a visualization with one data source, or null when it has none or several.
     */
    public static DataSpecification getSource(VisualizationSpecification visSpec) {
        DataSpecification[] data = visSpec.getDataSpecifications();
        return data.length == 1 ? data[0] : null;
    }

    /**
     * Whether the dimension shows dates: a variable the elements place on it reads dates, or is
     * formatted as a date or time.
     */
    public static boolean isDate(DimensionSpecification dimension) {
        GraphSpecification graph = dimension.findAncestorOfType(GraphSpecification.class);
        if (graph == null) {
            return false;
        }
        // When the dimension is not among its coordinates, the index is -1 and
        // getVariableFromElement gives null for every element, so the result is false.
        int index = getCoordinateIndex(dimension);
        ElementSpecification[] elements = graph.getElementSpecifications();
        for (int i = 0; i < elements.length; i++) {
            VariableSpecification variable = getVariableFromElement(elements[i], index);
            if (variable instanceof SourceVariableSpecification
                    && ((SourceVariableSpecification) variable).getInputDateFormatPattern() != null) {
                return true;
            }
            if (variable != null && variable.getDisplayFormatChild() != null) {
                DateTimeType base = variable.getDisplayFormatChild().getBaseFormat();
                // An elapsed-time base format does not count, so an axis of durations is not a
                // date axis.
                if (base != null && base != DateTimeType.ELAPSEDTIME) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the categories of the variable have labels: it has a variable of labels, or its
     * display format relabels values.
     */
    public static boolean hasValueLabel(VariableSpecification variable) {
        // Requires a non-null variable. Either a separate labels variable or at least one
        // relabeling entry in the display format is enough.
        if (variable.getLabelVariable() != null) {
            return true;
        }
        FormatSpecification format = variable.getDisplayFormatChild();
        return format != null && format.getRelabeling().length > 0;
    }

    /**
     * The dimension the specification belongs to, or null when it is not part of one.
     */
    public static DimensionSpecification getUniqueDimension(Specification specification) {
        return ((AbstractSpecification) specification).findAncestorOfType(DimensionSpecification.class);
    }

    /**
     * The position of the element among the elements of its graph, counting from 1.
     */
    public static int getElementIndex(ElementSpecification element) {
        // The element's parent must be its graph, as it is cast directly. An element not found in
        // that list gets 1, the same as the first element.
        ElementSpecification[] elements = ((GraphSpecification) element.getParent()).getElementSpecifications();
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == element) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * The position of a frame among the frames of its kind in the visualization, or of any other
     * item among its siblings of its kind, counting from 1.
     */
    public static int getVisualItemIndex(AbstractVisualSpecification item) {
        // A frame is ranked among all frames of the same runtime class in the whole visualization;
        // any other item is ranked only among its siblings of that class under the same parent.
        // Items are compared by identity, and 1 is returned when the item is not found.
        Object[] items = item instanceof FrameSpecification
                ? item.getTop().findTrueDescendantsOfType(item.getClass())
                : SpecificationConverter.getChilderenOfType((AbstractSpecification) item.getParent(), item.getClass());
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Removes the domains that set nothing; see stripUselessDomains.
     */
    public static void removeUselessDomains(VisualizationSpecification visSpec) throws VisualizationException {
        stripUselessDomains(visSpec);
    }

    /**
     * Removes the variables that nothing uses: no specification refers to them and no expression
     * or derived variable names them. Removing one can make another useless, so this repeats
     * until nothing more goes.
     */
    public static void stripUselessVariables(VisualizationSpecification visSpec) {
        // Each pass reads the variable array once and tests definitions against that snapshot, so
        // a variable named only by one removed in the same pass survives until the next pass.
        // Example: an unused expression "a+b" goes in the first pass, and a and b go in the second
        // if nothing else uses them. The third pass removes nothing and ends the loop.
        boolean removed = true;
        while (removed) {
            removed = false;
            VariableSpecification[] variables = visSpec.getVariableSpecifications();
            for (int i = 0; i < variables.length; i++) {
                if (visSpec.getReferencesTo(variables[i].getId()).length == 0 && !isNamedInDefinition(variables[i], variables)) {
                    visSpec.remove(variables[i]);
                    removed = true;
                }
            }
        }
    }

    private static boolean isNamedInDefinition(VariableSpecification variable, VariableSpecification[] variables) {
        // Matches the id as a whole word: the characters on either side must be non-word
        // characters or the ends of the text, and Pattern.quote makes dots and other regex
        // characters in the id literal. Example: id a matches "a+b" and "log(a)" but not "ab" or
        // "a_b", since letters, digits and underscores are word characters.
        Pattern name = Pattern.compile("(^|\\W)" + Pattern.quote(variable.getId()) + "(\\W|$)");
        for (int i = 0; i < variables.length; i++) {
            String definition = null;
            if (variables[i] instanceof ExpressionVariableSpecification) {
                definition = ((ExpressionVariableSpecification) variables[i]).getExpression();
            } else if (variables[i] instanceof DerivedVariableSpecification) {
                definition = ((DerivedVariableSpecification) variables[i]).getValue();
            }
            // A variable's own definition does not count, so an expression that names itself does
            // not keep itself alive.
            if (variables[i] != variable && definition != null && name.matcher(definition).find()) {
                return true;
            }
        }
        return false;
    }
}
