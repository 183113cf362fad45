/*
 * Static helpers that edit a visualization specification's facet layout so that table cells or
 * headers get styles or formats under category conditions, and that strip such settings out again.
 * Each WhereCondition4CellProperty becomes a WhereSpecification on its variable. All of a call's
 * conditions are ANDed in one intersect inside a union. That union is paired with a
 * SetStyleSpecification on a target and appended to the graph's facet layout, and the style is
 * also registered on the top specification. The removal helpers scan every graph and drop each
 * SetCellPropertiesSpecification with a cell property aimed at a given target. Further helpers
 * place a location, localize message values and read facet variables.
 */
package com.qualara.vis.modelviewer.util;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for setting and removing cell properties of facet tables.
 */
public class FacetTableUtil {

    /**
     * The property type of major ticks
     * 
     *
     */
    public static enum MajorTicksProperty {
        /**
         * Each constant names a major-tick property, followed after the underscore by the type of
         * value it holds.
         */
        BASE_DataValue,                     
        DELTA_Double,                        
        DELTAUNIT_DurationUnitType,                    
        LABELANGLE_Double,                    
        LABELFORMATCHILD_FormatSpecification,                  
        LABELFREQUENCY_Integer,
        STAGGER_Boolean,
        MAINSTYLE_StyleSpecification,
        MARKSTYLE_StyleSpecification,
        TICKFRAMESTYLE_StyleSpecification;
    }
    
    /**
     * Set non value cell's property
     * 
     * @param vizSpec
     * @param graphIndex
     * @param conditions conditions per facet level, keyed by style
     */
    public static void setNonValueCellProperty(
            VisualizationSpecification vizSpec, int graphIndex,
            Map<Integer, Map<StyleSpecification, WhereCondition4CellProperty>> conditions) {
        // Returns without changing anything when there is no graph at graphIndex.
        GraphSpecification graphSpec = TableBasedView.getIndexGraph(vizSpec,
                graphIndex);
        if (graphSpec == null) {
            return;
        }

        Iterator<Integer> keyIterator = conditions.keySet().iterator();
        while (keyIterator.hasNext()) {
            // Level keys are 1-based: a key of 1 reads getFacetLevels()[0], and a key of 0 or
            // above the level count indexes outside the array.
            Integer level = keyIterator.next();
            FacetLevelSpecification fls = graphSpec.
                getFacetLayoutChild().getFacetLevels()[level - 1];
            AxisSpecification[] axis = fls.getAxis();
            // Only the first axis of the level is styled. Its major tick child becomes the target
            // of each style.
            MajorTicksSpecification mts = axis[0]
                    .getMajorTickChild();
            
            Map<StyleSpecification, WhereCondition4CellProperty> cellProps = conditions
                    .get(level);
            
            // set cell property with condition
            for (StyleSpecification style : cellProps.keySet()) {
                WhereCondition4CellProperty condition4CellProps = cellProps
                        .get(style);
                // Each style's single condition is wrapped in a one-element list, so every style
                // gets its own SetCellProperties entry whose intersect holds one where.
                setCellProperty4WhereCondition(graphSpec, mts, style, Arrays
                        .asList(condition4CellProps));
            }

        }
    }

    /**
     * Set value cell's property
     * 
     * @param vizSpec
     * @param id id of the target specification
     * @param conditionMap
     */
    public static void setValueCellProperty(VisualizationSpecification vizSpec,
            String id,
            Map<StyleSpecification, List<WhereCondition4CellProperty>> conditionMap) {
        
        // Both value-cell helpers always work on the graph at index 0, whatever the target id is.
        GraphSpecification graphSpec = TableBasedView.getIndexGraph(vizSpec, 0);
        Specification target = vizSpec.getSpecification(id);
        
        // Adds one SetCellProperties entry per style. All conditions in that style's list must
        // hold together for the style to apply.
        for (StyleSpecification style : conditionMap.keySet()) {
            setCellProperty4WhereCondition(graphSpec, target, style, conditionMap
                    .get(style));
        }
        
    }

    /**
     * Set value cell's property
     * 
     * @param vizSpec
     * @param id id of the target specification
     * @param style
     * @param condition
     */
    public static void setValueCellProperty(VisualizationSpecification vizSpec,
            String id, StyleSpecification style, WhereCondition4CellProperty condition) {
        
        GraphSpecification graphSpec = TableBasedView.getIndexGraph(vizSpec, 0);
        Specification target = vizSpec.getSpecification(id);
        
        // The single condition is put in a list so it takes the same list-based path as the map
        // variant.
        List<WhereCondition4CellProperty> tmp = new ArrayList<WhereCondition4CellProperty>();
        tmp.add(condition);
        setCellProperty4WhereCondition(graphSpec, target, style, tmp);
    }

    
    /**
     * Add a specification to location specification.
     * 
     * @param vizSpec
     * @param loc
     */
    public static void addLocationSpec(VisualizationSpecification vizSpec, LocationSpecification loc) {
        // A null location leaves the specification untouched.
        if (null == loc) {
            return;
        }
        
        GraphSpecification graphSpec = TableBasedView.getIndexGraph(vizSpec, 0);
        if (null == graphSpec) {
            return;
        }

        // Every existing location for the same part is removed first, so after the add the new
        // location is the only one for that part.
        for (LocationSpecification locExit : graphSpec.getLocations()) {
            if (locExit.getPart() == loc.getPart()) {
                graphSpec.remove(locExit);
            }
        }
        
        // The location is detached from any earlier parent before it is added to the graph.
        if (null != loc.getParent()) {
            loc.getParent().remove(loc);
        }
 
        graphSpec.addLocation(loc);
    }
    
    /**
     * Load the localized message by key and locale
     * 
     * @param keys key values in resource bundle
     * @param locale Locale, like Locale.FRANCE 
     */
    public static Map<String, String> loadLocalizadMessageMap(Map<String, String> keys, Locale locale) {
        // The keys of the input map are kept, and each value is treated as a message key and
        // replaced by its localized text. For example, {"title" -> "msg.title"} becomes {"title"
        // -> the text found for "msg.title" in that locale}.
        Map<String, String> res = new HashMap<String, String>();
        Set<String> keyValueSet = keys.keySet();
        for (String key : keyValueSet) {
            String value = keys.get(key);
            String newValue = ModelViewerInternationalization.getLocalizedMessage(value, locale);
            res.put(key, newValue);
        }
        return res;
    }

    /**
     * Get the facetvariables filling in facet levels 
     * 
     * @param vizSpec
     * @param graphIndex
     * @param level the facet level
     * @return the facet variables, or null if there is no such graph
     */
    public static VariableSpecification[] getFacetVariable(VisualizationSpecification vizSpec,
            int graphIndex, FacetType type, int level) {
        // Returns null rather than an empty array when the graph index has no graph.
        GraphSpecification gSpec = TableBasedView.getIndexGraph(vizSpec, graphIndex);
        if (null == gSpec) {
             return null;
        }
      
        FacetingSpecification facetingSpec = gSpec.getFacetingChild();
      
        // The assignment object reads the variables from the graph's faceting child.
        FacetDimensionAssignment fda = new FacetDimensionAssignment(facetingSpec);
        // The variables are read at the requested level index.
        return fda.getVariables(type, level);
    }
    
    /**
     * Remove SetCellPrperties used by target
     * 
     * @param vizSpec
     * @param target
     */
    public static void removeSetCellProperty(VisualizationSpecification vizSpec,
            Specification target) {
    
        // Every graph in the specification is scanned, not only the one at index 0.
        GraphSpecification[] graphSpec = ActionHelper.findAllGraphs(vizSpec);
        
        for (GraphSpecification gSpec : graphSpec) {
            FacetLayoutSpecification facetLayout = gSpec.getFacetLayoutChild();
            SetCellPropertiesSpecification[] setCellProps = facetLayout
                    .getSetCellProperties();
            for (SetCellPropertiesSpecification setCellProp : setCellProps) {
                CellPropertySpecification[] cellProps = setCellProp
                        .getCellProperties();
                for (CellPropertySpecification cellProp : cellProps) {
                    // Targets are matched by identity, not equals. An entry is removed when any of
                    // its cell properties aims at the target, and remove is called once per
                    // matching property.
                    if (cellProp.getTarget() == target) {
                        facetLayout.remove(setCellProp);
                    }
                }
            }
    
        }
    }

    /**
     * Remove CellProperties in labelingSpecification
     * 
     * @param vizSpec
     */
    public static void removeCellPropertisInTableCell(
            VisualizationSpecification vizSpec) {
        
        // Only interval elements are examined. For each one, the first LabelingSpecification among
        // its descendants is the target whose cell properties are removed, and intervals with no
        // labeling are skipped.
        IntervalSpecification[] elements = (IntervalSpecification[]) ActionHelper.findElement(
                vizSpec, ElementType.INTERVAL);
        for (IntervalSpecification interval : elements) {
            LabelingSpecification[] labels = interval
                    .findDescendantsOfType(LabelingSpecification.class);
            if (labels.length > 0) {
                removeSetCellProperty(vizSpec, labels[0]);
            }
        }
    
    }
    
    /**
     * Remove CellProperties in tickChildren of header
     * 
     * @param vizSpec
     */
    public static void removeCellPropertiesInTableHeader(
            VisualizationSpecification vizSpec) {
    
        // Clears cell properties aimed at the major tick child of every axis on every facet level
        // of every graph.
        GraphSpecification[] graphSpec = ActionHelper.findAllGraphs(vizSpec);
        
        for (GraphSpecification graph : graphSpec) {    
            FacetLayoutSpecification layout = graph
                    .getFacetLayoutChild();
            FacetLevelSpecification[] fls = layout.getFacetLevels();
            for (FacetLevelSpecification fl : fls) {
                AxisSpecification[] axes = fl.getAxis();
                for (AxisSpecification axis : axes) {
                    removeSetCellProperty(vizSpec, axis.getMajorTickChild());
                }
            }
        }
    
    }

    /**
     * Set target's format.
     * 
     * @param union union specification
     * @param format FormatSpecification
     * @param vizSpec
     */
    public static void setCellProperties(UnionSpecification union, FormatSpecification format,
            VisualizationSpecification vizSpec, Specification target) {
        // The graph is looked up under the id "graph", unlike the value-cell helpers, which take
        // the graph at index 0.
        GraphSpecification graphSpec = (GraphSpecification) vizSpec
                .getSpecification("graph"); //$NON-NLS-1$
        SetCellPropertiesSpecification scpSpec = new SetCellPropertiesSpecification(union);
    
        // With no target given, the first LabelingSpecification under the graph's first element is
        // used. Indexing [0] needs at least one element and one labeling descendant.
        if (null == target) {
            target = graphSpec.getElementSpecifications()[0]
                    .findDescendantsOfType(LabelingSpecification.class)[0];
        }
        // The format is bound to the target and becomes the only cell property of a new entry
        // governed by the given union.
        SetFormatSpecification nFormat = new SetFormatSpecification();
        nFormat.setTarget(target); 
        nFormat.setFormatChild(format);
        scpSpec.addCellProperty(nFormat);
        graphSpec.getFacetLayoutChild().addSetCellProperties(scpSpec);
    }
    
    /**
     * Set target's style. 
     * 
     * @param union union specification
     * @param style StyleSpecification
     * @param frame indicate whether it is for framework.
     * @param vizSpec the VisualizationSpecification
     * @param target the target Specification
     */
    public static void setCellProperties(UnionSpecification union, StyleSpecification style,
            boolean frame, VisualizationSpecification vizSpec, Specification target) {
        GraphSpecification graphSpec = (GraphSpecification) vizSpec
                .getSpecification("graph"); //$NON-NLS-1$
        
        SetCellPropertiesSpecification scpSpec = new SetCellPropertiesSpecification(union);
        // frame chooses a SetFrameStyleSpecification instead of a plain SetStyleSpecification.
        // Unlike the format variant, a null target is used as given.
        if (frame) {
            SetFrameStyleSpecification nStyle = new SetFrameStyleSpecification();
            nStyle.setStyle(style);
            nStyle.setTarget(target);
            scpSpec.addCellProperty(nStyle);
        } else {
            SetStyleSpecification nStyle = new SetStyleSpecification();
            nStyle.setStyle(style);
            nStyle.setTarget(target);
            scpSpec.addCellProperty(nStyle);
        }
        graphSpec.getFacetLayoutChild().addSetCellProperties(scpSpec);
    }

    /**
     * Create UnionSpecification by parameter.
     * 
     * @param wheres where
     * @return a UnionSpecification object
     */
    public static UnionSpecification createUnionSpecification(WhereSpecification... wheres) {
        UnionSpecification union = new UnionSpecification();
        // A null or empty argument gives an empty union with no intersect, not a union holding an
        // empty intersect.
        if (null == wheres || wheres.length == 0) {
            return union;
        }
        IntersectSpecification intersect = new IntersectSpecification();
        // All wheres go into one intersect, so a cell must satisfy every one of them. For example,
        // two wheres yield union{intersect{w1, w2}}.
        for (WhereSpecification where : wheres) {
            intersect.addWhere(where);
        }
        union.addIntersect(intersect);
        return union;
    }
        
    /**
     * Set properties of cell 
     * 
     * @param graphSpec
     * @param target Specification to which apply formats and styles 
     * @param style StyleSpecification
     * @param conditions condition list
     */
    private static void setCellProperty4WhereCondition(GraphSpecification graphSpec,
            Specification target, StyleSpecification style,
            List<WhereCondition4CellProperty> conditions) {
        
        // Create SetCellPropertiesSpecification
        SetCellPropertiesSpecification scps = new SetCellPropertiesSpecification();
        
        // Create SetStyleSpecification
        SetStyleSpecification sss = new SetStyleSpecification();
        // The style is bound to the target and becomes the single cell property of the new entry.
        sss.setTarget(target);
        sss.setStyle(style);
        scps.addCellProperty(sss);
        
        // create union and intersect
        UnionSpecification union = getCellUnionChild(graphSpec, conditions);
        scps.setUnionChild(union);
        
        // The style is registered on the top specification before the entry is appended to the
        // facet layout.
        graphSpec.getTop().addStyle(style);
        graphSpec.getFacetLayoutChild().addSetCellProperties(scps);
    }
    
    
    /**
     * Get Union Child by where condition
     * 
     * @param graphSpec
     * @param conditions
     * @return a union holding one intersect of all where conditions
     */
    private static UnionSpecification getCellUnionChild(GraphSpecification graphSpec,
     List<WhereCondition4CellProperty> conditions) {
        UnionSpecification union = new UnionSpecification();

        IntersectSpecification intersect = new IntersectSpecification();
        for (WhereCondition4CellProperty condition : conditions) {
            // Each condition's variable is resolved by id from the top specification.
            VariableSpecification col = ActionHelper.getVariableByID(graphSpec
                    .getTop(), condition.getVariableId());
            WhereSpecification where = new WhereSpecification();
            where.setVariable(col);
            // The flag decides whether the condition's category list is set as included or as
            // excluded categories on the where.
            if (condition.getCategories4Include()) {
                where.setIncludeCategories(condition.getCategories());
            } else {
                where.setExcludeCategories(condition.getCategories());
            }
            intersect.addWhere(where);
        }
        // There is always exactly one intersect. An empty condition list yields a union that holds
        // one intersect with no wheres.
        union.addIntersect(intersect);
        return union;
    }

}
