package com.qualara.vis.graphboard.template;

/**
 * Immutable event class representing events in the state of a TemplateModel.
 * The event contles one or more event types, each of which is represented by 
 * a sinlgeton instance of the Event.Type enumeration as follows: 
 * <ul>
 *     <li>SELECTED_TEMPLATE_CHANGED - the selected template within the set of "current" templates has changed
 *     <li>SET_OF_TEMPLATES_CHANGED - the overall set of templates has changed (but not necessarily the current set)
 *     <li>SELECTABLE_TEMPLATES_CHANGED - the set of current templates has changed
 *     <li>SELECTED_VARAIBLES_CHANGED -  the selected variable set has changed
 *     <li>SELECTED_SUMMARY_CHANGED - the summary table variable has changed
 *     <li>SPECIFICATION_BUILDABLE_CHANGED - whether a specification can be built has changed
 *     <li>MODEL_RESET - the state of the model has reset itself
 *     <li>VARIABLE_TYPE_CHANGED - the type of a field was changed while a template was attached to the model
 *     <li>FIELD_SET_CHANGED - the selected field set has changed
 *     <li>TEMPLATE_POPULATED - a template has been populated in the model
 *     <li>TITLES_POPULATED - title information has been populated in the model
 *     <li>ALLOWS_FAKE_VARIABLES- the whether the template model permits fake variable sets has changed 
 *     <li>OPTIONAL_AESTHETICS - the set of optional aesthetics has changed
 * </ul>
 */
public class TemplateModelEvent {
	
	//---- Constants
	
	/**
	 * Sinlgeton event types for use with this event class.
	 */
	public enum Type {
		/** 
		 * the selected template within the set of "current" templates has changed
		 */
		SELECTED_TEMPLATE_CHANGED,
		/** 
		 * the overall set of templates has changed (but not necessarily the current set)
		 */
		SET_OF_TEMPLATES_CHANGED,
		/** 
		 * the set of current templates has changed
		 */
		SELECTABLE_TEMPLATES_CHANGED,
		/** 
		 * the selected variable set has changed
		 */
		SELECTED_VARAIBLES_CHANGED,
		/** 
		 * the summary table variable has changed
		 */
		SELECTED_SUMMARY_CHANGED,
		/** 
		 * whether a specification can be built has changed
		 */
		SPECIFICATION_BUILDABLE_CHANGED,
		/** 
		 * the state of the model has reset itself
		 */
		MODEL_RESET,
		/** 
		 * the type of a field was changed while a template was attached to the model
		 */
		VARIABLE_TYPE_CHANGED,
		/** 
		 * the selected field set has changed
		 */
		FIELD_SET_CHANGED, 
		/** 
		 * the a template has been populated in teh model
		 */
		TEMPLATE_POPULATED, 
		/** 
		 * title information has been populated in the model
		 */
		TITLES_POPULATED,
		/** 
		 * the whether the template model permits fake variable sets has changed
		 */
		ALLOWS_FAKE_VARIABLES,
		/** 
		 * the set of optional aesthetics has changed 
		 */
		OPTIONAL_AESTHETICS, 
		/** 
		 * panel variables have been set
		 */
		PANELING, 
		/** 
		 * animation variable has been set
		 */
		ANIMATION,
		/**
		 * map data key has been changed
		 */
		MAP_DATA_KEY_CHANGED,
		/**
		 * map has been changed
		 */
		MAP_CHANGED,
		/**
		 * data key has been changed in detail tab
		 */
		DATA_KEY_CHANGED_DETAILTAB
	}
		

	//---- Members
	
	/** the source of the events */
	private Object source;
	
	/** the list of events */
	private Type[] events;
	

	//---- Constructors
	
	/**
	 * Constructs a model event with an event source and a single event
	 * @param source the source of the events
	 * @param event an event type
	 */
	TemplateModelEvent(Object source, Type event) {
		this.source = source;
		// The single event is wrapped in a one-element array, so every query method walks the same
		// array form as the multi-event constructor.
		this.events = new Type[] {event};
	}
	
	/**
	 * Constructs a model event with an event source and a list of events
	 * @param source the source of the events
	 * @param events a list of event types 
	 */
	TemplateModelEvent(Object source, Type[] events) {
		this.source = source;
		// The caller's array is kept as given, so later changes to it show through this event; a
		// null array makes every query method throw, and an empty array makes every is-method
		// return false.
		this.events = events;
	}
	
	
	//---- Getter Methods
	
	/**
	 * @return the source of the events
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * @return the array of event types
	 */
	public Type[] getEvents() {
		// The internal array itself is returned, so a caller that writes into it changes what the
		// query methods report for every other listener.
		return events;
	}
	
	/**
	 * @return true if the event list contains the specified event type
	 */
	private boolean containsType(Type eventType) {
		// A linear scan with identity comparison, which is exact because enum constants are
		// singletons; duplicate types in the array do no harm.
		for (Type event : events)
			if (event == eventType)
				return true;
		return false;
	}
	
	//------ API methods 
	
	/**
	 * @return true if the only event that has fired is the TEMPLATE_POPULATED event.
	 */
	public boolean isOnlyTemplatePopulate() {
		// Length is checked first, so an array holding TEMPLATE_POPULATED twice, or with any other
		// type, answers false.
		return (events.length == 1 && containsType(Type.TEMPLATE_POPULATED));
	}

	/**
	 * @return  true if OPTIONAL_AESTHETICS event or isOnlyTemplatePopulate() 
	 */
	public boolean isOptionalAesthetics() {
		// A lone TEMPLATE_POPULATED counts as an aesthetics change, but TEMPLATE_POPULATED
		// combined with other types does not unless OPTIONAL_AESTHETICS is also present.
		return (containsType(Type.OPTIONAL_AESTHETICS) || isOnlyTemplatePopulate());
	}
	
	/**
	 * Tests for FIELD_SET_CHANGED or VARIABLE_TYPE_CHANGED. A variable type change implies a field
	 * set change (because a categorical variable could become a scale variable, for example).
	 * @return true if field set has changed
	 */
	public boolean isFieldSetChanged() {
		return (containsType(Type.FIELD_SET_CHANGED) || containsType(Type.VARIABLE_TYPE_CHANGED));
	}

	/**
	 * @return true if the list of selected fields should be updated
	 */
	public boolean isSelectedVariablesChanged() {
		// Reset and template population also count here, so listeners refresh the selected fields
		// without the model having to fire SELECTED_VARAIBLES_CHANGED separately.
		return (containsType(Type.SELECTED_VARAIBLES_CHANGED)
			|| containsType(Type.VARIABLE_TYPE_CHANGED)
			|| containsType(Type.MODEL_RESET)
			|| containsType(Type.TEMPLATE_POPULATED));
	}

	/**
	 * @return true if the type of a variable has changed
	 */
	public boolean isVariableTypeChanged() {
		return (containsType(Type.VARIABLE_TYPE_CHANGED));
	}
	
	/**
	 * @return true if model has been issued as a TEMPLATE_POPULATED event
	 */
	public boolean isTemplatePopulated() {
		return containsType(Type.TEMPLATE_POPULATED);
	}
	
	/**
	 * @return true if the selected template has changed
	 */
	public boolean isSelectedTemplateChanged() {
		// Reset and population are folded in, so a listener that only checks this method still
		// reacts to a fresh or repopulated template.
		return (containsType(Type.SELECTED_TEMPLATE_CHANGED)
			|| containsType(Type.MODEL_RESET)
			|| containsType(Type.TEMPLATE_POPULATED));
	}

	/**
	 * @return true if the set of can[didate templates has changed
	 */
	public boolean isSelectableTemplatesChanged() {
		return (containsType(Type.SELECTABLE_TEMPLATES_CHANGED)
			|| containsType(Type.TEMPLATE_POPULATED));
	}

	/**
	 * @return true if the overall list of templates has changed
	 */
	public boolean isSetOfTemplatesChanged() {
		return (containsType(Type.SET_OF_TEMPLATES_CHANGED));
	}

	/**
	 * @return true if the selected summary field has changed
	 */
	public boolean isSelectedSummaryChanged() {
		// A change of selected template also reports a summary change, since the summary field
		// belongs to the selected template.
		return (containsType(Type.SELECTED_SUMMARY_CHANGED)
			|| containsType(Type.SELECTED_TEMPLATE_CHANGED)
			|| containsType(Type.MODEL_RESET)
			|| containsType(Type.TEMPLATE_POPULATED));
	}

	/**
	 * @return true if whether a specification can be built  has changed
	 */
	public boolean isSpecificationBuildableChanged() {
		// Population counts as a buildability change, so listeners recheck buildability whenever a
		// template is populated.
		return (containsType(Type.SPECIFICATION_BUILDABLE_CHANGED)
			|| containsType(Type.TEMPLATE_POPULATED));
	}

	/**
	 * @return true if the model has reset
	 */
	public boolean isModelReset() {
		return (containsType(Type.MODEL_RESET));
	}
	
	/**
	 * Is this event signalling that title information has been populated in the model
	 * @return true if titles has changed
	 */
	public boolean isTitlesPopulated() {
		return containsType(Type.TITLES_POPULATED);
	}
	
	/**
	 * Is this event signalling fake variables are allowed
	 * @return true if ALLOWS_FAKE_VARIABLES
	 */
	public boolean allowsFakeVariables() {
		// This only reports that an ALLOWS_FAKE_VARIABLES event is present, not whether fake
		// variables are actually permitted.
		return containsType(Type.ALLOWS_FAKE_VARIABLES);
	}

	/**
	 * @return true if MAP_DATA_KEY_CHANGED
	 */
	public boolean isMapDataKeyChanged() {
		return (containsType(Type.MAP_DATA_KEY_CHANGED));
	}
	
	/**
	 * @return true if MAP_CHANGED
	 */
	public boolean isMapChanged() {
		return (containsType(Type.MAP_CHANGED));
	}
	
	/**
	 * @return true if DATA_KEY_CHANGED_DETAILTAB
	 */
	public boolean isDataKeyChangedInDetailTab() {
		return (containsType(Type.DATA_KEY_CHANGED_DETAILTAB));
	}

}
