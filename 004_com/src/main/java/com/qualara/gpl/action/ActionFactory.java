/*
 * Turns a caller's ActionSpecification into an executable action by testing its runtime type in a
 * fixed instanceof chain. It then wraps either the specification itself or values read from it in
 * the matching action class. There are two independent entry points: one yields a
 * SpecificationAction, and the other yields a GplAction that edits a parsed GPL Specification. A
 * specification type that a chain does not know yields null rather than an exception. Neither
 * method keeps state, so calls can come in any order, and an AddPanelActionSpecification is
 * recognised by both, each returning its own kind of action.
 */
package com.qualara.gpl.action;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.element.AddSmoothAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.action.ActionSpecification;
import com.qualara.vis.specification.action.AddDimensionActionSpecification;
import com.qualara.vis.specification.action.AddElementActionSpecification;
import com.qualara.vis.specification.action.AddPanelActionSpecification;
import com.qualara.vis.specification.action.AddVariableActionSpecification;
import com.qualara.vis.specification.action.AddVariableDimensionActionSpecification;
import com.qualara.vis.specification.action.CompoundActionSpecification;
import com.qualara.vis.specification.action.RemoveAestheticActionSpecification;
import com.qualara.vis.specification.action.RemoveDimensionActionSpecification;
import com.qualara.vis.specification.action.RemoveElementActionSpecification;
import com.qualara.vis.specification.action.RemoveGraphActionSpecification;
import com.qualara.vis.specification.action.SetAestheticActionSpecification;
import com.qualara.vis.specification.action.SetGraphTitleActionSpecification;
import com.qualara.vis.specification.action.SetStatisticActionSpecification;
import com.qualara.vis.specification.action.StyleSheetActionSpecification;
import com.qualara.vis.util.Copyright;

/**
 * This class is responsible for instantiating the appropriate implementation of SpecificationAction or GplAction 
 * based on the provided ActionSpecification. 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ActionFactory   
{
    /** 
     * Create/return the appropriate SpecificationAction for the given ActionSpecification (if any exists);
     * otherwise null if no SpecificationAction exists for this ActionSpecification. 
     */
    public static SpecificationAction createSpecificationAction(ActionSpecification specification)
    {
        // Only four specification types have a SpecificationAction here. Each branch copies out
        // just the fields its action constructor takes, so the action is not handed the
        // specification object itself.
        if (specification instanceof SetGraphTitleActionSpecification) 
        {
            SetGraphTitleActionSpecification graphTitleSpec  = (SetGraphTitleActionSpecification)specification;
            SetGraphTitleAction action;
            // A null foot-note flag counts as false, so the label defaults to TITLE; only an
            // explicit true selects FOOTNOTE.
            boolean isFootNote = graphTitleSpec.getIsFootNote() != null && graphTitleSpec.getIsFootNote().booleanValue();
            if(isFootNote)
            	action = new SetGraphTitleAction(graphTitleSpec.getText(), LabelPurposeType.FOOTNOTE);
            else
            	action = new SetGraphTitleAction(graphTitleSpec.getText(), LabelPurposeType.TITLE);
            // The target graph index is set only when the specification carries one; when it is
            // null, the action keeps whatever default its own class uses.
            if(graphTitleSpec.getGraphIndex() != null) {
                Integer graphIndex = graphTitleSpec.getGraphIndex();
                action.setTargetGraphIndex(graphIndex);
            }
            return action;
        }
        else if (specification instanceof StyleSheetActionSpecification) 
            return new StyleSheetAction(((StyleSheetActionSpecification)specification).getStyleSheet());
        else if (specification instanceof SetStatisticActionSpecification) 
            return new AddSmoothAction(((SetStatisticActionSpecification)specification).getSmoother());
    	else if (specification instanceof AddPanelActionSpecification)
    		return new PanelByVariableAction(((AddPanelActionSpecification)specification).getVariableName());
        // Reached for any other specification type, and also for a null argument, since instanceof
        // is false for null.
        return null;
    }
    
    /** 
     * Create/return the appropriate GplAction for the given ActionSpecification (if any exists);
     * otherwise null if no GplAction exists for this ActionSpecification. 
     */
    public static GplAction createGplAction(ActionSpecification specification)
    {
    	// Each GplAction keeps the whole specification and reads it later when modify runs.
    	// Branches are tested top to bottom, so if one listed specification class extended
    	// another, the earlier branch would win, and reordering them could change which action is
    	// built.
    	if(specification instanceof AddDimensionActionSpecification)
        {
        	// This action works on the graph chosen by the specification's optional graph index,
        	// which means the first graph when the index is null, and it throws BadIndexException
        	// when the index exceeds the number of graphs.
        	return new AddDimensionGplAction((AddDimensionActionSpecification)specification);
        }
    	else if(specification instanceof AddVariableDimensionActionSpecification)
    	{
    		return new AddVariableDimensionGPLAction((AddVariableDimensionActionSpecification)specification);
    	}
    	else if(specification instanceof AddVariableActionSpecification)
    	{
    		return new AddVariableGplAction((AddVariableActionSpecification)specification);
    	}
    	else if(specification instanceof RemoveDimensionActionSpecification)
        {
        	return new RemoveDimensionGplAction((RemoveDimensionActionSpecification)specification);
        }
    	else if(specification instanceof AddElementActionSpecification)
    	{
            // When the specification gives no position, the element reuses the first existing
            // element's expression, or "1" if there is none; edge elements are rejected.
            return new AddElementGplAction((AddElementActionSpecification)specification);
    	}
    	else if(specification instanceof RemoveElementActionSpecification)
    	{
            return new RemoveElementGplAction((RemoveElementActionSpecification)specification);
    	}
    	else if(specification instanceof RemoveAestheticActionSpecification)
    	{
    		return new RemoveAestheticGplAction((RemoveAestheticActionSpecification)specification);    		
    	}
    	else if(specification instanceof SetAestheticActionSpecification)
    	{
    		SetAestheticActionSpecification aesSpec = (SetAestheticActionSpecification)specification;
    		return new SetAestheticGplAction(aesSpec);
    	}
    	else if(specification instanceof CompoundActionSpecification)
    	{
    		return new CompoundGplAction((CompoundActionSpecification)specification);
    	}
    	else if(specification instanceof AddPanelActionSpecification)
    	{
    		// This is the same specification type handled by the panel branch of
    		// createSpecificationAction; here it yields the GPL-editing counterpart.
    		return new AddPanelGplAction((AddPanelActionSpecification)specification);
    	}
    	else if(specification instanceof RemoveGraphActionSpecification)
    	{
    		return new RemoveGraphGplAction((RemoveGraphActionSpecification)specification);
    	}
    	
    	// Null means there is no GplAction for this type, including for a null argument; calling
    	// modify on the result without checking would throw a NullPointerException.
    	return null;
    }
}
