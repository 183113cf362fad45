/*
 * Matches data-source variables (ZoneVariable) to a template's required variables, and converts in
 * both directions between such a match and a VisualizationSpecification.
 * isConstructableWithVariables, findBestFit and findBestFitOfUnused decide which variables can
 * fill which template slots. makeVisualizationSpecification turns a finished match into a spec: it
 * builds a name-to-specification parameter map, lets the template build the spec, then applies a
 * fixed sequence of actions to it. populateModelFromVisualizationSpecification reads an existing
 * spec back into a ModelData, whose reset() pushes it into a BuildableTemplate. All methods are
 * static and share only the string constants below.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.guide.SetTitleAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.action.variable.DefineMultipleResponseVariableAction;
import com.qualara.vis.action.variable.MakeConstantVariableForAction;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateNameConverter;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.template.VisualizationTemplateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is package private, its function is not for external use
 */
class VariableMatcher {
    /**
     * Key looked up in a variable's extension specifications by addPanel to recognise a paneling
     * variable.
     */
    private static final String PURPOSE = "purpose"; //$NON-NLS-1$
    /**
     * Values stored under PURPOSE that mark a variable as paneling across or down; addPanel
     * compares them with equals.
     */
    private static final String CLEM_PANEL_ACROSS = "panel_Across"; //$NON-NLS-1$
    private static final String CLEM_PANEL_DOWN = "panel_Down"; //$NON-NLS-1$
    /**
     * Key and value of the extension that addDummyExtension attaches to placeholder variables and
     * that isDummyVar checks.
     */
    private static final String DUMMY = "dummy"; //$NON-NLS-1$
    private static final String TRUE = "true"; //$NON-NLS-1$

	/**
	 * True only when each required template variable can get its own zone variable and every given
	 * zone variable is used. The passes run from strict to loose, so a flexible slot cannot take
	 * the only variable that a strict slot could use. Example: with variables [cat, num], and
	 * slots "either" and "categorical": if "either" ran first it would take cat, and "categorical"
	 * would find nothing. In this order "categorical" takes cat and "either" takes num.
	 */
	static boolean isConstructableWithVariables(final Template template, final ZoneVariable[] variables) {
		// Null template, null array or an empty array can never be constructed.
		if ((template == null) || (variables == null) || (variables.length < 1)) {
			return false; 
		}
		TemplateVariable[] tmpVars = template.getRequiredVariables();
		// active[k] records that variables[k] has been consumed; the final loop requires all of
		// them to be true.
		boolean[] active = new boolean[variables.length];
		for (int i=0; i<tmpVars.length; i++) {
			TemplateVariable tmpVar = tmpVars[i];
			// Multi-variable slots take any number of variables and are handled in the third pass.
			if (tmpVar.getMultiMethod() != null) {
				continue;
			}
			// Slot that accepts only continuous variables. A slot that accepts neither kind
			// matches no branch in any pass and is skipped.
			if (tmpVar.mayBeContinuous() && !tmpVar.mayBeCategorical()) {
				int avi = findMatch(variables, active, false, tmpVar.getMinimumMeasurementLevel());
				if (avi < 0) {
					return false;
				}
				active[avi] = true;
			} else if (!tmpVar.mayBeContinuous() && tmpVar.mayBeCategorical()) {
				int avi = findMatch(variables, active, true, tmpVar.getMinimumMeasurementLevel());
				if (avi < 0) {
					return false;
				}
				active[avi] = true;
			}
		}
		// first got the pure ones, now do the ones with some flexibility
		for (int i=0; i<tmpVars.length; i++) {
			TemplateVariable tmpVar = tmpVars[i];
			if (tmpVar.getMultiMethod() != null) {
				continue;
			}
			if (tmpVar.mayBeContinuous() && tmpVar.mayBeCategorical()) {
				// Flexible slots take the first unconsumed variable regardless of its type or
				// measurement level.
				int avi = findMatch(variables, active);
				if (avi < 0) {
					return false;
				}
				active[avi] = true;
			}
		}
		// now do the multiVars, which are just variables matching the specified criteria
		for (int i=0; i<tmpVars.length; i++) {
			TemplateVariable tmpVar = tmpVars[i];
			if (tmpVar.getMultiMethod() == null) {
				continue;
			}
			int numMatches = 0;
			// A multi slot accepting both kinds claims every variable, so any leftover variable
			// counts as used.
			if (tmpVar.mayBeContinuous() && tmpVar.mayBeCategorical()) {
				for (int k=0; k<variables.length; k++) {
					active[k] = true;
				}
				numMatches = variables.length;
			} else {
				// Variables already consumed by a single slot can be counted again here; the loop
				// does not skip active entries.
				boolean needsCategorical = !tmpVar.mayBeContinuous();
				for (int k=0; k<variables.length; k++) {
					if (matches(variables[k], needsCategorical, tmpVar.getMinimumMeasurementLevel())) {
						active[k] = true;
						numMatches += 1;
					}
				}
			}
			// A multi slot needs at least two matching variables; one match is not enough.
			if (numMatches < 2) {
				return false;
			}
		}
		// now see if ALL of the vars are active (which is a requirement)
		for (int i=0; i<active.length; i++) {
			if (!active[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the index of the first unconsumed variable, or -1 when all are consumed.
	 */
	private static int findMatch(final ZoneVariable[] variables, final boolean[] active) {
		for (int i=0; i<variables.length; i++) {
			if (active[i]) {
				continue;
			}
			return i;
		}
		return -1;
	}
	
	/**
	 * Loose test: the variable's type must allow the requested kind, even if it also allows the
	 * other. A null variable or null type fails. A minimum measurement level, when given, must not
	 * be weaker than the variable's level.
	 */
	private static boolean matches(final ZoneVariable zoneVariable, final boolean mayBeCategorical, final MeasurementLevel minimum) {
		if (zoneVariable == null) {
			return false;
		}
		VariableType var = zoneVariable.getVariableType();
		if (var == null) {
			return false;
		}
		if (minimum != null) {
			MeasurementLevel ml = var.getMeasurementLevel();
			if (ml.weakerThan(minimum)) {
				return false;
			}
		}
		if (mayBeCategorical) {
			return var.mayBeCategorical();
		}
		return var.mayBeContinuous();
	}
	
    /**
     * Strict test: same checks as matches, but the type must allow only the requested kind. A type
     * that may be both categorical and continuous fails here.
     */
    private static boolean matchesRequired(final ZoneVariable zoneVariable, final boolean mayBeCategorical, final MeasurementLevel minimum) {
        if (zoneVariable == null) {
            return false;
        }
        VariableType var = zoneVariable.getVariableType();
        if (var == null) {
            return false;
        }
        if (minimum != null) {
            MeasurementLevel ml = var.getMeasurementLevel();
            if (ml.weakerThan(minimum)) {
                return false;
            }
        }
        if (mayBeCategorical) {
            return var.mayBeCategorical() && !var.mayBeContinuous();
        }
        return var.mayBeContinuous() && !var.mayBeCategorical();
    }
	
	/**
	 * Returns the first unconsumed variable that strictly matches, else the first that loosely
	 * matches, else -1. Example: a categorical slot with variables [either-type, pure categorical]
	 * gets index 1. Index 0 then stays free for a flexible slot.
	 */
	private static int findMatch(final ZoneVariable[] variables, final boolean[] active, final boolean mayBeCategorical, final MeasurementLevel minimum) {
        for (int i=0; i<variables.length; i++) {
            if (active[i]) {
                continue;
            }
            if (matchesRequired(variables[i], mayBeCategorical, minimum)) {
                return i;
            }
        }
        // Didn't find exact match, so find first possible match
        for (int i=0; i<variables.length; i++) {
            if (active[i]) {
                continue;
            }
            if (matches(variables[i], mayBeCategorical, minimum)) {
                return i;
            }
        }
        return -1;
	}
	
	/**
	 * Each step after template.makeSpecification modifies the spec left by the previous step.
	 * Paneling and aesthetics add variables after the reorder, so those variables follow the
	 * template's own variables. Back planes are handled only after paneling may have added
	 * faceting.
	 */
	static VisualizationSpecification makeVisualizationSpecification(final DataSpecification couchDataSpec,
																	 final Template template,
																	 final SummaryType summaryStat,
																	 final boolean isPerCase,
                                                                     final Map<String, ZoneVariable> options,
                                                                     final Map<TemplateVariable, ZoneVariable> varMap,
                                                                     final TemplateVariable tMulti,
                                                                     final List<ZoneVariable> multiVars,
                                                                     final Map<LabelPurposeType,String> titleMap,
                                                                     final boolean addTitles,
                                                                     final List<ZoneVariable> mrVariables,
                                                                     final boolean addDummies) throws VisualizationException {

        // Works on a clone of the caller's data spec, with the id explicitly set to the
        // original's. Variable specs created below point at that clone.
        String couchID = couchDataSpec.getId();
        DataSpecification couchDataSpecClone = (DataSpecification) couchDataSpec.clone();
        SpecificationConverter.setId(couchDataSpecClone, couchID);
        // May swap an empty multi list for a one-element list holding a placeholder field.
        List<ZoneVariable> multiVarsAddOn = addDummyFieldIfAppropriateForMultiVarTemplate(template, multiVars, addDummies);
        // Filled by getTemplateParameters with the component variables of any multiple response
        // variables. They are added to the spec only after the reorder step.
        List<SourceVariableSpecification> mrPartSpecs = new ArrayList<SourceVariableSpecification>();
        Map<String, Object> parameters = getTemplateParameters(couchDataSpecClone, varMap, tMulti, multiVarsAddOn, mrPartSpecs, mrVariables);

        // Gives every template variable still missing from the map a placeholder spec, so the
        // template has a value for each name.
        addDummyFieldsWhenAppropriate(template, addDummies, parameters, couchDataSpecClone);
		VisualizationSpecification visSpec = template.makeSpecification(parameters);
		reorderVariableSpecificationsToMatchTemplateVariablesOrder(visSpec, template);
		addMrPartVariableSpecs(visSpec, mrPartSpecs);
        addSummary(visSpec, summaryStat, isPerCase);
        addPaneling(visSpec, options, couchDataSpecClone);
        // Back planes are handled for each graph in the spec, not just the first.
        GraphSpecification[] gspecs = visSpec.findDescendantsOfType(GraphSpecification.class);
        for (GraphSpecification gspec: gspecs){
            ActionHelper.handleBackPlanes(gspec);
        }
        addAxisLabels(visSpec);
        addAesthetics(visSpec, options, couchDataSpecClone);
        addAnimation(visSpec, options);
        if (addTitles){
            addTitles(visSpec, titleMap);
        }
        
		return visSpec;
	}
	
	/**
	 * Only a MultiVarTemplate with addDummies set and no variables gets a one-element list holding
	 * a placeholder with an empty name. In every other case the input is returned as is, including
	 * null.
	 */
	private static List<ZoneVariable> addDummyFieldIfAppropriateForMultiVarTemplate(final Template template, List<ZoneVariable> multiVars, final boolean addDummies) {
	    if (template instanceof MultiVarTemplate && addDummies && (multiVars == null || multiVars.isEmpty())){
	        // Multi var template with no variables selected, so placeholder will be used in GPL
	        multiVars = new ArrayList<ZoneVariable>();
	        multiVars.add(GraphboardField.getDummyField("")); //$NON-NLS-1$
	    }
	    return multiVars;
    }

    /**
     * Runs only when addDummies is set. Each required template variable without a parameter entry
     * gets a source variable with an empty name. It is continuous if the template variable may be
     * continuous, and categorical otherwise. It is tagged as dummy so isDummyVar can recognise it
     * when the spec is read back.
     */
    private static void addDummyFieldsWhenAppropriate(final Template template, final boolean addDummies, final Map<String, Object> parameters, final DataSpecification couchDataSpecClone) {
        // When dealing with single var (or fixed var) templates and addDummies is true, we need to go through all template variables
        // and make sure each one has a source (dummy) variable associated with it.
        if (addDummies){
            TemplateVariable[] variables = template.getRequiredVariables();
            for (TemplateVariable tempVar: variables){
                Object object = parameters.get(tempVar.getName());
                if (object == null){
                    SourceVariableSpecification sourceVariableSpecification = null;
                    if (tempVar.mayBeContinuous()){
                        sourceVariableSpecification = new SourceVariableSpecification("", couchDataSpecClone);                 //$NON-NLS-1$
                    }else{
                        sourceVariableSpecification = new SourceVariableSpecification("", couchDataSpecClone, true);    //$NON-NLS-1$
                    }
                    addDummyExtension(sourceVariableSpecification);
                    parameters.put(tempVar.getName(), sourceVariableSpecification);
                }
            }
        }
    }

    /**
     * Appends the component specs in the order collected, after the template-ordered variables.
     */
    private static void addMrPartVariableSpecs(final VisualizationSpecification visSpec, final List<SourceVariableSpecification> mrPartSpecs) {
		for (Iterator<SourceVariableSpecification> it = mrPartSpecs.iterator(); it.hasNext();) {
			visSpec.addVariable(it.next());
		}
	}
	
	/**
	 * Applies each non-empty title through SetPageTitleAction. Then a label is removed when its
	 * purpose received no title, it is not attached to any side of a graph, and its parent is not
	 * an animation target frame.
	 */
	private static void addTitles(final VisualizationSpecification visSpec, final Map<LabelPurposeType,String> titleMap) throws VisualizationException {
	    LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);
	    List<LabelPurposeType> purposes = new ArrayList<LabelPurposeType>();
        Iterator<LabelPurposeType> it = titleMap.keySet().iterator();
	    while (it.hasNext()){
	        LabelPurposeType type = it.next();
	        String string = titleMap.get(type);
	        if (string != null & !"".equals(string)){ //$NON-NLS-1$
	            SetPageTitleAction action = new SetPageTitleAction(string, type);
	            action.modify(visSpec);
	            purposes.add(type);
	        }
	    }
	    // Collects labels attached to the top, bottom, left and right of every graph; these are
	    // always kept.
	    GraphSpecification[] graphs = visSpec.findDescendantsOfType(GraphSpecification.class);
	    List<LabelSpecification> inBody = new ArrayList<LabelSpecification>();
	    for (GraphSpecification graph: graphs){
	        addAttachedLabel(inBody, graph, LocationPartType.TOP);
	        addAttachedLabel(inBody, graph, LocationPartType.BOTTOM);
	        addAttachedLabel(inBody, graph, LocationPartType.LEFT);
	        addAttachedLabel(inBody, graph, LocationPartType.RIGHT);
	    }
		// Looked up once so each label's animation check reuses the same array.
		AnimationSpecification[] animationSpecificationArray = visSpec
				.findDescendantsOfType(AnimationSpecification.class);
	    for (LabelSpecification label: labels){
	        // A label survives if its purpose was given a title or it sits next to a graph.
	        if (!(purposes.contains(label.getLabelPurpose())|inBody.contains(label))){
	        	// most of the time, we probably just want to remove the label --
	        	// unless it's used as a way for animating something
	        	if (!isAnimationTarget(animationSpecificationArray, label)) {
	        		RemoveTargetAction removeAction = new RemoveTargetAction(label);
	        		removeAction.modify(visSpec);
	        	}
	        }
	    }
	}
	
	/**
	 * Compares the label's parent with each animation's target frame by object identity, not
	 * equals.
	 */
	private static boolean isAnimationTarget(
			AnimationSpecification[] animations, LabelSpecification label) {
		Specification parent = label.getParent();
		for (AnimationSpecification a : animations) {
			if (parent == a.getTargetFrame())
				return true;
		}
		return false;
	}

	/**
	 * Collects the labels attached to the given side of a graph.
	 * @param inProximity list the attached labels are added to
	 * @param graph the graph whose attached labels are looked up
	 * @param type the side of the graph
	 */
	private static void addAttachedLabel(
            final List<LabelSpecification> inProximity, final GraphSpecification graph, final LocationPartType type) {
	    @SuppressWarnings("unchecked")
        List<LabelFrameSpecification> labels = SetTitleAction.findAttachedLabelSpecs(graph, type);
	    for (Iterator<LabelFrameSpecification> i = labels.iterator(); i.hasNext();) {
	        LabelFrameSpecification element = i.next();
            LabelSpecification labelChild = element.getLabelChild();
            // Frames without a label child contribute nothing.
            if (labelChild != null){
                inProximity.add(labelChild);
            }
        }
    }

	/**
	 * Maps each template variable name to one VariableSpecification, and the multi variable name
	 * to an array of them. Multiple response zone variables become
	 * MultipleResponseVariableSpecifications, and their components are appended to partVars for
	 * the caller.
	 */
	private static Map<String, Object> 	getTemplateParameters(final DataSpecification couchDataSpec,
																			final Map<TemplateVariable, ZoneVariable> varMap, 
																			final TemplateVariable tMulti,
																			final List<ZoneVariable> multiVars,
																			final List<SourceVariableSpecification> partVars,
                                                                            final List<ZoneVariable> mrVariables) {
		
		Map<String, Object> result = new HashMap<String, Object>();
        for(TemplateVariable templateVariable : varMap.keySet()) {
            final ZoneVariable zoneVariable = varMap.get(templateVariable);
            VariableSpecification variableSpec;
            if (zoneVariable.getMrComponents() == null){
                // The field is requested as categorical exactly when the template slot cannot take
                // continuous data.
                boolean categorical = !templateVariable.mayBeContinuous();
                // Every plain required field that has to be created new gets its template variable's
                // name as id; a field already present in the data specification is reused with its own id.
                variableSpec = getSourceVariableSpecification(zoneVariable, couchDataSpec, categorical, templateVariable.getName());
            }else{
                variableSpec = getMultiResponseVariable(zoneVariable, partVars, couchDataSpec, mrVariables);
            }
            result.put(templateVariable.getName(), variableSpec);
        }
		
		// Without a multi slot or multi variables the map holds only the single slots.
		if (tMulti == null || multiVars == null || multiVars.isEmpty()) {
			return result;
		}
		
		// Elements get ids made of the multi name plus a 1-based index; see
		// getArrayOfSourceVariables.
		VariableSpecification[] specArray = getArrayOfSourceVariables(multiVars, couchDataSpec, tMulti);
		
		result.put(tMulti.getName(), specArray);
		return result;
	}
	
	/**
	 * Builds a throwaway spec from placeholder columns and reads the summary method of the first
	 * element of the first graph. Returns null when there is no summary or when building throws a
	 * VisualizationException.
	 */
	static SummaryType getDefaultSummary(Template template) {
		Map<String, Object> map = setupForDummyVisualizationSpecification(template);
		try {
			VisualizationSpecification vis = template.makeSpecification(map);
			GraphSpecification[] graphSpecs = vis.findDescendantsOfType(GraphSpecification.class);
			ElementSpecification spec = graphSpecs[0].getElementSpecifications()[0];
			SummaryStatisticSpecification statSpec = ActionHelper.getSummaryStatisticSpec(spec);
			if (statSpec == null) {
				return null;
			}
			return statSpec.getMethod();
		} catch (VisualizationException ex) {
			return null;
		}
	}
	
	/**
	 * Same placeholder build as getDefaultSummary, returning the whole spec, or null on either
	 * caught exception.
	 */
	static VisualizationSpecification getDummyVisualizationSpecification(Template template) {
		Map<String, Object> map = setupForDummyVisualizationSpecification(template);
		try {
			VisualizationSpecification vis = template.makeSpecification(map);
			return vis;
		} catch (VisualizationException ex) {
			return null;
		} catch (SpecificationException ex) {
			return null;
		}
	}
	
	/**
	 * Every template variable, including a multi slot, gets a single spec. Slots that may be
	 * continuous share one numeric column spec; all others share one categorical column spec. Both
	 * come from a user source rather than the real data, so the result is only useful for reading
	 * template defaults.
	 */
	private static Map<String, Object> setupForDummyVisualizationSpecification(Template template) {
		TemplateVariable[] tmpVars = template.getRequiredVariables();
		UserSourceSpecification usrSpec = new UserSourceSpecification("dummyDataUserSrc"); //$NON-NLS-1$
		SourceVariableSpecification numberSpec = new SourceVariableSpecification("numberColumn", usrSpec); //$NON-NLS-1$
		SourceVariableSpecification categorySpec = new SourceVariableSpecification("categoryColumn", usrSpec, true); //$NON-NLS-1$
		
		Map<String, Object> map = new HashMap<String, Object>();
		for (TemplateVariable var: tmpVars) {
			if (var.mayBeContinuous()) {
				map.put(var.getName(), numberSpec);
			} else {
				map.put(var.getName(), categorySpec);
			}
		}
		return map;
	}
	
	/*
	 * The reqVariableSpecs HAVE to be in the VisualizationSpecification in the same
	 * order as the template requires. 
	 */
	private static void reorderVariableSpecificationsToMatchTemplateVariablesOrder(VisualizationSpecification visualizationSpec, Template template){
		// Empties the spec's variables into a map keyed by id. It re-adds those whose id equals a
		// required template variable name, in template order, then adds the rest in HashMap order.
		// Example: template order [x, y] and specs [y, x, colour] gives x, y, colour. Multi specs
		// with ids like series1 never equal a template name and land in the remainder.
		Map<String, VariableSpecification> variableSpecMap = new HashMap<String, VariableSpecification>();
		for(VariableSpecification element : visualizationSpec.getVariableSpecifications()) {
			variableSpecMap.put(
					element.getId(), 
					element);
			visualizationSpec.remove(element);
		}
		for(TemplateVariable templateVariable : template.getRequiredVariables()) {
			VariableSpecification variableSpec = 
				variableSpecMap.remove(templateVariable.getName());
			if (variableSpec != null) {
				visualizationSpec.addVariable(variableSpec);
			}
		}
		for(VariableSpecification element : variableSpecMap.values()) {
			visualizationSpec.addVariable(element);
		}
	}
	
	static void addSummary(final VisualizationSpecification visSpec, final SummaryType summary, final boolean isPerCase) throws VisualizationException {
		// A null summary leaves the template's own statistic untouched.
		if (summary == null){
			return;
		}
		SetSummaryStatisticAction action = new SetSummaryStatisticAction(summary, Boolean.valueOf(isPerCase));
		action.modify(visSpec);
	}
	
	/**
	 * Reverse of makeVisualizationSpecification. Returns null when no template in the list matches
	 * the spec's creator extension. The template must be set before setRequiredVariables, which
	 * reads it. Titles are stored only when they differ from the template's current titles, so
	 * otherwise ModelData.titles stays null.
	 */
	static ModelData populateModelFromVisualizationSpecification(VisualizationSpecification visSpec,
			List<ZoneVariable> exclusionVariables,
			List<BuildableTemplate> templateList, boolean addDummies) throws VisualizationTemplateException {
		ModelData model = new ModelData();
		BuildableTemplate bt = findTemplate(visSpec, templateList);
		if (bt == null) {
			return null;
		}
		model.setTemplate(bt);
		model.setSummary(getSummaryStatistic(visSpec));
		Map<String, SourceVariableSpecification> sourceVarSpecs = getSourceVariableSpecificationMap(visSpec);
		Map<String, ZoneVariable> zoneVarMap = getZoneVariableMap(exclusionVariables);
		model.setRequiredVariables(sourceVarSpecs, zoneVarMap, addDummies);
		Map<String, ZoneVariable> optionsMap = makeOptionMap(visSpec, zoneVarMap, bt.getTemplate(), addDummies,
		        exclusionVariables);
		model.setOptionsMap(optionsMap);
		BuildableTemplate.Titles newTitles = new BuildableTemplate.Titles(visSpec);
		if (!bt.getTitles().isSameTitles(newTitles)){
		    model.setTitles(newTitles);
		}
		return model;
	}

	/**
	 * Option keys produced are the template's aesthetic type names plus "animate", "panelAcross"
	 * and "panelDown", the same keys makeVisualizationSpecification reads.
	 */
	private static Map<String, ZoneVariable> makeOptionMap(VisualizationSpecification visSpec,
			Map<String, ZoneVariable> zoneVarMap, Template template, boolean addDummies, List<ZoneVariable> exclusionVariables) {
		Map<String, ZoneVariable> result = new HashMap<String, ZoneVariable>();
		addAestheticsToMap(visSpec, zoneVarMap, result, template, exclusionVariables, addDummies);
		addPanelingAndAnimation(visSpec, zoneVarMap, result, addDummies);
		return result;
	}

	private static void addPanelingAndAnimation(VisualizationSpecification visSpec,
			Map<String, ZoneVariable> zoneVarMap, Map<String, ZoneVariable> result, boolean addDummies) {
		// For several animation specs, the last one that resolves wins the "animate" key. Without
		// a matching zone variable a placeholder is stored only when addDummies is set.
		AnimationSpecification[] list = visSpec.findTrueDescendantsOfType(AnimationSpecification.class);
		for (AnimationSpecification ispec: list) {
			String name = ispec.getSourceColumnName();
			ZoneVariable zoneVar = zoneVarMap.get(name);
			if (zoneVar != null) {
				result.put("animate", zoneVar); //$NON-NLS-1$
			} else if (addDummies) {
				result.put("animate", GraphboardField.getDummyField(name)); //$NON-NLS-1$
			}
		}
		// Paneling is read back only when the spec contains faceting.
		if (visSpec.findTrueDescendantsOfType(FacetingSpecification.class).length > 0) {
			addPanel(visSpec, zoneVarMap, result, "panelAcross", CLEM_PANEL_ACROSS, addDummies); //$NON-NLS-1$
			addPanel(visSpec, zoneVarMap, result, "panelDown", CLEM_PANEL_DOWN, addDummies); //$NON-NLS-1$
		}
	}

	/**
	 * First looks for a spec whose id is the key, which is the id addPaneling gives to the panel
	 * variables it creates. Otherwise it takes the first variable whose extension purpose equals
	 * the paneling value. Example: key "panelAcross" falls back to purpose "panel_Across".
	 */
	private static void addPanel(VisualizationSpecification visSpec,
			Map<String, ZoneVariable> zoneVarMap, Map<String, ZoneVariable> result, String zoneVarKey, String paneling, boolean addDummies) {
		Specification specification = visSpec.getSpecification(zoneVarKey);
		if (specification != null && specification instanceof SourceVariableSpecification) {
			addZoneVariableForPaneling(zoneVarMap, result, zoneVarKey, specification, addDummies);
		} else {
			VariableSpecification[] vspecList = visSpec.getVariableSpecifications();
			for (VariableSpecification vspec: vspecList) {
				ExtensionSpecification[] fragmentList = vspec.getExtensionSpecifications();
				for (ExtensionSpecification fragmentSpec: fragmentList) {
					if (paneling.equals(fragmentSpec.get(PURPOSE))) {
						addZoneVariableForPaneling(zoneVarMap, result, zoneVarKey, vspec, addDummies);
						return;
					}
				}
			}
		}
	}

	/**
	 * Resolves the zone variable by the spec's source name. Without one, a placeholder is stored
	 * only with addDummies, so otherwise the key is absent.
	 */
	private static void addZoneVariableForPaneling(
			Map<String, ZoneVariable> zoneVarMap,
			Map<String, ZoneVariable> result, String zoneVarKey,
			Specification specification,
			boolean addDummies) {
        ZoneVariable zoneVar = zoneVarMap.get(((SourceVariableSpecification)specification).getSourceName());
        if (zoneVar != null) {
			result.put(zoneVarKey, zoneVar);
		} else if (addDummies) {
		    result.put(zoneVarKey, GraphboardField.getDummyFieldForVarriabeSpecification((SourceVariableSpecification)specification));
        }
	}

	/**
	 * For each aesthetic type the template offers, finds the aesthetic with the matching id type.
	 * A source variable maps to its zone variable or a placeholder. A count summary maps to the
	 * first exclusion variable whose stat name is "count". It returns early when no template is
	 * given or the spec has no aesthetics of either kind.
	 */
	private static void addAestheticsToMap(VisualizationSpecification visSpec, Map<String, ZoneVariable> zoneVarMap, Map<String, ZoneVariable> result, Template template, List<ZoneVariable> exclusionVariables, boolean addDummies) {
	    List<String> countAestheticNames = new ArrayList<String>();
		Map<String, SourceVariableSpecification> aestheticMap = getAestheticsFromVisSpec(visSpec, countAestheticNames);
		if (template == null ||(aestheticMap.isEmpty() && countAestheticNames.isEmpty())) {
			return;
		}
		String[] aestheticTypes = template.getAestheticTypes();
		for (String aestheticType: aestheticTypes) {
			String key = getAestheticString(aestheticType);
			SourceVariableSpecification sourceVar = aestheticMap.get(key);
			if (sourceVar != null) {
				ZoneVariable zoneVar = zoneVarMap.get(sourceVar.getSourceName());
				if (zoneVar != null) {
					result.put(aestheticType, zoneVar);
				} else if (addDummies) {
				    result.put(aestheticType, GraphboardField.getDummyFieldForVarriabeSpecification(sourceVar));
				}
			} else {
				if (countAestheticNames.contains(key)) {
					ZoneVariable zoneVar = getCountVariable(exclusionVariables);
					if (zoneVar != null) {
						result.put(aestheticType, zoneVar);
					}
				}
			}
		}
	}

	/**
	 * Translates a template aesthetic name to a spec id type, e.g. "Color" gives "color" and
	 * "Label" gives "labeling".
	 */
	private static String getAestheticString(String aestheticType) {
		return aestheticType.equals("Label") ? "labeling" : aestheticType.toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * First variable whose stat name is "count", or null when none is.
	 */
	private static ZoneVariable getCountVariable(List<ZoneVariable> exclusionVariables) {
		for (ZoneVariable zoneVar: exclusionVariables) {
			if ("count".equals(zoneVar.getStatName())) { //$NON-NLS-1$
				return zoneVar;
			}
		}
		return null;
	}

	/**
	 * Keyed by zone variable name; with duplicate names the later entry wins.
	 */
	private static Map<String, ZoneVariable> getZoneVariableMap(List<ZoneVariable> exclusionVariables) {
		Map<String, ZoneVariable> result = new HashMap<String, ZoneVariable>();
		for (ZoneVariable zoneVar: exclusionVariables) {
			result.put(zoneVar.getName(), zoneVar);
		}
		return result;
	}

	/**
	 * Keyed by variable spec id, which for template variables equals the template variable name.
	 * Non-source specs such as multiple response variables are left out.
	 */
	private static Map<String, SourceVariableSpecification> getSourceVariableSpecificationMap(VisualizationSpecification visSpec) {
		VariableSpecification[] vspecList = visSpec.getVariableSpecifications();
		Map<String, SourceVariableSpecification> result = new HashMap<String, SourceVariableSpecification>();
		for (VariableSpecification vspec: vspecList) {
			if (vspec instanceof SourceVariableSpecification) {
				result.put(vspec.getId(), (SourceVariableSpecification)vspec);
			}
		}
		return result;
	}

	/**
	 * Collects source variables of all elements' aesthetics keyed by id type; a later element
	 * overwrites an earlier one with the same id type. Derived variables are recorded in
	 * countAestheticNames only when their summary method is COUNT.
	 */
	private static Map<String, SourceVariableSpecification> getAestheticsFromVisSpec(VisualizationSpecification visSpec, List<String> countAestheticNames) {
		Map<String, SourceVariableSpecification> result = new HashMap<String, SourceVariableSpecification>();
		ElementSpecification[] espList = visSpec.findTrueDescendantsOfType(ElementSpecification.class);
		for (ElementSpecification espec: espList) {
			AestheticSpecification[] aesList = espec.getAestheticSpecifications();
			for (AestheticSpecification aspec: aesList) {
				VariableSpecification vspec = aspec.getVariable();
				if (vspec != null && vspec instanceof SourceVariableSpecification) {
					result.put(aspec.getIdType(), (SourceVariableSpecification)vspec);
				}
				else if (vspec instanceof DerivedVariableSpecification) {
					SummaryStatisticSpecification summarySpec = aspec.getSummaryChild();
					if (summarySpec != null) {
						// Definition of what counts as count variable to be set here
						if (SummaryType.COUNT == summarySpec.getMethod()) {
							countAestheticNames.add(aspec.getIdType());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * When several elements carry summary statistics, the last one found wins; null when there are
	 * none.
	 */
	private static SummaryType getSummaryStatistic(VisualizationSpecification visSpec) {
		ElementSpecification[] espList = visSpec.findTrueDescendantsOfType(ElementSpecification.class);
		SummaryType result = null;
		for (ElementSpecification espec: espList) {
			StatisticSpecification[] statList = espec.getStatistics();
			for (StatisticSpecification stat: statList) {
				if (stat instanceof SummaryStatisticSpecification) {
					SummaryStatisticSpecification summaryStat = (SummaryStatisticSpecification)stat; 
					result = summaryStat.getMethod();
				}
			}
		}
		return result;
	}

	/**
	 * Only the first extension whose creator is "vistemplate" is considered. Its template name is
	 * tried directly, then through TemplateNameConverter's name map. Returns null when no such
	 * extension exists or neither name is in the list.
	 */
	private static BuildableTemplate findTemplate(VisualizationSpecification visSpec,
			List<BuildableTemplate> templateList) throws VisualizationTemplateException {
		ExtensionSpecification[] extList = visSpec.getExtensionSpecifications();
		BuildableTemplate result = null;
		for (ExtensionSpecification espec: extList) {
			if (espec.get("creator") == null || !espec.get("creator").equals("vistemplate")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}
			String pluginName = espec.get("template");    //$NON-NLS-1$
			result = getTemplate(pluginName, templateList);
			if (result == null) {
				String canonicalName = (String) new TemplateNameConverter().getNameMap().get(pluginName);
				result = getTemplate(canonicalName, templateList);
			}
			break;
		}
		return result;
	}

	/**
	 * First template whose name equals the given one exactly; null when none does.
	 */
	private static BuildableTemplate getTemplate(String name,
			List<BuildableTemplate> templateList) throws VisualizationTemplateException {
		for (BuildableTemplate t: templateList) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	private static void addAnimation(VisualizationSpecification visSpec, Map<String, ZoneVariable> options) throws VisualizationException {
		// Animation is added only when an "animate" option is present, using the zone variable's
		// name as the column.
		ZoneVariable zoneVariable = options.get("animate"); //$NON-NLS-1$
		if (zoneVariable == null) {
			return;
		}
		SetAnimationAction action = new SetAnimationAction(zoneVariable.getName(), AnimationModeType.FULL_ANIMATION);
		action.modify(visSpec);
	}
	
	private static void addAxisLabels(VisualizationSpecification visSpec) throws VisualizationException {
	    // No label text either specified or turned off, so use automatic labels
	    AutoTitleAction autoTitleAction = new AutoTitleAction(false, true);
	    autoTitleAction.modify(visSpec);
	}

	private static void addAesthetics(final VisualizationSpecification visSpec, 
			 						  final Map<String, ZoneVariable> options,
			 						  final DataSpecification couchDataSpec) throws VisualizationException {
		
		
		// Option keys that AestheticType.get rejects, by exception or by returning null, are
		// skipped. Only aesthetic keys create aesthetics here.
		for(String candidateTarget : options.keySet()) {
			AestheticType aestheticType = null;
			try {
				// Lowercased first, so "Color" and "color" resolve to the same type.
				aestheticType  = AestheticType.get(candidateTarget.toLowerCase());
			} catch (SpecificationException exception) {
				continue;
			}
			if(aestheticType != null) {
				ZoneVariable zoneVariable = options.get(candidateTarget);
				// A variable with a stat name becomes a summary aesthetic on a constant variable,
				// with no source variable id (null).
				if (zoneVariable.getStatName() != null) {
					SetAestheticAction action = new SetAestheticAction(aestheticType, null, SummaryType.get(zoneVariable.getStatName()), true);
					new MakeConstantVariableForAction(action).modify(visSpec);
				} else {
				    // Multiple response variables are defined through an action, with the option
				    // key as their purpose.
				    if (zoneVariable.getMrComponents() != null){
				        VariableSpecification mrSpec = getMultiResponseVariable(visSpec, candidateTarget, zoneVariable);
				        SetAestheticAction action = new SetAestheticAction(aestheticType, mrSpec.getId(), true, true);
				        action.modify(visSpec);
				    }else{
    					// The variable is categorical when its type cannot be continuous. It is
    					// added with the option key, e.g. "color", as its id before the aesthetic
    					// refers to it by that id.
    					boolean needsCategorical = !zoneVariable.getVariableType().mayBeContinuous();
    					VariableSpecification variableSpec = makeSourceVariableSpecification(zoneVariable, couchDataSpec, needsCategorical, candidateTarget);
    					visSpec.addVariable(variableSpec);
    					SetAestheticAction action = new SetAestheticAction(aestheticType, variableSpec.getId(), true, true);
    					action.modify(visSpec);
				    }
				}
			}
		}
	}

	/**
	 * Defines the multiple response variable on the spec and returns the action result's primary
	 * specification as the variable.
	 */
	private static VariableSpecification getMultiResponseVariable(VisualizationSpecification visSpec,
			String purpose, ZoneVariable zoneVariable) throws VisualizationException {
	    DefineMultipleResponseVariableAction action = new DefineMultipleResponseVariableAction(zoneVariable.getName(),
	            purpose, zoneVariable.getMrComponents(), zoneVariable.getMrLabels(), zoneVariable.getMrVariableLabels(),
	            zoneVariable.getVariableType().getMeasurementLevel(), zoneVariable.getLabel(),
	            zoneVariable.getIsCategoryComponentMR(), zoneVariable.getOutputFormat());
	    return (VariableSpecification) action.modify(visSpec).getPrimarySpecification();
    }

    /**
     * Panel variables are always created as categorical, with ids "panelAcross" and "panelDown",
     * which addPanel looks for when reading the spec back. Does nothing when neither option is
     * set.
     */
    private static void addPaneling(VisualizationSpecification visSpec, Map<String, ZoneVariable> options, DataSpecification couchDataSpec) throws VisualizationException {
		ZoneVariable paneAcross = options.get("panelAcross"); //$NON-NLS-1$
		ZoneVariable paneDown = options.get("panelDown"); //$NON-NLS-1$
		
		VariableSpecification across = null;
		VariableSpecification down = null;
		
		if (paneAcross != null) {
		    if (paneAcross.getMrComponents() == null){
                across = makeSourceVariableSpecification(paneAcross, couchDataSpec, true, "panelAcross"); //$NON-NLS-1$
		    }else{
		        across = getMultiResponseVariable(visSpec, "panelAcross", paneAcross); //$NON-NLS-1$
		    }
		}
		if (paneDown != null) {
			if (paneDown.getMrComponents() == null){
		        down = makeSourceVariableSpecification(paneDown, couchDataSpec, true, "panelDown"); //$NON-NLS-1$
		    }else{
		        down = getMultiResponseVariable(visSpec, "panelDown", paneDown); //$NON-NLS-1$
		    }
		}
		
		if (across == null && down == null) { // nothing to do
			return;
		}
		
		// With only a down variable, faceting is built directly and set on the first graph only.
		if (across == null) {
			visSpec.addVariable(down);
			UnitySpecification unity = new UnitySpecification();
			FacetingSpecification facetingSpec = new FacetingSpecification(unity);
			// The faceting's single child is taken out and re-added inside a cross, so the
			// expression becomes cross(original child, down) in that order.
			AbstractSpecification child = (AbstractSpecification) facetingSpec.getChildren()[0];
			facetingSpec.remove(child);
			CrossSpecification cross = new CrossSpecification();
			SpecificationConverter.add(cross, child);
			SpecificationConverter.add(cross, new VariableReferenceSpecification(down));
			facetingSpec.setExpressionChild(cross);
			GraphSpecification[] graphSpecs = 
				visSpec.findDescendantsOfType(GraphSpecification.class);
	        graphSpecs[0].setFacetingChild(facetingSpec);
	        ActionHelper.ensureFacetLayout(graphSpecs[0]);
		} else {
			// With an across variable, down, when present, is panelled first and across second,
			// each by id.
			if (down != null) {
				visSpec.addVariable(down);
		        PanelByVariableAction action = new PanelByVariableAction(down.getId());
		        action.modify(visSpec);
			}
			visSpec.addVariable(across);
			PanelByVariableAction action = new PanelByVariableAction(across.getId());
			action.modify(visSpec);
		}
	}

	/**
	 * Builds a multiple response spec from the zone variable's components. Each component is
	 * looked up by name in mrVariables and becomes a categorical source spec with no forced id.
	 * labels, when given, are indexed in parallel with components and override component labels.
	 * The short label is the zone variable name; the label is its label, or the name when that is
	 * null.
	 */
	private static VariableSpecification getMultiResponseVariable(final ZoneVariable zoneVariable,
	                                                              final List<SourceVariableSpecification> partVars,
	                                                              final DataSpecification couchDataSpec,
	                                                              final List<ZoneVariable> mrVariables) {
	    if (zoneVariable == null) {
	        return null;
	    }
	    String[] components = zoneVariable.getMrComponents();
	    String[] labels = zoneVariable.getMrLabels();
	    Map<String, ZoneVariable> zoneVariableMap = makeZoneVarMap(mrVariables);
	    // parts of this multiple response variable only; partVars collects the parts of all of them
	    List<SourceVariableSpecification> ownParts = new ArrayList<SourceVariableSpecification>();
	    for (int i=0; i<components.length; i++){
	        String component = components[i];
	        SourceVariableSpecification partVariable = getSourceVariableSpecification(zoneVariableMap.get(component), couchDataSpec, true, null);
	        if (labels!=null && labels[i] != null){
	            partVariable.setLabel(labels[i]);
	        }
	        ownParts.add(partVariable);
	    }
	    // The parts go to partVars so the caller can add them to the visualization spec after the
	    // reorder.
	    partVars.addAll(ownParts);
	    SourceVariableSpecification[] subSpecs = ownParts.toArray(new SourceVariableSpecification[ownParts.size()]);
	    MultipleResponseVariableSpecification mrSpec = new MultipleResponseVariableSpecification(subSpecs);
	    mrSpec.setCategoryComponents(zoneVariable.getIsCategoryComponentMR());
	    String label = zoneVariable.getLabel();
	    String zoneVarName = zoneVariable.getName();
	    mrSpec.setShortLabel(zoneVarName);
	    mrSpec.setLabel((label != null) ? label : zoneVarName);
	    return mrSpec;
	}

	/**
	 * Keyed by zone variable name; with duplicates the later entry wins.
	 */
	private static Map<String, ZoneVariable> makeZoneVarMap(final List<ZoneVariable> mrVariables) {
	    Map<String, ZoneVariable> zoneVariableMap = new HashMap<String, ZoneVariable>();
	    for (ZoneVariable zv : mrVariables){
	        zoneVariableMap.put(zv.getName(), zv);
	    }
	    return zoneVariableMap;
    }

    /**
     * Returns null for a null variable. When the data spec has a top, an existing source variable
     * with the same name, categorical flag and measurement level is reused with its own id.
     * Otherwise a new one is made with idType as id.
     */
    static SourceVariableSpecification getSourceVariableSpecification(final ZoneVariable zoneVariable,
																	  final DataSpecification couchDataSpec,
																	  final boolean categorical,
																	  final String idType) {
		if (zoneVariable == null) {
			return null;
		}
		if ((couchDataSpec.getTop()) != null) {
			SourceVariableSpecification result = ActionHelper.findCorrectlyTypedSourceVariable(couchDataSpec.getTop(), 
					zoneVariable.getName(), 
					categorical, 
					zoneVariable.getVariableType().getMeasurementLevel());
			if (result != null) {
				return result;
			}
		}
		return makeSourceVariableSpecification(zoneVariable, couchDataSpec, categorical, idType);
		
	}

	private static SourceVariableSpecification makeSourceVariableSpecification(ZoneVariable zoneVariable,
            DataSpecification couchDataSpec, boolean categorical, String idType) {
        // The source name is the zone variable's name; the id is replaced only when idType is
        // non-null.
        SourceVariableSpecification result = new SourceVariableSpecification(zoneVariable.getName(), couchDataSpec);
        if (idType != null){
            SpecificationConverter.setId(result, idType);
        }
        result.setLabel(zoneVariable.getLabel());
        String labelColumn = zoneVariable.getLabelColumn();
        if (labelColumn != null){
            // The label column becomes its own categorical source variable on the same data spec.
            result.setLabelVariable( new SourceVariableSpecification(labelColumn, couchDataSpec, true));
        }
        result.setMeasurementLevel(zoneVariable.getVariableType().getMeasurementLevel());
        result.setDisplayFormatChild(zoneVariable.getOutputFormat());
        result.setInputDateFormatPattern(zoneVariable.getDateFormat());
        // Categorical when requested, when the type cannot be continuous, or for BOOLEAN. A
        // BOOLEAN asked for as continuous is still categorical.
        boolean mayBeCategorical =  categorical || !zoneVariable.getVariableType().mayBeContinuous() || zoneVariable.getVariableType() == VariableType.BOOLEAN;
        result.setCategorical(mayBeCategorical);
        return result;
    }

    private static VariableSpecification[] getArrayOfSourceVariables(List<ZoneVariable> multiVars,
                                                                     DataSpecification couchDataSpec,
                                                                     TemplateVariable tMulti) {
        // Ids are the multi name plus a 1-based index, e.g. "series1", "series2", "series3" for
        // three variables. ModelData.setRequiredVariables reads this numbering back. A null list
        // entry gives a null array element.
        VariableSpecification[] resultArray = new VariableSpecification[multiVars.size()];
		boolean needsCategorical = !tMulti.mayBeContinuous();
		String tmpIDType = tMulti.getName();
		for (int i=0; i<resultArray.length; i++) {
			VariableSpecification varSpec = getSourceVariableSpecification(multiVars.get(i), couchDataSpec, 
					needsCategorical, 
					tmpIDType + (i+1));
			resultArray[i] = varSpec;
		}
        return resultArray;
    }
	
	/**
	 * 
	 * @param requiredVariables
	 * @param oldMatches is the set of ZoneVariables that need to be excluded from the unused pool
	 * @param currentMatches may include one or more entries from the oldMatches which can remain
	 * @return the current matches, completed with the best fit for the unmatched required variables
	 */
	static Map<TemplateVariable, ZoneVariable> findBestFitOfUnused(final TemplateVariable[] requiredVariables,
			final Set<ZoneVariable> oldMatches, final Map<TemplateVariable, ZoneVariable> currentMatches) {
		// The pool holds current matches that are not in oldMatches. A slot matched from the pool
		// is cleared and re-matched; a slot kept from oldMatches removes its variable from the
		// free list. Example: old {a, b}, current {X→a, Y→c}: X keeps a, Y loses c, free list [b],
		// and Y plus any unmatched slots go to findBestFit. currentMatches itself is modified and
		// returned.
		List<ZoneVariable> unusedPool = new ArrayList<ZoneVariable>();
		List<ZoneVariable> oldMatchList = (oldMatches == null) ? new ArrayList<ZoneVariable>() : new ArrayList<ZoneVariable>(oldMatches);
		List<TemplateVariable> varsToCheck = new ArrayList<TemplateVariable>();
		for (ZoneVariable unused : currentMatches.values()) {
			if (oldMatches == null || !oldMatches.contains(unused)) {
				unusedPool.add(unused);
			}
		}
		for (TemplateVariable tvar : requiredVariables) {
			ZoneVariable zoneVar = currentMatches.get(tvar);
			if (zoneVar == null) {
				varsToCheck.add(tvar);
				continue;
			}
			if (unusedPool.contains(zoneVar)) {
				varsToCheck.add(tvar);
				currentMatches.remove(tvar);
			} else {
				oldMatchList.remove(zoneVar);
			}
		}
		Map<TemplateVariable, ZoneVariable> result = findBestFit(varsToCheck, oldMatchList);
		if (result != null) {
			currentMatches.putAll(result);
		}
		return currentMatches;
	}
	
	/**
	 * Gets candidates per slot; slots with none are left out of the result. If some slot has
	 * exactly one candidate, forced choices are resolved first and propagated. Remaining slots, in
	 * input order, greedily take their first candidate. Returns null only when no slot has any
	 * candidate.
	 */
	static Map<TemplateVariable, ZoneVariable> findBestFit(List<TemplateVariable> allRequiredVariables, List<ZoneVariable> allAvailableVariables) {
		Map<TemplateVariable, List<ZoneVariable>> matchLists = new HashMap<TemplateVariable, List<ZoneVariable>>();
		// Tracks the smallest non-zero candidate count and the first slot reaching it, e.g. counts
		// [3, 1, 2] pick the second slot. The single-match path runs only when that minimum is 1.
		int numOfSingleMatches = Integer.MAX_VALUE;
		TemplateVariable variableWithSingleMatch = null;
		for (TemplateVariable rvar: allRequiredVariables) {
			List<ZoneVariable> matchingVariables = getAllMatchingVariables(rvar, allAvailableVariables);
			int size = matchingVariables.size();
			if (size < numOfSingleMatches && size > 0) {
				numOfSingleMatches = size;
				variableWithSingleMatch = rvar;
			}
			if (size > 0) {
				matchLists.put(rvar, matchingVariables);
			}
		}
		if (matchLists.isEmpty()) {
			return null;
		}
		Map<TemplateVariable, ZoneVariable> result = new HashMap<TemplateVariable, ZoneVariable>();
		if (numOfSingleMatches == 1) {
			// This is the trivial case, resulting in the minimum changes
			handleSingleMatchesRecursively(variableWithSingleMatch, result, matchLists);
		}
		if (!matchLists.isEmpty()) {
		    // Keeps the caller's slot order among slots still unresolved. A LinkedList suits the
		    // repeated remove(0) in populateMapWithBestChoices.
		    List<TemplateVariable> orderedVariables = new LinkedList<TemplateVariable>();
		    Iterator<TemplateVariable> it = allRequiredVariables.iterator();
		    while (it.hasNext()) {
		        TemplateVariable var = it.next();
		        List<ZoneVariable> matches = matchLists.get(var);
		        if (matches != null){
		            orderedVariables.add(var);
		        }
		    }
		    populateMapWithBestChoices(matchLists, orderedVariables, result);
		}
		return result;
	}

	private static void populateMapWithBestChoices(Map<TemplateVariable, List<ZoneVariable>> matchLists,
			List<TemplateVariable> orderedTemplateVariables,
			Map<TemplateVariable, ZoneVariable> result) {
		// Each slot takes the first remaining candidate, so candidate order follows the order of
		// allAvailableVariables.
		if (matchLists.isEmpty()) {
			return;
		}
		while (!orderedTemplateVariables.isEmpty()) {
			TemplateVariable tvar = orderedTemplateVariables.remove(0);
			List<ZoneVariable> matches = matchLists.remove(tvar);
			if (matches == null) {
				continue; //just in case something went wrong somewhere
			}
			ZoneVariable chosenOne = matches.get(0);
			result.put(tvar, chosenOne);
			// Only the first later slot whose list fell below two is resolved at once. Other such
			// slots are reached later in order and take their single candidate then.
			TemplateVariable secondTVar = removeZoneVariableFromLists(chosenOne, orderedTemplateVariables, matchLists);
			if (secondTVar != null) {
				// we just made a TemplateVariable have a single match, so need to process the single match population
				handleSingleMatchesRecursively(secondTVar, result, matchLists);
			}
		}
	}

	/**
	 * This is called when a zoneVariable has been used. It is therefore excluded from other zoneVariables
	 * usage in the various matchLists.
	 * In the process, it returns any TemplateVariable that now only has 1 possible match.
	 * @param zoneVariable which can no longer match anything
	 * @param orderedTemplateVariables which are all strictly farther down in preference than the tvar passed in
	 * @param matchLists which does NOT have the incoming tvar in it
	 * @return a TemplateVariable that now has only 1 possible match - may be null!
	 */
	private static TemplateVariable removeZoneVariableFromLists(ZoneVariable zoneVariable,
																List<TemplateVariable> orderedTemplateVariables,
																Map<TemplateVariable, List<ZoneVariable>> matchLists) {
		// The size test also catches slots already at one candidate, or emptied here.
		// handleSingleMatch drops an emptied slot without assigning it.
		TemplateVariable firstReducedListElement = null; 
		for (TemplateVariable tvar: orderedTemplateVariables) {
			List<ZoneVariable> matches = matchLists.get(tvar);
			if (matches == null) {
				continue;
			}
			matches.remove(zoneVariable);
			if (firstReducedListElement == null && matches.size() < 2) {
				firstReducedListElement = tvar;
			}
		}
		return firstReducedListElement;
	}

	/**
	 * Depth-first. Each call removes its slot from matchLists first, so a slot reached twice is
	 * assigned only once and the repeat does nothing.
	 */
	private static void handleSingleMatchesRecursively(TemplateVariable varWithSingleMatch,
			Map<TemplateVariable, ZoneVariable> result,
			Map<TemplateVariable, List<ZoneVariable>> matchLists) {
		List<TemplateVariable> secondaryMatches = handleSingleMatch(varWithSingleMatch, result, matchLists);
		for (TemplateVariable next: secondaryMatches) {
			handleSingleMatchesRecursively(next, result, matchLists);
		}
	}

	/**
	 * Removes the slot's list, assigns its first candidate, and strips that candidate from every
	 * remaining list. It returns the slots that lost it and now have fewer than two candidates. A
	 * missing or empty list assigns nothing.
	 */
	private static List<TemplateVariable> handleSingleMatch(TemplateVariable varWithSingleMatch,
															Map<TemplateVariable, ZoneVariable> result,
															Map<TemplateVariable, List<ZoneVariable>> matchLists) {
		List<TemplateVariable> secondaryMatches = new ArrayList<TemplateVariable>();
		List<ZoneVariable> matches = matchLists.remove(varWithSingleMatch);
		if (matches == null || matches.size() < 1) {
			return secondaryMatches;
		}
		ZoneVariable singleMatch = matches.get(0);
		result.put(varWithSingleMatch, singleMatch);
		// Only the lists' contents change inside this loop, not the map's keys.
		for (TemplateVariable tvar: matchLists.keySet()) {
			List<ZoneVariable> ml = matchLists.get(tvar);
			boolean removed = ml.remove(singleMatch);
			if (removed && ml.size() < 2) {
				secondaryMatches.add(tvar);
			}
		}
		return secondaryMatches;
	}

	/**
	 * A slot accepting both kinds gets a copy of every available variable, nulls included. A slot
	 * accepting neither kind takes the continuous branch.
	 */
	private static List<ZoneVariable> getAllMatchingVariables(TemplateVariable rvar, List<ZoneVariable> allAvailableVariables) {
		boolean mayBeCategorical = rvar.mayBeCategorical();
		boolean mayBeContinuous = rvar.mayBeContinuous();
		if (mayBeCategorical && mayBeContinuous) {
			// Copied so later candidate removals do not alter the caller's list.
			return new LinkedList<ZoneVariable>(allAvailableVariables);
		}
		List<ZoneVariable> result = new ArrayList<ZoneVariable>();
		if (mayBeCategorical) {
			for (ZoneVariable zv: allAvailableVariables) {
				if (zv != null && zv.getVariableType() != null && zv.getVariableType().mayBeCategorical()) {
					result.add(zv);
				}
			}
		} else {
			for (ZoneVariable zv: allAvailableVariables) {
				if (zv != null && zv.getVariableType() != null &&  zv.getVariableType().mayBeContinuous()) {
					result.add(zv);
				}
			}
		}
		return result;
	}

	/**
	 * Only parameters whose value is a ZoneVariable are taken; other values under a slot's name
	 * are ignored.
	 */
	static Map<TemplateVariable, ZoneVariable> getUserSelectedMatches(List<TemplateVariable> requiredVariables,
			Map<String, Object> parameters) {
		Map<TemplateVariable, ZoneVariable> result = new HashMap<TemplateVariable, ZoneVariable>();
		for (TemplateVariable templateVariable : requiredVariables) {
			Object object = parameters.get(templateVariable.getName());
			if (object instanceof ZoneVariable) {
				ZoneVariable zoneVariable = (ZoneVariable)object;
			    result.put(templateVariable, zoneVariable);
			}
		}
		return result;
	}
	
	/**
	 * isDummyVar recognises this tag only when it is the spec's sole extension.
	 */
	private static void addDummyExtension(SourceVariableSpecification sourceVariableSpecification) {
	    ExtensionSpecification es = new ExtensionSpecification();
        es.put(DUMMY, TRUE);
        sourceVariableSpecification.addExtension(es);
    }

	/**
	 * State read from a visualization spec by populateModelFromVisualizationSpecification and
	 * written back by reset(). Depending on the template type, only one of singleVarMap and
	 * multiVarList is set; the other stays null.
	 */
	static class ModelData {
		private BuildableTemplate template;
		private Map<TemplateVariable, ZoneVariable> singleVarMap;
        private List<ZoneVariable> multiVarList;
		private Map<String, ZoneVariable> options;
		private BuildableTemplate.Titles titles;
		private SummaryType summary;
		
		/**
		 * Only VariableMatcher creates instances, through
		 * populateModelFromVisualizationSpecification.
		 */
		private ModelData() {
		}
		
		private void setTitles(BuildableTemplate.Titles newTitles) {
		    this.titles = newTitles;
        }
		
		private void setSummary(SummaryType summaryType) {
			summary = summaryType;
		}
		
		private void setTemplate(BuildableTemplate bt) {
			template = bt;
		}

		private void setOptionsMap(Map<String, ZoneVariable> result) {
			options = result;
		}

		BuildableTemplate getTemplate() {
			return template;
		}
		
		/**
		 * Requires the template to be set; unset fields are passed as null.
		 */
		void reset() {
			template.populate(singleVarMap, multiVarList, options, summary, titles);
		}

		private void setRequiredVariables(Map<String, SourceVariableSpecification> sourceVarSpecs, 
				Map<String, ZoneVariable> zoneVarMap, boolean addDummies) {
			// A SingleVarTemplate reads one spec per slot by the slot's name. Any other template
			// reads numbered specs under the first slot's name.
			TemplateVariable[] requiredVariables = template.getTemplate().getRequiredVariables();
			if (template instanceof SingleVarTemplate) {
				Map<TemplateVariable, ZoneVariable> result = 
					new HashMap<TemplateVariable, ZoneVariable>();
				for (TemplateVariable tvar: requiredVariables) {
					SourceVariableSpecification vspec = sourceVarSpecs.get(tvar.getName());
					if (vspec != null) {
						ZoneVariable zoneVar = zoneVarMap.get(vspec.getSourceName());
						// A spec tagged dummy always yields a placeholder. An unresolved one does
						// so only with addDummies; otherwise the slot is left out.
						if (isDummyVar(vspec) || (zoneVar == null && addDummies)) {
						    result.put(tvar, GraphboardField.getDummyFieldForVarriabeSpecification(vspec));
					    } else if (zoneVar != null) {
					        result.put(tvar, zoneVar);
					    }
					}
				}
				singleVarMap = result;
			} else {
				String name = requiredVariables[0].getName();
				SourceVariableSpecification vspec = null;
				ZoneVariable zoneVar = null;
				int counter = 1;
				List<ZoneVariable> multiList = new ArrayList<ZoneVariable>();
				// Reads name1, name2, ... and stops at the first missing number. Example: series1
				// and series2 present, series3 absent, so series4 is never read.
				do {
					vspec = sourceVarSpecs.get(name + counter);
					if (vspec != null) {
						zoneVar = zoneVarMap.get(vspec.getSourceName());
					    if (zoneVar != null) {
					        multiList.add(zoneVar);
					    } else if (addDummies) {
					        multiList.add(GraphboardField.getDummyFieldForVarriabeSpecification(vspec));
					    }
					}
					counter += 1;
				} while (vspec != null);
				multiVarList = multiList;
			}
		}
		
		private boolean isDummyVar(SourceVariableSpecification vspec) {
		    ExtensionSpecification[] ess = vspec.getExtensionSpecifications();
		    // True only when there is exactly one extension and it carries dummy=true.
		    return (ess != null && ess.length == 1) ? TRUE.equals(ess[0].get(DUMMY)) : false;
        }

        /**
         * @return a new set every time
         */
        public Set<ZoneVariable> getZoneVariables() {
            // The LinkedHashSet keeps the template's ordering and drops repeated variables.
            ZoneVariable[] variables = template.getOrderedSelectedVariables();
            Set<ZoneVariable> zoneVariables = new LinkedHashSet<ZoneVariable>();
            for (ZoneVariable variable : variables){
                zoneVariables.add(variable);
            }
            return zoneVariables;
        }
	}

}
