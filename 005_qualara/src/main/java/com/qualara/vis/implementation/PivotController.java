/*
 * Shows context menus of facet move actions when the user presses over a facet axis, or over a
 * label that describes faceting or layers. mousePressed walks the hit specifications under the
 * point. An axis under a FacetLevelSpecification gives a menu of moves for that facet level, while
 * a qualifying label frame gives a menu of moves for every layer. Each menu item wraps a
 * MoveFacetDimensionAction labelled with its direction; when chosen, it saves the visualization,
 * applies the move to the current specification and reports the change. VisualizationExceptions go
 * to the component's error handler.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.action.facet.AbstractFacetVariableAction;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetDimensionAssignment.FacetActionParameters;
import com.qualara.vis.action.facet.FacetMoveType;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class adds hookups to context menu stuff for
 * putting up the various "Move" actions for facet stuff
 */
public class PivotController extends AbstractController
{

    public PivotController(VisualizationComponent c)
	{
		super(c, 55);
	}

    /**
     * Stops at the first hit that opens a menu and consumes the event; hits that open nothing let
     * the loop try the next one.
     */
    @Override
	public void mousePressed(MouseEvent evt)
	{
        try
        {
    		// Only a left press that is not a popup trigger is ignored; a right or middle press,
    		// or any popup trigger, carries on.
    		if(!evt.isPopupTrigger() && evt.getButton() == MouseEvent.BUTTON1)
    		{    
    			return;
    		}
    	    
    		HitInfo[] hit = getHits(evt);
    		for (int i = 0; i < hit.length; i++)
            {
                Specification hitSpec = hit[i].getSpecification();
                
                boolean consumed = false;
                // The hit counts as an axis whether it is the axis itself or a direct child of
                // one.
                if(hitSpec instanceof AxisSpecification)
                {
                    consumed = processFacets((AxisSpecification) hitSpec, evt.getPoint());
                }
                else if(hitSpec.getParent() instanceof AxisSpecification)
                {
                    consumed = processFacets((AxisSpecification) hitSpec.getParent(), evt.getPoint());
                }
                else
                {
                    LabelSpecification label = getFilterLabel(hitSpec);
                    if(label != null)
                    {
                        consumed = processLayers(evt.getPoint(), label.getTop());
                    }
                }
                
                if(consumed)
                {
                    evt.consume();
                    return;
                }
            }
        }
        catch (VisualizationException e)
        {
            component.getErrorHandler().handleThrowable(e);
        }
	}
    
    public void specificationChanged(SpecificationChangeEvent evt)
	{
	}

	public void specificationWasReplaced()
	{
	}
    
    /**
     * Returns the label of the enclosing LabelFrameSpecification when it is a layer label or has
     * any description group targeting a FacetingSpecification; otherwise returns null.
     */
    private LabelSpecification getFilterLabel(Specification hitSpec)
    {
        LabelFrameSpecification frame = hitSpec.findAncestorOfType(LabelFrameSpecification.class);
        if(frame == null) return null;
    
        LabelSpecification label = frame.getLabelChild();
        if(label == null) return null;
        
        if(label.getLabelPurpose() == LabelPurposeType.LAYER)
        {
            return label;
        }
        
        DescriptionGroupSpecification[] groups = label.findDescendantsOfType(DescriptionGroupSpecification.class);
        for (int i = 0; i < groups.length; i++)
        {
            if(groups[i].getTarget() instanceof FacetingSpecification)
            {
                return label;
            }
        }
        
        return null;
    }

    /**
     * Adds one menu item per parameter set, all using the same facet label.
     */
    private JPopupMenu makeMenuForFacetVariable(FacetActionParameters[] parameters, String label, String[] rows, String[] columns, String[] layers)
    {
        JPopupMenu toReturn = new JPopupMenu();

        for(int i = 0; i < parameters.length; i++)
        {
            String displayLabel = buildLabel(parameters[i], label, rows, columns, layers);
            Action action = makeAction(displayLabel, parameters[i]);
            JMenuItem action1 = new JMenuItem(action);
            toReturn.add(action1);
        }
        
        return toReturn;
    }

    /**
     * Turns the move type and source facet type into menu text: inner moves go down for columns,
     * right for rows and in for layers, and outer moves go the opposite way. OUTER_COLUMN and
     * OUTER_ROW name the neighbour at toIndex - 1; for example, toIndex 2 over columns {A, B, C}
     * gives "to column outside B". Move types not listed leave the label null.
     */
    private String buildLabel(FacetActionParameters fap, String label, String[] rows, String[] columns, String[] layers)
    {
        String displayLabel = null;
        
        FacetMoveType type = fap.getMoveType();
        FacetType fromType = fap.getFromType();
        
        if(FacetMoveType.INNER.equals(type))
        {
            if(FacetType.COLUMN.equals(fromType))
            {
                displayLabel = "Move " + label + " down";
            }
            else if(FacetType.ROW.equals(fromType))
            {
                displayLabel = "Move " + label + " right";
            }
            else // layer
            {
                displayLabel = "Move " + label + " in";
            }
        }
        else if(FacetMoveType.OUTER.equals(type))
        {
            if(FacetType.COLUMN.equals(fromType))
            {
                displayLabel = "Move " + label + " up";
            }
            else if(FacetType.ROW.equals(fromType))
            {
                displayLabel = "Move " + label + " left";
            }
            else // layer
            {
                displayLabel = "Move " + label + " out";
            }
        }
        else if(FacetMoveType.INNERMOST_COLUMN.equals(type))
        {
            displayLabel = "Move " + label + " to innermost column";
        }
        else if(FacetMoveType.INNERMOST_ROW.equals(type))
        {
            displayLabel = "Move " + label + " to innermost row";
        }
        else if(FacetMoveType.OUTER_COLUMN.equals(type))
        {
            int to = fap.getToIndex();
            // toIndex must be at least 1 and within the columns array for this lookup, and the
            // same holds for rows below.
            displayLabel = "Move " + label + " to column outside " + columns[to - 1];
        }
        else if(FacetMoveType.OUTER_ROW.equals(type))
        {
            int to = fap.getToIndex();
            displayLabel = "Move " + label + " to row outside " + rows[to - 1];
        }
        else if(FacetMoveType.INNERMOST_LAYER.equals(type))
        {
            displayLabel = "Move " + label + " to layer";
        }
        return displayLabel;
    }

    /**
     * Builds one group of items per layer in layer order, pairing row i of the parameters with
     * layers[i], so the two arrays must line up.
     */
    private JPopupMenu makeMenuForLayerVariables(FacetDimensionAssignment assignment)
    {
        JPopupMenu toReturn = new JPopupMenu();

        String[] rows = assignment.getLabelsForFacetType(FacetType.ROW);
        String[] columns = assignment.getLabelsForFacetType(FacetType.COLUMN);
        String[] layers = assignment.getLabelsForFacetType(FacetType.LAYER);

        FacetActionParameters[][] layerAssignments = assignment.getFacetActionParametersForLayers();
        for (int i = 0; i < layerAssignments.length; i++)
        {
            String label = layers[i];
            for (int j = 0; j < layerAssignments[i].length; j++)
            {
                String displayLabel = buildLabel(layerAssignments[i][j], label, rows, columns, layers);
                Action action = makeAction(displayLabel, layerAssignments[i][j]);
                toReturn.add(new JMenuItem(action));
            }
        }

        return toReturn;
    }

    /**
     * Copies the from and to types and indices from the parameters into a new move action and
     * wraps it under the display label.
     */
    private Action makeAction(String label, FacetActionParameters parameters)
	{
        MoveFacetDimensionAction toReturn = new MoveFacetDimensionAction(parameters.getFromType(),
                    parameters.getFromIndex(), parameters.getToType(), parameters.getToIndex(), true);
        
        return new WrappedFacetAction(toReturn, label);
	}

    /**
     * Uses the first GraphSpecification below the label's top specification, so at least one must
     * exist. It always shows the layer menu and reports the event as consumed, even when the menu
     * has no items.
     */
    private boolean processLayers(Point where, VisualizationSpecification hitSpec) throws VisualizationException
    {
        GraphSpecification fg1 = hitSpec.findDescendantsOfType(GraphSpecification.class)[0];
        FacetDimensionAssignment assignment = makeAssignment(fg1);
        JPopupMenu layerMenu = makeMenuForLayerVariables(assignment);
        layerMenu.show(component.getJComponent(), where.x, where.y);
        
        return true;
    }

    /**
     * Only an axis directly under a FacetLevelSpecification with a non-null level produces a menu.
     * It returns false otherwise, or when that level has no move parameters, so mousePressed moves
     * on to the next hit.
     */
    private boolean processFacets(AxisSpecification hitSpec, Point where) throws VisualizationException
    {
        if(hitSpec.getParent() instanceof FacetLevelSpecification)
        {
            Integer level = ((FacetLevelSpecification) hitSpec.getParent()).getLevel();
            if(level == null)
            {
                return false;
            }
            
            FacetDimensionAssignment assignment = makeAssignment(hitSpec.findAncestorOfType(GraphSpecification.class));
            FacetActionParameters[] params = assignment.getFacetActionParametersForFacetLevel(level);
            if(params.length < 1)
            {
                return false;
            }
            
            String[] rows = assignment.getLabelsForFacetType(FacetType.ROW);
            String[] columns = assignment.getLabelsForFacetType(FacetType.COLUMN);
            String[] layers = assignment.getLabelsForFacetType(FacetType.LAYER);
            
            JPopupMenu menu = makeMenuForFacetVariable(params, assignment.getFacetLabel(level), rows, columns, layers);
            menu.show(component.getJComponent(), where.x, where.y);
            
            return true;
        }
        return false;
    }

	/**
	 * Runs canonicalizeGraph on the graph before describing its faceting child; this happens on
	 * every menu request, so menus reflect the specification at the time of the click.
	 */
	private FacetDimensionAssignment makeAssignment(GraphSpecification fg) throws VisualizationException
	{
		AbstractFacetVariableAction.canonicalizeGraph(fg);
		FacetingSpecification facets = fg.getFacetingChild();
		FacetDimensionAssignment fda = new FacetDimensionAssignment(facets);
		
		return fda;
	}

	/**
	 * A menu action that applies one facet move to the component's current specification when
	 * chosen.
	 */
	private final class WrappedFacetAction extends AbstractAction
	{

		WrappedFacetAction(MoveFacetDimensionAction facetAction, String label)
		{
			super(label);
			action = facetAction;
		}

		public void actionPerformed(ActionEvent evt)
		{
			try
			{
                // Preferred layer targets are added from the live visualization before the move
                // runs.
                action.augmentPreferredLayerTargets(component.getVisualization());
				VisualizationSpecification spec = component.getVisualization().getSpecification();
				
				// saveVisualization runs before modify, so whatever it records comes from before
				// the move.
				saveVisualization();
	
				SpecificationActionResult modification = action.modify(spec);
				// A null result means no change was made, so listeners are not notified.
				if(modification == null)
				{
					return;
				}
	
				// Passes along whether the move also changes styles.
				notifyChanged(action.modifiesStyles());
			}
	        catch (VisualizationException e)
	        {
	            component.getErrorHandler().handleThrowable(e);
	        }
		}

		private final MoveFacetDimensionAction action;
	}
}
