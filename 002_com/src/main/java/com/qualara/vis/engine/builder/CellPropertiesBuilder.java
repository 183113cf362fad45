/*
 * Attaches conditional cell properties to the targets they name by adding rules to each target's
 * action list. The constructor builds a map, once, from each graph specification to its table
 * facet variables numbered from 1, and each rule takes the map of the graph that encloses it.
 * addCellProperties handles facet layouts inside one graph and finds targets in the pool by id.
 * addCellPropertiesToAxes handles every facet layout in the visualization but applies only to the
 * axes it is given. Each property then goes to the action list call for its specification type.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.actionList.ActionListRule;
import com.qualara.vis.model.graphics.actionList.CellPropertyChangeable;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A helper class for dealing with conditional styling. Will determine the
 * correct place to register a conditional style
 * 
 */
public class CellPropertiesBuilder
{
    private final Pool pool;

    private final FormatBuilder formatBuilder;

    private final VisualizationSpecification visSpec;

    /**
     * Filled in the constructor and only read afterwards; a graph with no faceting or no table
     * facet variables maps to an empty map.
     */
    private final Map<GraphSpecification, Map<String, Integer>> facetMap;

    public CellPropertiesBuilder (Pool pool, FormatBuilder formatBuilder,
        VisualizationSpecification visSpec)
    {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
        this.visSpec = visSpec;
        this.facetMap = makeFacetMapForVisualization (this.visSpec);
    }

    /*
     * A facet map is a map that maps facet variables to their order in the table 
     * facet, starting at 1.
     */
    private Map<GraphSpecification, Map<String, Integer>> makeFacetMapForVisualization (
        VisualizationSpecification visSpec)
    {
        Map<GraphSpecification, Map<String, Integer>> result = new HashMap<GraphSpecification, Map<String, Integer>> ();
        GraphSpecification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);

        for (GraphSpecification graphSpec : graphSpecs) {
            result.put (graphSpec, makeFacetMapForGraph (graphSpec));
        }

        return result;

    }

    private Map<String, Integer> makeFacetMapForGraph (GraphSpecification graphSpec)
    {
        Map<String, Integer> result = new HashMap<String, Integer> ();
        FacetingSpecification[] facetingSpecs = graphSpec.findDescendantsOfType(FacetingSpecification.class);

        // If no faceting spec was found, that must mean that there is only one table
        // in this graph.
        if (facetingSpecs.length < 1) {
            return result;
        }

        // Only the first faceting specification found in the graph is used; any others are ignored
        // here.
        List<String> facetVariables = ExpressionBuilder.getTableFacetVariables (facetingSpecs[0]); // It's possible that this doesn't belong to this document but we don't care, all we really need is variable name.

        // Null variable names indicate that this is some type of graph that cannot be faceted.
        if (facetVariables == null) {
            return result;
        }

        Log.finest ("CellPropertiesBuilder", "makeFacetMapForGraph",
            "Table Facet Variables = " + facetVariables.toString());

        // Positions follow list order: [region, year] gives region 1 and year 2. A variable listed
        // twice keeps its later position, since put overwrites, so [region, year, region] gives
        // region 3.
        int size = facetVariables.size ();
        for (int i = 0; i < size; i++) {
            result.put (facetVariables.get (i), i + 1); // Offset by one for cell id.
        }

        return result;
    }

    public void addCellProperties (GraphSpecification graphSpec) throws VisualizationException
    {
        // Only layouts inside this graph are used, and passing no allowed-target list makes each
        // target come from the pool by id.
        FacetLayoutSpecification[] facetLayouts = graphSpec.findDescendantsOfType (FacetLayoutSpecification.class);
        for (FacetLayoutSpecification facetLayout : facetLayouts) {
            SetCellPropertiesSpecification[] cellProperties = facetLayout.getSetCellProperties ();
            for (SetCellPropertiesSpecification cellProperty : cellProperties) {
                addCellProperty (cellProperty, null);
            }
        }
    }

    public void addCellPropertiesToAxes (List<CellPropertyChangeable> axes) throws VisualizationException
    {
        // Searches the whole visualization rather than one graph, but only the given axes can
        // receive properties, chosen by isTargetFor.
        FacetLayoutSpecification[] facetLayouts = visSpec.findDescendantsOfType (FacetLayoutSpecification.class);
        for (FacetLayoutSpecification facetLayout : facetLayouts) {
            SetCellPropertiesSpecification[] cellProperties = facetLayout.getSetCellProperties ();
            for (SetCellPropertiesSpecification cellProperty : cellProperties) {
                addCellProperty (cellProperty, axes);
            }
        }
    }

    private void addCellProperty (SetCellPropertiesSpecification cellProperty,
            List<CellPropertyChangeable> allowableTargets)
            throws VisualizationException
    {
        // One rule is made per property set and shared by all of its properties and targets. It
        // uses the facet map of the enclosing graph; a graph with no entry yields a null map.
        Map<String, Integer> map = facetMap.get (cellProperty.findAncestorOfType (GraphSpecification.class));
        ActionListRule rule = ActionListRule.makeRule (cellProperty.getUnionChild (), cellProperty.getApplyToConverse (),
            map);
        CellPropertySpecification[] cellPropertySpecifications = cellProperty.getCellProperties ();

        for (CellPropertySpecification cellPropertySpecification : cellPropertySpecifications) {
            // A property with no target aborts the rest of the set with BadParameterException
            // naming the property id; properties handled before it stay applied.
            if (cellPropertySpecification.getTarget () == null) { throw new BadParameterException ("target", null,
                cellPropertySpecification.getId ()); }
            List<CellPropertyChangeable> targets = getTarget (cellPropertySpecification.getTarget (), allowableTargets);
            for (CellPropertyChangeable target : targets) {
                applyRuleToTarget (rule, target, cellPropertySpecification);
            }

        }
    }

    private void applyRuleToTarget (ActionListRule rule, CellPropertyChangeable target,
            CellPropertySpecification cellPropertySpecification) throws VisualizationException
    {
        // Null targets are skipped without error.
        if (target != null) {
            if (cellPropertySpecification instanceof SetStyleSpecification) {
                // The style is fetched from the pool under SGRAPH by the referenced style's id.
                target.getActionList ().addSetStyleSpecification ((SetStyleSpecification) cellPropertySpecification,
                    rule, (Style) pool.get (Pool.SGRAPH,
                        ((SetStyleSpecification) cellPropertySpecification).getStyle ().getId ()));
            }
            else if (cellPropertySpecification instanceof SetFrameStyleSpecification) {
                target.getActionList ().addSetFrameStyleSpecification (
                    (SetFrameStyleSpecification) cellPropertySpecification, rule, (Style) pool.get (Pool.SGRAPH,
                        ((SetFrameStyleSpecification) cellPropertySpecification).getStyle ().getId ()));
            }
			else if (cellPropertySpecification instanceof SetFormatSpecification) {
				SetFormatSpecification setFormatSpecification = (SetFormatSpecification) cellPropertySpecification;
				// A format specification that builds no format is skipped; otherwise the format
				// gets the definesReference flag before it is added.
				Format format = formatBuilder.buildIfPresent (setFormatSpecification.getFormatChild ());
                if (format != null) {
                    format.setDefinesReference (setFormatSpecification.getDefinesReference ());
					target.getActionList ().addSetFormatSpecification (setFormatSpecification, rule, format);
                }
			}
            else if (cellPropertySpecification instanceof SetMetaDataSpecification) {
                target.getActionList ().addMetaDataSpecification ((SetMetaDataSpecification) cellPropertySpecification,
                    rule);
            }
            else if (cellPropertySpecification instanceof SetPageBreakSpecification) {
                target.getActionList ().addPageBreakSpecification (
                    (SetPageBreakSpecification) cellPropertySpecification, rule);
            }
            else {
                // Any other property type is rejected with UnsupportedOperationException.
                throw new UnsupportedOperationException ();
            }
        }
    }

    private List<CellPropertyChangeable> getTarget (Specification specification,
            List<CellPropertyChangeable> allowableTargets)
            throws BadParameterException
    {
        List<CellPropertyChangeable> result = new LinkedList<CellPropertyChangeable> ();
        String targetID = specification.getId ();

        // A target specification without an id is an error, checked before either lookup path.
        if (targetID == null) { throw new BadParameterException ("target", null);
        }

        // Pool path: an unknown id yields an empty list, so the property is silently skipped; an
        // object that cannot take cell properties is an error.
        if (allowableTargets == null) {
            Object target = pool.get (Pool.SGRAPH, targetID);
            if (target == null) return result;

            if (target instanceof CellPropertyChangeable) {
                result.add ((CellPropertyChangeable) target);
                return result;
            }
            else
                throw new BadParameterException ("target", specification.getId ());
        }

        // Axis path: every allowed target that reports itself as a target for the id is returned,
        // so zero, one or many may match.
        Iterator iterator = allowableTargets.iterator ();
        while (iterator.hasNext ()) {
            CellPropertyChangeable changeable = (CellPropertyChangeable) iterator.next ();
            if (changeable.isTargetFor (targetID)) {
                result.add (changeable);
            }
        }
        return result;
    }
}
