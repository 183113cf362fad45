package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A StepSummary object represents the summary of a processor step.
 */
public class StepSummary
{
        /**
         * An enumeration that is used as attribute names in the model.
         */
	public enum StepSummaryAttribute {
	        /**
	         * Constant names are used as attribute names in the model, so renaming one breaks the
	         * match.
	         */
	        stepKey,
	        numOfInputFeatures,
	        numOfOutputFeatures,
	        referenceDate,
	        referenceTime;
	}
	
        /**
         * Represents the processor steps.
         */
	public enum StepKey
	{
                /**
                 * The text fields processor.
                 */
		TextFields,

                /**
                 * The date and time features processor.
                 */
                DateAndTimeFeatures,

                /**
                 * The screen features processor.
                 */
                ScreenFeatures,

                /**
                 * The check type processor.
                 */
                CheckType,

                /**
                 * The outliers processor.
                 */
                Outliers,

                /**
                 * The missing values processor.
                 */
                MissingValues,

                /**
                 * The step for the target.
                 */
                Target,

                /**
                 * The step for the categorical features.
                 */
                CategoricalFeatures,

                /**
                 * The step for the continuous features.
                 */
                ContinuousFeatures
	}
	
	private final StepKey stepKey;
	private final int numOfInputFeatures;
	private final int numOfOutputFeatures;
	private String referenceDate;
	private String referenceTime;
	
	/**
	 * Keyed by reason, so each step holds at most one action per ReasonKey.
	 */
	private Map<Action.ReasonKey, Action> actionMap;

	/**
	 * Creates a new StepSummary object.
	 *
         * @param stepKey The StepKey value of the step.
         * @param numOfInputFeatures The number of input features.
         * @param numOfOutputFeatures The number of output features.
	 */
	public StepSummary( StepKey stepKey, int numOfInputFeatures, int numOfOutputFeatures ) {
		
		this.actionMap = new HashMap<Action.ReasonKey, Action>();
		this.stepKey = stepKey;
		this.numOfInputFeatures = numOfInputFeatures;
		this.numOfOutputFeatures = numOfOutputFeatures;
	}

	/**
	 * Returns the StepKey associated to the step.
	 */
	public StepKey getStepKey() {
		
		return stepKey;
	}
	
	/**
	 * Returns the number of input features.
	 */
	public int getNumOfInputFeatures() {
		
		return numOfInputFeatures;
	}
	
	/**
	 * Returns the number of output fields.
	 */
	public int getNumOfOutputFeatures() {
		
		return numOfOutputFeatures;
	}

	/**
	 * Returns the reference date of the step.
	 */
	public String getReferenceDate() {

	        return referenceDate;
	}
	
	public void setReferenceDate(String referenceDate) {

	        this.referenceDate = referenceDate;
	}

	/**
	 * Returns the reference time of the step.
	 */
	public String getReferenceTime() {
		
		return referenceTime;
	}
	
	public void setReferenceTime(String referenceTime) {
		
		this.referenceTime = referenceTime;
	}
	
	/**
	 * Adds an action to the this StepSummary.
	 *
	 * @param action The action.
	 */
	public void addAction( Action action ) {
		
		// Null actions are ignored; a second action with the same ReasonKey replaces the first.
		if (null != action)
			actionMap.put(action.getReasonKey(), action);
	}
	
	/**
	 * Returns all actions that are associated to this StepSummary.
	 */
	public List<Action> getActions() {
		
		// Returns a new list in HashMap order, so the order is not fixed and changes to it do not
		// reach the map.
		List<Action> listAction = new ArrayList<Action>();
		
		listAction.addAll(actionMap.values());
		
		return listAction;
	}
	
	/**
	 * Returns the action for a certain reason that is associated to this StepSummary.
	 *
	 * @param reasonKey The ReasonKey value that is associated to the action.
	 */
	public Action getAction( Action.ReasonKey reasonKey ) {
		
		return actionMap.get(reasonKey);
	}

}
