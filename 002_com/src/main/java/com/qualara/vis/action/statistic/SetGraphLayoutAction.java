package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.coordinate.SetInsetCoordinatesAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.HideSingleNodesSpecification;
import com.qualara.vis.specification.statistic.graph.ImproveSpecification;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;

/**
 * Changes graph layout and applies the most common improvement swap statistic
 * for that layout.
 */

public class SetGraphLayoutAction extends SpecificationAction
{
    private GraphLayoutType type;
    
    private Boolean hideSingleNodesWhenEdgesAreHidden;
    
    private Double insetForCircleLayout;
    
    /**
     * Constructor.
     * @param type Type of graph layout to apply
     */
    public SetGraphLayoutAction(GraphLayoutType type) {
        // Leaves hideSingleNodesWhenEdgesAreHidden null, so modifyGraph will not touch the
        // hide-single-nodes child.
        this(type, new Double(0.1));
    }

    /**
     * Constructor.
     * @param type Type of graph layout to apply
     * @param insetForCircleLayout Inset to apply for circle layouts; has no effect on other layouts
     */
    public SetGraphLayoutAction(GraphLayoutType type, Double insetForCircleLayout) {
        super( ACTS_ON_MULTIPLE_GRAPHS );
        this.type = type;
        this.insetForCircleLayout = insetForCircleLayout;
    }

    /**
     * Constructor.
     * @param type Type of graph layout to apply
     * @param insetForCircleLayout Inset to apply for circle layouts; has no effect on other layouts
     * @param hideSingleNodesWhenEdgesAreHidden Value if HideSingleNodesSpecification is used in the layout
     */
    public SetGraphLayoutAction(
            GraphLayoutType type,
            Double insetForCircleLayout,
            Boolean hideSingleNodesWhenEdgesAreHidden)
    {
        super( ACTS_ON_MULTIPLE_GRAPHS );
        this.type = type;
        this.hideSingleNodesWhenEdgesAreHidden = hideSingleNodesWhenEdgesAreHidden;
        this.insetForCircleLayout = insetForCircleLayout;
    }

    /**
     * Modifies a graph specification.
     * @param graph The graph to be modified.
     * @see com.qualara.vis.action.SpecificationAction#modifyGraph
     */
    @Override
    public Specification modifyGraph(final GraphSpecification graph,
            final VisualizationSpecification spec)
            throws VisualizationException {
        InitialSpecification target[] =
            graph.findDescendantsOfType( InitialSpecification.class );
        
        if(target != null && target.length > 0) {
            InitialSpecification targetSpec = target[0];
            // Assumes the initial specification sits under an element; a null element would fail
            // at the label collision calls below.
            ElementSpecification element = 
                    targetSpec.findAncestorOfType( ElementSpecification.class );
            if(type == GraphLayoutType.CIRCLE) {
                // Only fills in OUTSIDE when nothing is set, so an explicit user choice for label
                // collision handling is kept.
                if(element.getLabelCollisionHandling() == null) {
                    element.setLabelCollisionHandling(LabelCollisionHandlingType.OUTSIDE);
                }
              
                // This hack allows the circle layout algorithm to give space for labels
                // for the nodes outside the circle.
                SetInsetCoordinatesAction setInsetAction = new SetInsetCoordinatesAction(
                    insetForCircleLayout,
                    insetForCircleLayout,
                    insetForCircleLayout,
                    insetForCircleLayout );
                setInsetAction.setTargetSpec(graph);
                setInsetAction.modify(spec);
            } else {
                // Only undoes the OUTSIDE value that a circle layout would have set; any other
                // explicit setting stays.
                if(element.getLabelCollisionHandling() == LabelCollisionHandlingType.OUTSIDE) {
                    element.setLabelCollisionHandling(null);
                }
                
                // This action effectively removes insets created by this action
                // when switching from circle layouts to other layouts.
                SetInsetCoordinatesAction setInsetCoordinatesAction = new SetInsetCoordinatesAction(
                    null,
                    null,
                    null,
                    null
                );
                setInsetCoordinatesAction.setTargetSpec(graph);
                setInsetCoordinatesAction.modify(spec);
            }
           
            targetSpec.setType( type );
            // The cast assumes the parent of an InitialSpecification is always a
            // GraphLayoutStatisticSpecification.
            GraphLayoutStatisticSpecification parent = (GraphLayoutStatisticSpecification)
                    targetSpec.getParent();
            // Old improvement statistics and fixed nodes are cleared before new ones are added, so
            // repeated calls never stack duplicate swap or move statistics.
            removeAdditional( parent );
            
            // Create swap statistic with 0.5 as the max time for a change
            SwapSpecification swapSpec = new SwapSpecification();
            swapSpec.setMaxTime( new Double(0.5) );
            parent.addImproveSpecification( swapSpec );
            
            // DAG layouts and layouts of unspecified type also get a move statistic
            if (type == GraphLayoutType.DAG || type == null) {
                
                // Create move statistic with 0.5 as the max time for a change
                MoveSpecification moveSpec = new MoveSpecification();

                // Only DAG layouts respect groups when moving nodes
                if (type == GraphLayoutType.DAG) {
                    // Any other type leaves respectGroups unset.
                    moveSpec.setRespectGroups(Boolean.TRUE);
                }
                
                moveSpec.setMaxTime( new Double(0.5) );
                parent.addImproveSpecification( moveSpec );
            }
            
            // Null means leave any existing hide-single-nodes child untouched; TRUE or FALSE
            // replaces it.
            if (null != hideSingleNodesWhenEdgesAreHidden) {
                HideSingleNodesSpecification hideSpec = new HideSingleNodesSpecification();
                hideSpec.setWhenEdgesHidden(hideSingleNodesWhenEdgesAreHidden);
                parent.setHideSingleNodesChild(hideSpec);
            }
            
            return targetSpec;
        }
        
        return null;
    }

    /**
     * Removes all improvement statistics as well as fixed node specifications, if present.
     */
    private void removeAdditional( GraphLayoutStatisticSpecification specification ) {
        ImproveSpecification improvementSpecifications[] =
                specification.getImprovementSpecifications();
        for(int i = 0; i < improvementSpecifications.length; i++) specification.remove(
                improvementSpecifications[i] );
            
        FixedNodeSpecification fixedSpecs[] = specification.getFixedNodes();
        for(int i = 0; i < fixedSpecs.length; i++) specification.remove( fixedSpecs[i] );
    }
    
}
