/*
 * Attaches cell-property actions (style, frame style, format, metadata and page break) from facet
 * layout specifications to the objects they target, each action guarded by an ActionListRule built
 * from the property's where clause. The constructor first builds, for every element specification,
 * a map from table facet variable name to its 1-based position in the table layout.
 * addCellProperties resolves targets through the pool for one graph, while addCellPropertiesToAxes
 * matches the same kind of specifications against a supplied list of axes. Both paths go through
 * addCellProperty, which chooses a facet map, builds one rule and then dispatches on each
 * property's concrete type.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.actionList.ActionListRule;
import com.qualara.vis.model.graphics.actionList.CellPropertyChangeable;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesRuleSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CellPropertiesBuilder {
    
    private final Pool pool;
    private final FormatBuilder formatBuilder;
    private final VisualizationSpecification visSpec;
    /**
     * Built once in the constructor and read-only afterwards; an element whose graph has no
     * faceting maps to an empty map, not to null.
     */
    private final Map<ElementSpecification, Map<String, Integer>> facetMap;


    public CellPropertiesBuilder(Pool pool, FormatBuilder formatBuilder, VisualizationSpecification visSpec) {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
        this.visSpec = visSpec;
        // Must come after visSpec is assigned, because the map is built by searching that
        // specification.
        this.facetMap = makeFacetMapForVisualization();
    }

    /*
     * For each element specification in the visualization, get a map for
     * any facetting variables used in the element, indicating their order.
     */
    private Map<ElementSpecification, Map<String, Integer>> makeFacetMapForVisualization() {
        final Map<ElementSpecification, Map<String, Integer>> visualizationMap = new HashMap<ElementSpecification, Map<String, Integer>>();

        // Every element specification in the whole visualization gets an entry, so later lookups
        // by element succeed for any element found under visSpec.
        final ElementSpecification[] elementSpecs = (ElementSpecification [])this.visSpec.findDescendantsOfType(ElementSpecification.class);
        for (final ElementSpecification elementSpec : elementSpecs) {
            final Map<String, Integer> elementMap = makeFacetMapForElement(elementSpec);
            visualizationMap.put(elementSpec, elementMap);
        }
        return visualizationMap;
    }

    /*
     * For a specific element, get a list of the facetting variables
     * in the order corresponding to the table layout.  Return a map
     * of those table variables.
     */
    private Map<String, Integer> makeFacetMapForElement(final ElementSpecification elementSpec) {
        // Each element is assumed to sit under a GraphSpecification, since its faceting child is
        // read without a null check.
        final GraphSpecification graphSpec = (GraphSpecification)elementSpec.findAncestorOfType(GraphSpecification.class);
        final FacetingSpecification facetingSpec = graphSpec.getFacetingChild();
        final Map<String, Integer> elementMap = new HashMap<String, Integer>();

        if (facetingSpec == null) {
            return elementMap;  // nothing to process if no faceting in the graph.
        }

        final List<String> tableFacetVariables = ExpressionBuilder.getTableFacetVariables(facetingSpec, elementSpec);
        if (tableFacetVariables == null) {
            return elementMap;
        }
        Log.finest("Table Facet Variables = " + tableFacetVariables.toString());

        // Positions start at 1, and the variable "1" is skipped without using up a position; for
        // ["a", "1", "b"] this gives a→1 and b→2.
        int variableIndex = 1;
        for (int i=0 ; i< tableFacetVariables.size(); i++) {
            final String facetVar = (String)tableFacetVariables.get(i);
            if (facetVar.equals("1")) {  // We need to start indexing after artificial variable
                continue;
            }
            elementMap.put(facetVar, variableIndex++);
        }
        return elementMap;
    }

    /**
     * Disassemble the passed graphSpec's setCellProperties() and 
     * go through this instance's Pool to find the objects that 
     * will have actions taken to them (via ActionLists) when they 
     * are initially constructed.
     *
     * @param graphSpec the GraphSpecification tree to search
     */
    public void addCellProperties(GraphSpecification graphSpec) throws VisualizationException {
        // Only layouts under the given graph are searched, and a null axes list makes getTarget
        // look targets up in the pool.
        final FacetLayoutSpecification [] layouts = (FacetLayoutSpecification [])graphSpec.findDescendantsOfType(FacetLayoutSpecification.class);
        for (final FacetLayoutSpecification layout : layouts) {
            SetCellPropertiesSpecification [] cells = layout.getSetCellProperties();
            for (final SetCellPropertiesSpecification cell : cells) {
                addCellProperty(cell, null);
            }
        }
    }

    /**
     * @return the Pool that this class pays attention to
     */
    public Pool getPool() {
        return pool;
    }

    public void addCellPropertiesToAxes(List<? extends CellPropertyChangeable> axes) throws VisualizationException {
        // Unlike addCellProperties, this searches the entire visualization and resolves targets
        // only against the given axes.
        final FacetLayoutSpecification [] layouts = (FacetLayoutSpecification [])this.visSpec.findDescendantsOfType(FacetLayoutSpecification.class);
        for (final FacetLayoutSpecification layout : layouts) {
            SetCellPropertiesSpecification [] cells = layout.getSetCellProperties();
            for (final SetCellPropertiesSpecification cell : cells) {
                addCellProperty(cell, axes);
            }
        }
    }

    private void addCellProperty(SetCellPropertiesSpecification cellProperty, List<? extends CellPropertyChangeable> axes) throws VisualizationException {
        // The map can be null when no element matches; it is passed to makeRule as it is.
        final Map<String, Integer> tableLayoutData = getFacetMap(cellProperty);
        final ActionListRule rule = ActionListRule.makeRule(cellProperty.getUnionChild(), cellProperty.getApplyToConverse(), tableLayoutData);
        for (CellPropertySpecification cellObj : cellProperty.getCellProperties()) {
            // A missing target is rejected with the property's id before any lookup is tried.
            if (null == cellObj.getTarget()) {
                throw new BadParameterException("target", null, cellObj.getId());
            }
            // getTarget may return an empty list, in which case this property adds no action.
            for (CellPropertyChangeable target : getTarget(cellObj.getTarget(), axes)) {
                applyRuleToTarget(rule, target, cellObj);
            }
        }
    }
 
    /**
     * Tries three strategies in order and returns the first match: an element that is an ancestor
     * of a target, then an element that refers to a target's coordinate space, then an element
     * whose facet variables contain the where-clause variable.
     */
    private Map<String, Integer> getFacetMap(SetCellPropertiesSpecification cellProperties) {
        final CellPropertySpecification[] cells = cellProperties.getCellProperties();
        for (final CellPropertySpecification cell : cells) {
            // The first property whose target has an element ancestor decides the map; the
            // remaining properties are not consulted.
            final ElementSpecification elemSpec = (ElementSpecification)cell.getTarget().findAncestorOfType(ElementSpecification.class);
            if (elemSpec != null) {
                return facetMap.get(elemSpec);
            }
        }
        

        // If we can't find the elementSpec directly, need to go through the coordinate space.
        final CellPropertySpecification[] linearCells = cellProperties.getCellProperties();
        for (final CellPropertySpecification linearCell : linearCells) {
            final CoordinatesSpecification coordSpec = (CoordinatesSpecification)linearCell.getTarget().findAncestorOfType(CoordinatesSpecification.class);
            if (coordSpec != null) {
                // References are collected from the top of the specification tree, and the first
                // ElementSpecification among them supplies the map.
                final Specification [] referencesTo = coordSpec.getTop().getReferencesTo(coordSpec.getId());
                for (final Specification specification : referencesTo) {
                    if (specification instanceof ElementSpecification) {
                        final ElementSpecification elemSpec = (ElementSpecification)specification;
                        return facetMap.get(elemSpec);
                    }
                }
            }
        }
        
        
        // For "setCellProperties" in the graph spec, there is no elementSpecification to start with.
        // Need to examine the variable specification in the "where" clause to determine what 
        // element specifications it refers to, then pick the correct facet map.
        final GraphSpecification graphSpec = (GraphSpecification)cellProperties.findAncestorOfType(GraphSpecification.class);
        final UnionSpecification unionSpec = cellProperties.getUnionChild(); 
        if (unionSpec == null) {
            return null; // nothing to do if where clause is empty.
        }

        // only the first intersectSpec is examined
        final SetCellPropertiesRuleSpecification [] rules = unionSpec.getIntersectSpecifications()[0].getWhereSpecifications();
        final SetCellPropertiesRuleSpecification rule = rules[0];
        
        if (rule instanceof WhereSpecification) {
            WhereSpecification whereSpec = (WhereSpecification)rule;
            // The variable id is matched against the keys of each graph element's facet map; the
            // first element whose map contains it supplies the map.
            String whereDatasetIdentifier = whereSpec.getVariableSpecification().getId();
            final ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
            for (final ElementSpecification elementSpecification : elementSpecs) {
                final Map<String, Integer> elemMap = (Map<String, Integer>)facetMap.get(elementSpecification);
                Integer order = (Integer)elemMap.get(whereDatasetIdentifier);
                if (order != null) {
                    return elemMap;
                }
            }
        }
        // Also reached when the first rule is not a WhereSpecification, so the rule is built with
        // a null layout map.
        Log.fine("Could not match variable in where clause. Ignoring setCellProperty");
        return null;
    }

    /**
     * A null target is skipped without error, while a property type not handled below throws
     * UnsupportedOperationException.
     */
    private void applyRuleToTarget(final ActionListRule rule, final CellPropertyChangeable target, final CellPropertySpecification cellObj) throws VisualizationException {
        if (target != null) {
            if (cellObj instanceof SetStyleSpecification) {
                final SetStyleSpecification sss = (SetStyleSpecification)cellObj;
                // The style object is looked up in the pool's SGRAPH area by the id of the
                // referenced style specification.
                target.getActionList().addSetStyleSpecification(sss, rule, (Style)pool.get(Pool.SGRAPH, sss.getStyle().getId()));
            } else if (cellObj instanceof SetFrameStyleSpecification) {
                final SetFrameStyleSpecification ssfs = (SetFrameStyleSpecification)cellObj;
                target.getActionList().addSetFrameStyleSpecification((SetFrameStyleSpecification)cellObj, rule, (Style)pool.get(Pool.SGRAPH, ssfs.getStyle().getId()));
            } else if (cellObj instanceof SetFormatSpecification) {
                final SetFormatSpecification sfs = (SetFormatSpecification)cellObj;
                // When no format child yields a Format, the property is dropped and no action is
                // added.
                final Format format = formatBuilder.buildIfPresent(sfs.getFormatChild());
                if (null != format) {
                    // The format is given the property's defines reference before it is registered
                    // with the action list.
                    format.addDefinesReference(sfs.getDefinesReference());
                    target.getActionList().addSetFormatSpecification(sfs, rule, format);
                }
            } else if (cellObj instanceof SetMetaDataSpecification) {
                target.getActionList().addMetaDataSpecification((SetMetaDataSpecification)cellObj, rule);
            } else if (cellObj instanceof SetPageBreakSpecification) {
                target.getActionList().addPageBreakSpecification((SetPageBreakSpecification)cellObj, rule);
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * With no axes, the id is looked up in the pool: a missing object gives an empty list, and an
     * object that cannot take cell properties throws BadParameterException.
     */
    private List<CellPropertyChangeable> getTarget(Specification targetSpec, List<? extends CellPropertyChangeable> axes) throws BadParameterException {
        List<CellPropertyChangeable> result  = new LinkedList<CellPropertyChangeable>();
        String targetID = targetSpec.getId();
        if (null == targetID) {
            throw new BadParameterException("target", null);
        }
        if (axes == null) {
            Object target = this.pool.get(Pool.SGRAPH, targetID);
            if (target == null) {
                return result;
            }
            if (target instanceof CellPropertyChangeable) {
                result.add((CellPropertyChangeable)target);
                return result;
            }
            throw new BadParameterException("target", targetSpec.getId());
        }
        // Every axis that reports itself a target for the id is collected, so one property can
        // reach several axes or none.
        for (CellPropertyChangeable axis : axes) {
            if (axis.isTargetFor(targetID)) {
                result.add(axis);                
            } 
        }
        return result;
             
    }

}
