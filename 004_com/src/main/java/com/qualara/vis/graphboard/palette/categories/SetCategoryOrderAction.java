/*
 * Turns choices made in the category palette into specification actions on one variable. Each
 * public method builds a single SpecificationAction, targets it at sourceVar, applies it to the
 * graphboard's model and hands any NviznModelException to the graphboard's error handler. Each
 * does nothing when sourceVar or graphboard is null. Category arrays are turned into their values
 * through categories before they are passed on.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.variable.SetAggregationAction;
import com.qualara.vis.action.variable.SetDomainCategoryAction;
import com.qualara.vis.action.variable.SetStatisticVariableSortAction;
import com.qualara.vis.action.variable.SetVariableSortAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

public class SetCategoryOrderAction {
    private final Graphboard graphboard;
    private final VariableSpecification sourceVar;
    /**
     * Used as the sort key in createStatisticAction and as the collapse reference in
     * handleCollapse.
     */
    private final VariableSpecification other;
    private final Categories categories;

    /**
     * Constructs a Set order action
     * 
     * @param graphboard
     *            graphboard
     * @param targetSpec
     *            modifySpecification
     * @param other
     *            the other variable, it is null if there is no other variable
     */
    public SetCategoryOrderAction(final Graphboard graphboard, final VariableSpecification targetSpec, final VariableSpecification other, final Categories categories) {
        this.graphboard = graphboard;
        this.sourceVar = targetSpec;
        this.other = other;
        this.categories = categories;
    }

    /**
     * Performs the modification
     * 
     * @param method
     *            sortMethod
     * @param order
     *            sortOrder
     * @param decreasing
     *            if it is decreasing
     */
    public void modifyOrder(final SortMethodType method, final Category[] order, Boolean decreasing) {
        if (sourceVar == null || graphboard == null) {
            return;
        }

        SpecificationAction action = null;
        // Three cases: a null method sorts by a summary statistic in the given direction; CUSTOM
        // uses the given order as an explicit sort order and ignores decreasing; any other method
        // is passed on together with decreasing.
        if (method == null) {
        	action = createStatisticAction(decreasing);
        } else {
        	if (method == SortMethodType.CUSTOM) {
            	action = new SetVariableSortAction(categories.getValues(order));
        	} else {
        		action = new SetVariableSortAction(method, decreasing);
        	}
        }
        
        try {
        	action.setTargetSpec(sourceVar);
            graphboard.getModel().apply(action);
        } catch (final NviznModelException e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
    
    /**
     * Performs the remove category
     */
    public void handleRemovedCategory(final Category[] removedCategory, boolean isRemove) {	 
    	if (sourceVar == null || graphboard == null) {
            return;
        }
    	
    	SpecificationAction action = null;
    	// isRemove is passed through unchanged; DiagonalCategoryDialog builds the same action with
    	// false when it appends a category.
    	action = new SetDomainCategoryAction(categories.getValues(removedCategory), isRemove);
    	
    	try{
    		action.setTargetSpec(sourceVar);
    		graphboard.getModel().apply(action);
    	} catch (NviznModelException exc) {
    		graphboard.getErrorHandler().handleThrowable(exc);
    	}
    }

    /**
     * Performs the collapse category
     */
    public void handleCollapse(final double percentMinCategory, final Category categoryCollapse, final boolean isSelected) {
    	if (sourceVar == null || graphboard == null) {
            return;
        }

        SpecificationAction action = null;
        VariableSpecification tOther = null;
        // When other is the target variable itself it is dropped, so the aggregation gets no
        // separate reference variable.
        if (other == sourceVar) {
            tOther = null;
        } else {
            tOther = other;
        }
        // Selected gives percent mode with the reference variable; not selected gives no reference
        // and percent mode off, still carrying the threshold and name. categoryCollapse is
        // dereferenced in both branches, so it must not be null.
        if (isSelected) {
            action = new SetAggregationAction(tOther, percentMinCategory, categoryCollapse.getValue(), true/*percentMode*/);
        } else {
            action = new SetAggregationAction(null, percentMinCategory, categoryCollapse.getValue(), false/*percentMode*/);
        }

        try {
            action.setTargetSpec(sourceVar);
            graphboard.getModel().apply(action);
        } catch (NviznModelException exc) {
            graphboard.getErrorHandler().handleThrowable(exc);
        }
    }
    
    /**
     * Finds the summary statistics below sourceVar's parent, which is cast and so must be an
     * AbstractSpecification. Only the first statistic's method is used, and it stays null when
     * none are found. The sort is keyed on other's id when another variable exists, otherwise on
     * sourceVar's own id.
     */
    private SpecificationAction createStatisticAction(Boolean decreasing) {
    	SpecificationAction action = null;
    	SummaryStatisticSpecification[] stats = ((AbstractSpecification) sourceVar.getParent())
                .findTrueDescendantsOfType(SummaryStatisticSpecification.class);
    	
    	 SummaryType method = null;
    	 if (stats.length > 0) {
    		 method = stats[0].getMethod();
         }

         if (other == null) {
             action = new SetStatisticVariableSortAction(sourceVar.getId(), method, decreasing);
         } else {
             action = new SetStatisticVariableSortAction(other.getId(), method, decreasing);
         }
         return action;
    }
}
