/*
 * Opens a popup menu of facet moves when the mouse is pressed on a visualization. mousePressed
 * hit-tests the press and sends axis hits to processFacets and hits inside a qualifying label
 * frame to processLayers. Both build a FacetDimensionAssignment from the enclosing graph through
 * makeAssignment, which canonicalizes the graph first. Each menu item is a WrappedFacetAction
 * around a MoveFacetDimensionAction whose text comes from buildLabel. Choosing an item applies the
 * move to the current specification and notifies listeners.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.facet.AbstractFacetVariableAction;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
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
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.Copyright;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PivotController extends AbstractController {
    
    public PivotController(VisualizationComponent component) {
        super(component, 55);
    }

    public void mousePressed(MouseEvent e) {
		// Presses that arrive while the controller is not ready are ignored entirely.
		if (!this.isReadyForEvent())
            return;
		try {
			// A left-button press that is not a popup trigger is ignored; presses of any other
			// button, or a platform popup trigger, go on to hit testing.
			if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1)
			    return;
			HitInfo [] hits = getHits(e);
			// Hits are tried in array order, and the first one that shows a menu ends the loop.
			for (int i=0;i<hits.length;i++)
			{
			    HitInfo hi = hits[i];
			    Specification specification = hi.getSpecification();
			    boolean retval = false;
			    if (specification instanceof AxisSpecification) {
			        retval = processFacets((AxisSpecification)specification, e.getPoint());
			    } else if (specification.getParent() instanceof AxisSpecification) {
			        // A child of an axis is handled the same as a hit on the axis itself.
			        retval = processFacets((AxisSpecification)specification.getParent(), e.getPoint());
			    } else {
			        // Any other hit qualifies only through an enclosing label frame that
			        // getFilterLabel accepts.
			        LabelSpecification ls = getFilterLabel(specification);
			        if (ls!=null) {
			            retval = processLayers(e.getPoint(), ls.getTop());
			        }
			    }
			    // Consuming and returning here keeps a second popup from opening for a later hit.
			    if (retval)
			    {
			        e.consume();
			        return;
			    }
			}
		} catch (VisualizationException vex) {
			// Errors while building the menu go to the component's error handler instead of
			// propagating out of the Swing event.
			component.getErrorHandler().handleThrowable(vex);
		}
	}
    
    private LabelSpecification getFilterLabel(Specification spc) {
        // Only the nearest label frame ancestor is examined; a hit outside any frame yields null.
        LabelFrameSpecification lfs = (LabelFrameSpecification)spc.findAncestorOfType(LabelFrameSpecification.class);
        if (lfs == null) {
            return null;
        }
        LabelSpecification ls = lfs.getLabelChild();
        if (ls == null) {
            return null;
        }
        // Layer labels qualify at once, without checking their description groups.
        if (ls.getLabelPurpose() == LabelPurposeType.LAYER) {
            return ls;
        }
        // Any other label qualifies if one of its descendant description groups targets a
        // FacetingSpecification; otherwise null is returned.
        DescriptionGroupSpecification[] descriptions = ls.findDescendantsOfType(DescriptionGroupSpecification.class);
        Specification target;
        for (int i=0;i<descriptions.length;i++) {
            target = descriptions[i].getTarget();
            if (target instanceof FacetingSpecification) {
                return ls;
            }
        }
        return null;
    }
    
    private JPopupMenu makeMenuForFacetVariable(FacetDimensionAssignment.FacetActionParameters [] fafdas, String varName, String [] rowLabelNames, String [] colLabelNames, String [] layerLabelNames) {
        JPopupMenu jpm = new JPopupMenu();
        // Adds one item per parameter set, in array order, and every item names the same variable.
        for (int i = 0; i < fafdas.length; i++) {
            FacetDimensionAssignment.FacetActionParameters item = fafdas[i];
            String label = buildLabel(item, varName, rowLabelNames, colLabelNames, layerLabelNames);
            jpm.add(new JMenuItem(makeAction(label, item)));
        }
        return jpm;
    }
    
    private String buildLabel(FacetDimensionAssignment.FacetActionParameters item, String varName, String [] rowLabelNames, String [] colLabelNames, String [] layerLabelNames)
    {
        String label = null;
        FacetMoveType type = item.getMoveType();
        FacetType fromType = item.getFromType();
        // For INNER and OUTER moves, the wording depends on the source facet type: column facets
        // move down or up, row facets move right or left, and any other type moves in or out.
        if (FacetMoveType.INNER.equals(type))
        {
            if (FacetType.COLUMN.equals(fromType)) 
                label = "Move " + varName + " down";
            else if (FacetType.ROW.equals(fromType)) 
                label = "Move " + varName + " right";
            else 
                label = "Move " + varName + " in";
        } else if (FacetMoveType.OUTER.equals(type))
        {
            if (FacetType.COLUMN.equals(fromType))
                label = "Move " + varName + " up";
            else if (FacetType.ROW.equals(fromType))
                label = "Move " + varName + " left";
            else 
                label = "Move " + varName + " out";
        } else if (FacetMoveType.INNERMOST_COLUMN.equals(type)) {
            label = "Move " + varName + " to innermost column";
        } else if (FacetMoveType.INNERMOST_ROW.equals(type)) {
            label = "Move " + varName + " to innermost row";
        } else if (FacetMoveType.OUTER_COLUMN.equals(type)) {
            // toIndex is treated as 1-based here. For example, toIndex 2 names colLabelNames[1],
            // so toIndex must lie between 1 and the array length.
            label = "Move " + varName + " to column outside " + colLabelNames[item.getToIndex()-1];
        } else if (FacetMoveType.OUTER_ROW.equals(type)) {
            label = "Move " + varName + " to row outside " + rowLabelNames[item.getToIndex()-1];
        } else if (FacetMoveType.INNERMOST_LAYER.equals(type)) {
            label = "Move " + varName + " to layer";
        }
        
        // A move type that matches none of the branches leaves the label null.
        return label;
    }
    
    private JPopupMenu makeMenuForLayerVariables(FacetDimensionAssignment fda) {
        JPopupMenu jpm = new JPopupMenu();
        // get all row, column and layer labels so they can be used by the UI.
        String [] rowLabelNames = fda.getLabelsForFacetType(FacetType.ROW);
        String [] colLabelNames = fda.getLabelsForFacetType(FacetType.COLUMN);
        String [] layerLabelNames = fda.getLabelsForFacetType(FacetType.LAYER);
        
        // Holds one inner array of move parameters per layer. The outer index is also used to pick
        // the layer's name.
        FacetDimensionAssignment.FacetActionParameters [][] annoyingNestedArray = fda.getFacetActionParametersForLayers();
        
        for (int i = 0; i < annoyingNestedArray.length; i++) {
            // Relies on layerLabelNames having at least as many entries as there are layer groups.
            String varName = layerLabelNames[i];
            for (int j = 0; j < annoyingNestedArray[i].length; j++) {
                FacetDimensionAssignment.FacetActionParameters item = annoyingNestedArray[i][j];
                String label = buildLabel(item, varName, rowLabelNames, colLabelNames, layerLabelNames);
                jpm.add(new JMenuItem(makeAction(label, item)));
            }
        }
        
        return jpm;
    }
    
    private Action makeAction(String label, FacetDimensionAssignment.FacetActionParameters item) {
        // Copies the source and target facet type and index from the parameters into the action
        // that performs the move.
        MoveFacetDimensionAction mfda = new MoveFacetDimensionAction(item.getFromType(), item.getFromIndex(), item.getToType(), item.getToIndex(), true);
        return new WrappedFacetAction(mfda, label);
    }
    
    
    /**
     * Swing action that shows the given label as its name and defers the move until the menu item
     * is chosen.
     */
    private final class WrappedFacetAction extends AbstractAction{
        
        private final MoveFacetDimensionAction action;
        
        WrappedFacetAction(MoveFacetDimensionAction action, String label) {
            super(label);
            this.action = action;
        }
        
        public void actionPerformed(ActionEvent event) {
            try {
                // Preferred layer targets are added from the live visualization before the
                // specification is read and modified.
                action.augmentPreferredLayerTargets(component.getVisualization());
                VisualizationSpecification spc = component.getVisualization().getSpecification();
                // saveVisualization is called before modify, so it runs while the specification is
                // still unchanged.
                saveVisualization();
                // A null result from modify is treated as no change, so listeners are not
                // notified.
                if(action.modify(spc) == null){
                    return;
                }
                // The flag passes on whether the move also changed styles.
                notifyChanged(action.modifiesStyles());
            } catch (VisualizationException e) {
                component.getErrorHandler().handleThrowable(e);
            }
        }
    }
    
    private boolean processLayers(Point p, VisualizationSpecification vspecification) throws VisualizationException {
        // Assumes the label's top specification contains at least one graph, and uses only the
        // first one found.
        GraphSpecification gs = vspecification.findDescendantsOfType(GraphSpecification.class)[0];
        FacetDimensionAssignment fda = makeAssignment(gs);
        JPopupMenu jpm = makeMenuForLayerVariables(fda);
        jpm.show(component.getJComponent(), p.x, p.y);
        // Always reports success, so a qualifying label hit ends hit processing even when the menu
        // has no items.
        return true;
    }
    
    private boolean processFacets(AxisSpecification axisSpec, Point p) throws VisualizationException {
        // Only axes that sit directly under a facet level are handled; other axes return false so
        // the next hit can be tried.
        if ((axisSpec.getParent() instanceof FacetLevelSpecification))
        {
            Integer nLevel = ((FacetLevelSpecification)axisSpec.getParent()).getLevel();
            // A level without a number cannot be mapped to a facet variable.
            if (nLevel == null)
                return false;
            GraphSpecification base = (GraphSpecification)axisSpec.findAncestorOfType(GraphSpecification.class);
            FacetDimensionAssignment fda = makeAssignment(base);
            FacetDimensionAssignment.FacetActionParameters[] fafdas = fda.getFacetActionParametersForFacetLevel(nLevel);
            // With no possible moves no menu is shown, and false lets the caller try the remaining
            // hits.
            if (fafdas.length < 1)
                return false;
            // get all row, column and layer labels so they can be used by the UI.
            String [] rowLabelNames = fda.getLabelsForFacetType(FacetType.ROW);
            String [] colLabelNames = fda.getLabelsForFacetType(FacetType.COLUMN);
            String [] layerLabelNames = fda.getLabelsForFacetType(FacetType.LAYER);
            
            
            // The facet label for this level names the variable in every menu item.
            String varName = fda.getFacetLabel(nLevel);
            JPopupMenu jpm = makeMenuForFacetVariable(fafdas, varName, rowLabelNames, colLabelNames, layerLabelNames);
            jpm.show(component.getJComponent(), p.x, p.y);
            return true;
        }
        return false;
    }
    
    private FacetDimensionAssignment makeAssignment(GraphSpecification base) throws VisualizationException {
        
        // The graph is canonicalized before its faceting child is read, so the assignment reflects
        // the canonical form. This happens each time a menu is built.
        AbstractFacetVariableAction.canonicalizeGraph(base);
        FacetingSpecification fs = base.getFacetingChild();
        FacetDimensionAssignment fda = new FacetDimensionAssignment(fs);
        return fda;
    }
}
