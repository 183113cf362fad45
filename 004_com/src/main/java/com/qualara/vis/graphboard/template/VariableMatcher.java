/*
 * Turns a chart template plus user-chosen variables into a visualization specification, and
 * decides whether and how the available variables can fill a template's slots.
 * isConstructableWithVariables checks that the template's required variables can use up every
 * available variable. findBestFitOfUnused and its helpers assign leftover zone variables to
 * unfilled template variables, making forced single choices first and greedy picks after.
 * makeVisualizationSpecification builds template parameters from the mappings and lets the
 * template produce the specification. It then applies a fixed sequence of edits: variable
 * reordering, multiple-response parts, map statistics, summaries, paneling, back planes, axis
 * labels, aesthetics, animation and titles. All methods are static and share no state beyond the
 * specifications and lists passed between them.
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
import com.qualara.vis.graphboard.zone.model.DummyZoneValue;
import com.qualara.vis.graphboard.zone.model.StatisticZoneValue;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*package*/ final class VariableMatcher {

	/**
	 * Key and value of the extension entry that marks placeholder source variables made by
	 * addDummyFieldsWhenAppropriate.
	 */
	private static final String DUMMY = "dummy";
	private static final String TRUE = "true";

	/**
	 * Returns true only when the template's required variables can be filled from
	 * availableVariables and every available variable ends up used; null or empty input gives
	 * false. Single-variable requirements restricted to one kind are matched first, then single
	 * requirements accepting either kind, then multi-variable requirements, so a flexible slot
	 * cannot take a variable that a strict slot needed. For example, three continuous variables
	 * offered to a template with one continuous slot and no multi slot fail, because two stay
	 * unclaimed.
	 */
	static boolean isConstructableWithVariables(Template template, ZoneVariable[] availableVariables) {

		// Make sure there is input.
		if (template == null || availableVariables == null || availableVariables.length < 1)
			return false;

		TemplateVariable[] templateVariables = template.getRequiredVariables();
		final int length = availableVariables.length;
		// matched[i] records whether availableVariables[i] has been claimed; it is indexed in
		// parallel with that array.
		boolean[] matched = new boolean[length];
		TemplateVariable currentVariable;

		// Look for pure continuous and discrete-only requirements first, any next, multi-variable requirements last.
		// If any template variable is unmatched, return false.
		// If any acceptable candidate variable is unmatched, return false.
		
		for (int i = 0; i < templateVariables.length; ++i) {
			currentVariable = templateVariables[i];
			if (currentVariable.getMultiMethod() != null)
				continue;
			// Continuous-only slot: findMatch prefers a variable that is continuous and not
			// categorical, and falls back to any unclaimed variable that may be continuous and
			// meets the minimum measurement level.
			if (currentVariable.mayBeContinuous() && ! currentVariable.mayBeCategorical()) {
				int match = findMatch(availableVariables, matched, false, currentVariable.getMinimumMeasurementLevel());
				if (match < 0)
					return false;
				matched[match] = true;
			} else if (! currentVariable.mayBeContinuous() && currentVariable.mayBeCategorical()) {
				// Categorical-only slot, matched the same way with the preference reversed. A slot
				// that allows neither kind falls through both branches and claims nothing.
				int match = findMatch(availableVariables, matched, true, currentVariable.getMinimumMeasurementLevel());
				if (match < 0)
					return false;
				matched[match] = true;
			}
		}
		for (int i = 0; i < templateVariables.length; ++i) {
			currentVariable = templateVariables[i];
			if (currentVariable.getMultiMethod() != null)
				continue;
			// Slots that allow both kinds take the first unclaimed variable regardless of type,
			// since the strict slots have already taken what they needed.
			if (currentVariable.mayBeContinuous() && currentVariable.mayBeCategorical()) {
				int match = findMatch(availableVariables, matched);
				if (match < 0)
					return false;
				matched[match] = true;
			}
		}
		for (int i = 0; i < templateVariables.length; ++i) {
			currentVariable = templateVariables[i];
			if (currentVariable.getMultiMethod() == null)
				continue;

			// Any match will do.
			if (currentVariable.mayBeContinuous() && currentVariable.mayBeCategorical()) {
				// A multi slot accepting both kinds claims every available variable; after the
				// loop j equals the array length, so the template fails when fewer than two
				// variables are available.
				int j;
				for (j = 0; j < matched.length; ++j)
					matched[j] = true;
				if (j < 2)
					return false;
				continue;
			}

			// Otherwise the slot claims every variable of its kind, including ones already claimed
			// by single slots, and needs at least two of them. Example: a categorical-only multi
			// slot with two categorical variables among three available passes here, and the third
			// must already have been claimed for the final check to pass.
			boolean categorical = ! currentVariable.mayBeContinuous();
			int count = 0;
			for (int j = 0; j < availableVariables.length; ++j) {
				if (matches(availableVariables[j], categorical, currentVariable.getMinimumMeasurementLevel())) {
					matched[j] = true;
					++count;
				}
			}

			if (count < 2)
				return false;
		}

		// Check that every available variable has been matched.
		for (boolean b : matched)
			if (! b)
				return false;

		return true;
	}

	/**
	 * Returns the index of the first unclaimed variable of any type, or -1 when all are claimed.
	 */
	private static int findMatch(ZoneVariable[] availableVariables, boolean[] matched) {

		for (int i = 0; i < availableVariables.length; ++i)
			if (! matched[i])
				return i;

		return -1;
	}

	/**
	 * Loose test: a non-null variable with a known type whose measurement level is not weaker than
	 * the minimum (when one is given) and that may be of the requested kind; a variable that may
	 * be both kinds passes for either request.
	 */
	private static boolean matches(ZoneVariable var, boolean categorical, MeasurementLevel minimumMeasurementLevel) {

		if (var == null)
			return false;
		VariableType variableType = var.getVariableType();
		if (variableType == null)
			return false;
		if (minimumMeasurementLevel != null && variableType.getMeasurementLevel().weakerThan(minimumMeasurementLevel))
			return false;
		return categorical ? variableType.mayBeCategorical() : variableType.mayBeContinuous();
	}

	/**
	 * Strict test: same null and measurement-level checks as matches, but the variable must be
	 * exclusively of the requested kind, so mixed-type variables fail.
	 */
	private static boolean matchesRequired(ZoneVariable var, boolean categorical, MeasurementLevel minimumMeasurementLevel) {

		if (var == null)
			return false;
		VariableType variableType = var.getVariableType();
		if (variableType == null)
			return false;
		if (minimumMeasurementLevel != null && variableType.getMeasurementLevel().weakerThan(minimumMeasurementLevel))
			return false;
		return categorical ? variableType.mayBeCategorical() && ! variableType.mayBeContinuous() : variableType.mayBeContinuous() && ! variableType.mayBeCategorical();
	}

	/**
	 * Two-pass search: the first unclaimed exclusively-typed variable wins, and only when none
	 * exists is the first unclaimed mixed-type variable accepted, which keeps mixed variables free
	 * for slots that accept either kind. Returns -1 if neither pass finds one.
	 */
	private static int findMatch(ZoneVariable[] availableVariables, boolean[] matched, boolean categorical, MeasurementLevel minimumMeasurementLevel) {

		for (int i = 0; i < availableVariables.length; ++i)
			if (! matched[i] && matchesRequired(availableVariables[i], categorical, minimumMeasurementLevel))
				return i;

		for (int i = 0; i < availableVariables.length; ++i)
			if (! matched[i] && matches(availableVariables[i], categorical, minimumMeasurementLevel))
				return i;

		return -1;
	}

	/**
	 * Builds the specification on a copy of dataSpec and applies the edits in a fixed order.
	 * Parameters and placeholders must exist before the template runs, and reordering must precede
	 * the multiple-response parts so those parts end up after the template-ordered variables.
	 * zoneVariables is read by role key (panelacross, paneldown, animate and aesthetic names);
	 * titles are handled last and skipped entirely when includeTitles is false.
	 */
	static VisualizationSpecification makeVisualizationSpecification(
			DataSpecification dataSpec,
			Template template,
			SummaryType summaryType,
			boolean summarizeAll,
			Map<String, ? extends ZoneVariable> zoneVariables,
			Map<TemplateVariable, ? extends ZoneVariable> templateVariables,
			TemplateVariable arrayVariable,
			List<? extends ZoneVariable> arrayOfVariables,
			Map<LabelPurposeType, String> pageTitles,
			boolean includeTitles,
			List<ZoneVariable> allZoneVariables,
			boolean suppressNoMatch,
			final MapStatisticInfo[] mapStatisticList)
	throws VisualizationException {

		String id = dataSpec.getId();
		// New source variables below are attached to this clone rather than to the caller's data
		// specification; the original id is copied onto the clone so it keeps the same identity.
		dataSpec = (DataSpecification) dataSpec.clone();
		SpecificationConverter.setId(dataSpec, id);

		// Collects the component variables of each multiple-response variable built in
		// getTemplateParameters; they are added to the specification separately, after reordering.
		List<SourceVariableSpecification> mrPartVariables = new ArrayList<SourceVariableSpecification>();

		Map<String, Object> parameters = getTemplateParameters(dataSpec, templateVariables, arrayVariable, arrayOfVariables, mrPartVariables, allZoneVariables);
		addDummyFieldsWhenAppropriate(template, suppressNoMatch, parameters, dataSpec);
		VisualizationSpecification visualizationSpecification = template.makeSpecification(parameters);
		reorderVariableSpecificationsToMatchTemplateVariablesOrder(visualizationSpecification, template);
		addMrPartVariableSpecs(visualizationSpecification, mrPartVariables);

		updateMapStatistics(visualizationSpecification, mapStatisticList);

		addSummary(visualizationSpecification, summaryType, summarizeAll);

		addPaneling(visualizationSpecification, zoneVariables, dataSpec);

		GraphSpecification[] graphSpecs = visualizationSpecification.findDescendantsOfType(GraphSpecification.class);
		for (final GraphSpecification graphSpec : graphSpecs) {
			ActionHelper.handleBackPlanes(graphSpec);
		}

		addAxisLabels(visualizationSpecification);
		addAesthetics(visualizationSpecification, zoneVariables, template.getAestheticTarget(), dataSpec);
		addAnimation(visualizationSpecification, zoneVariables);
		if (includeTitles)
			addTitles(visualizationSpecification, pageTitles);
		return visualizationSpecification;
	}

	/**
	 * Copies map source and layer onto the map statistics in the specification, pairing the i-th
	 * info entry with the i-th map statistic found in descendant order. A null list leaves the
	 * maps as the template made them; the list must not be longer than the number of map
	 * statistics found.
	 */
	private static void updateMapStatistics(final VisualizationSpecification visSpec, final MapStatisticInfo[] mapSpecInfoList) {
		if (mapSpecInfoList == null) {
			return;
		}
		MapStatisticSpecification[] mapSpecs = visSpec.findDescendantsOfType(MapStatisticSpecification.class);
		for (int i = 0; i < mapSpecInfoList.length; i++) {
			MapStatisticSpecification mapSpec = mapSpecs[i];
			mapSpec.setSource(mapSpecInfoList[i].getMapFilePath());
			mapSpec.setLayer(mapSpecInfoList[i].getLayer());
			// Reference maps keep the key and show-all settings from the template; only source and
			// layer are replaced.
			if (! mapSpecInfoList[i].isReferenceMap()) {
				mapSpec.setMapKey(mapSpecInfoList[i].getMapKey());
				mapSpec.setShowAll(mapSpecInfoList[i].isShowAll());
			}
		}
	}

	/**
	 * When suppressNoMatch is set, each required template variable without a parameter gets a
	 * placeholder source variable with an empty name, tagged with the dummy extension, so every
	 * required name has a value in parameters. The placeholder is categorical when the template
	 * variable cannot be continuous. Without the flag, missing parameters stay absent.
	 */
	private static void addDummyFieldsWhenAppropriate(Template template, boolean suppressNoMatch, Map<String, Object> parameters, DataSpecification dataSpec) {

		if (suppressNoMatch) {
			TemplateVariable templateVariable;
			SourceVariableSpecification fauxSource;
			for (TemplateVariable templateVariable1 : template.getRequiredVariables()) {
				templateVariable = templateVariable1;
				// A key present with a null value counts as missing too, since get returns null
				// either way.
				if (parameters.get(templateVariable.getName()) == null) {
					// Need a dummy field.
					fauxSource = templateVariable.mayBeContinuous() ? new SourceVariableSpecification("", dataSpec) : new SourceVariableSpecification("", dataSpec, true);
					addDummyExtension(fauxSource);
					parameters.put(templateVariable.getName(), fauxSource);
				}
			}
		}
	}

	/**
	 * Appends each collected part variable to the specification, after the reordered template
	 * variables.
	 */
	private static void addMrPartVariableSpecs(VisualizationSpecification visSpec, List<SourceVariableSpecification> mrPartSourceSpecList) {

		for (SourceVariableSpecification sourceSpec : mrPartSourceSpecList)
			visSpec.addVariable(sourceSpec);
	}

	/**
	 * Applies each non-empty page title through SetPageTitleAction, then removes title and
	 * footnote labels that are no longer wanted. Such a label survives if its purpose received an
	 * explicit title, if it is attached to a graph side, or if its parent frame is the target of
	 * an animation.
	 */
	private static void addTitles(VisualizationSpecification visSpec, Map<LabelPurposeType, String> pageTitles)
	throws VisualizationException {

		// Captured before the page titles are set, so labels created by SetPageTitleAction are
		// never considered for removal below.
		LabelSpecification[] labelSpecs = visSpec.findDescendantsOfType(LabelSpecification.class);
		List<LabelPurposeType> typesWithAssignedTitles = new ArrayList<LabelPurposeType>();

		// Set explicit titles.
		String title;
		for (LabelPurposeType type : pageTitles.keySet()) {
			title = pageTitles.get(type);
			if (title != null & ! "".equals(title)) {
				new SetPageTitleAction(title, type).modify(visSpec);
				typesWithAssignedTitles.add(type);
			}
		}

		// Get existing labels.
		GraphSpecification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);
		// Labels attached to any of the four sides of any graph are kept regardless of purpose.
		List<LabelSpecification> attachedLabels = new ArrayList<LabelSpecification>();
		for (GraphSpecification graphSpec : graphSpecs) {
			addAttachedLabel(attachedLabels, graphSpec, LocationPartType.TOP);
			addAttachedLabel(attachedLabels, graphSpec, LocationPartType.BOTTOM);
			addAttachedLabel(attachedLabels, graphSpec, LocationPartType.LEFT);
			addAttachedLabel(attachedLabels, graphSpec, LocationPartType.RIGHT);
		}

		AnimationSpecification[] animationSpecs = visSpec.findDescendantsOfType(AnimationSpecification.class);

		// Remove labels no longer used.
		for (LabelSpecification labelSpec : labelSpecs) {
			LabelPurposeType purpose = labelSpec.getLabelPurpose();
			// Only title and footnote labels are candidates; other labels, such as axis labels,
			// are left alone.
			if (! (LabelPurposeType.isTitle(purpose) || LabelPurposeType.isFootnote(purpose)))
				continue;
			if (! typesWithAssignedTitles.contains(purpose) & ! attachedLabels.contains(labelSpec) && ! isAnimationTarget(animationSpecs, labelSpec))
				new RemoveTargetAction(labelSpec).modify(visSpec);
		}
	}

	/**
	 * Identity comparison: true when the label's direct parent is the very object that some
	 * animation names as its target frame.
	 */
	private static boolean isAnimationTarget(AnimationSpecification[] animationSpecs, LabelSpecification labelSpec) {

		AnimationSpecification animationSpec;
		Specification parent = labelSpec.getParent();
		for (AnimationSpecification animationSpec1 : animationSpecs) {
			animationSpec = animationSpec1;
			if (parent == animationSpec.getTargetFrame()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds the label child of each label frame that SetTitleAction finds attached at the given
	 * side; frames without a label child are skipped.
	 */
	private static void addAttachedLabel(List<LabelSpecification> attachedLabels, GraphSpecification graphSpec, LocationPartType location) {

		List<LabelFrameSpecification> labelFrameSpecs = SetTitleAction.findAttachedLabelSpecs(graphSpec, location);
		LabelSpecification labelSpec;
		for (LabelFrameSpecification spec : labelFrameSpecs) {
			labelSpec = spec.getLabelChild();
			if (labelSpec != null)
				attachedLabels.add(labelSpec);
		}
	}

	/**
	 * Builds the map the template expects: each template variable's name maps to one
	 * VariableSpecification. The array variable's name, when it has a non-empty list, maps to an
	 * array of them. Multiple-response zone variables become
	 * MultipleResponseVariableSpecifications whose parts are appended to mrPartVariables. Any
	 * value other than ZoneVariableV or DummyZoneValue raises UnsupportedOperationException.
	 */
	private static Map<String, Object> getTemplateParameters(
			DataSpecification dataSpec,
			Map<TemplateVariable, ? extends ZoneVariable> variables,
			TemplateVariable arrayVariable,
			List<? extends ZoneVariable> varsForArrayVariable,
			List<SourceVariableSpecification> mrPartVariables, List<? extends ZoneVariable> allZoneVariables) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		VariableSpecification spec;
		Object varObj;
		ZoneVariableV var;
		for (TemplateVariable templateVariable : variables.keySet()) {
			varObj = variables.get(templateVariable);
			if (varObj instanceof ZoneVariableV) {
				var = (ZoneVariableV) varObj;
				// The template variable name is passed as the id, which the later reordering
				// matches on; an existing source variable found in the data is reused with its own
				// id instead.
				if (! var.isMultipleResponse())
					spec = getSourceVariableSpecification(var, dataSpec, ! templateVariable.mayBeContinuous(), templateVariable.getName());
				else {
					spec = getMultiResponseVariable(var, mrPartVariables, dataSpec, allZoneVariables);
				}
			} else if (varObj instanceof DummyZoneValue) {
				// A dummy value becomes a ZoneVariableV carrying only its name and type, then is
				// handled like an ordinary single variable.
				var = convertDummyToZoneVariable((DummyZoneValue) varObj);
				spec = getSourceVariableSpecification(var, dataSpec, ! templateVariable.mayBeContinuous(), templateVariable.getName());
			} else {
				throw new UnsupportedOperationException("Unsupported variable: " + varObj + " [" + varObj.getClass() + "]");
			}
			parameters.put(templateVariable.getName(), spec);
		}

		if (arrayVariable != null && varsForArrayVariable != null && ! varsForArrayVariable.isEmpty()) {
			// Newly made elements get ids formed from the array variable's name plus a 1-based
			// index, e.g. name y with three variables gives y1, y2 and y3.
			VariableSpecification[] array = getArrayOfSourceVariables(varsForArrayVariable, dataSpec, arrayVariable);
			parameters.put(arrayVariable.getName(), array);
		}

		return parameters;
	}

	/**
	 * Only name and variable type are carried over; every other constructor argument is null or
	 * false.
	 */
	private static ZoneVariableV convertDummyToZoneVariable(DummyZoneValue dummyZoneValue) {

		return new ZoneVariableV(dummyZoneValue.getName(), null, dummyZoneValue.getVariableType(), null, null, null, null, null, null, false, null);
	}

	/**
	 * Removes every variable specification and re-adds them in the order of the template's
	 * required variables, matching on an id equal to the template variable name. Specifications
	 * with other ids, such as reused source variables, are appended afterwards in HashMap
	 * iteration order, which is unspecified. If two specifications share an id, only the last one
	 * iterated stays in the map, and the other is not re-added.
	 */
	private static void reorderVariableSpecificationsToMatchTemplateVariablesOrder(VisualizationSpecification visSpec, Template template) {

		Map<String, VariableSpecification> idToVariableMap = new HashMap<String, VariableSpecification>();
		for (VariableSpecification var : visSpec.getVariableSpecifications()) {
			idToVariableMap.put(var.getId(), var);
			visSpec.remove(var);
		}
		TemplateVariable[] templateVariables = template.getRequiredVariables();
		VariableSpecification var;
		for (TemplateVariable templateVariable : templateVariables) {
			var = idToVariableMap.remove(templateVariable.getName());
			if (var != null)
				visSpec.addVariable(var);
		}
		// Append variables not named by a template variable.
		for (VariableSpecification remainingVar : idToVariableMap.values()) {
			visSpec.addVariable(remainingVar);
		}
	}


	/**
	 * Does nothing for a null type. When canSetSummaryOnAll agrees, one action covers the whole
	 * specification. Otherwise a separate action targets each element from
	 * findTargetsForSummaryAction; if that list is empty, nothing changes.
	 */
	static void addSummary(VisualizationSpecification visSpec, SummaryType type, boolean summarizeAll) throws VisualizationException {

		if (type == null)
			return;

		if (canSetSummaryOnAll(visSpec)) {
			new SetSummaryStatisticAction(type, summarizeAll).modify(visSpec);
		} else {

			// Set individual actions.

			ElementSpecification[] targetSpecs = findTargetsForSummaryAction(visSpec);
			for (ElementSpecification targetSpec : targetSpecs) {
				SetSummaryStatisticAction action = new SetSummaryStatisticAction(type, summarizeAll);
				action.setTargetSpec(targetSpec);
				action.modify(visSpec);
			}
		}
	}

	/**
	 * Returns the elements that contain at least one summary statistic, provided all such
	 * statistics across all elements share one method; a single disagreement returns an empty
	 * array. Example: statistics with methods A, A and A give every element that holds them; A, A
	 * and B give none.
	 */
	private static ElementSpecification[] findTargetsForSummaryAction(VisualizationSpecification visSpec) {

		ElementSpecification[] elementSpecs = visSpec.findDescendantsOfType(ElementSpecification.class);
		List<ElementSpecification> validSpecs = new ArrayList<ElementSpecification>();
		boolean firstKnownType = true;
		SummaryType knownType = null;

		boolean validSpec;
		for (ElementSpecification elementSpec : elementSpecs) {

			validSpec = true;

			SummaryStatisticSpecification[] statisticSpecs = elementSpec.findDescendantsOfType(SummaryStatisticSpecification.class);
			if (statisticSpecs.length == 0) {
				continue;
			}
			for (SummaryStatisticSpecification summaryStatisticSpecification : statisticSpecs) {
				if (firstKnownType) {
					knownType = summaryStatisticSpecification.getMethod();
					firstKnownType = false;
				} else {
					if (knownType != summaryStatisticSpecification.getMethod()) {
						return new ElementSpecification[0];
					}
				}

			}
			if (validSpec)
				validSpecs.add(elementSpec);
		}
		return validSpecs.toArray(new ElementSpecification[validSpecs.size()]);
	}

	/**
	 * With exactly one element the answer is true at once. Otherwise the method of the first
	 * element's first statistic, when it is a summary statistic, becomes the reference, and any
	 * summary statistic with a different method gives false. If that first statistic is not a
	 * summary, the reference stays null and any summary statistic with a non-null method gives
	 * false. The specification must contain at least one element.
	 */
	private static boolean canSetSummaryOnAll(VisualizationSpecification visSpec) {

		// With only one element, one summary can always be set on all.
		ElementSpecification[] elementSpecs = visSpec.findDescendantsOfType(ElementSpecification.class);
		if (elementSpecs.length == 1)
			return true;

		// Make sure there is a consistent summary type across all statistics.
		SummaryType type = null;
		StatisticSpecification[] statisticSpecs = elementSpecs[0].getStatistics();
		if (statisticSpecs.length > 0 && statisticSpecs[0] instanceof SummaryStatisticSpecification) {
			type = ((SummaryStatisticSpecification) statisticSpecs[0]).getMethod();
		}
		for (ElementSpecification elementSpecification : elementSpecs) {
			for (StatisticSpecification statisticSpec : elementSpecification.getStatistics()) {
				if (statisticSpec instanceof SummaryStatisticSpecification && type != ((SummaryStatisticSpecification) statisticSpec).getMethod()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Looks up the zone variable stored under the key animate and, when present, animates by its
	 * name in full-animation mode.
	 */
	private static void addAnimation(VisualizationSpecification visSpec, Map<String, ? extends ZoneVariable> specialVariables) throws VisualizationException {

		ZoneVariable animateVariable = specialVariables.get("animate");
		if (animateVariable == null)
			return;
		new SetAnimationAction(animateVariable.getName(), AnimationModeType.FULL_ANIMATION).modify(visSpec);
	}

	private static void addAxisLabels(VisualizationSpecification visSpec)
	throws VisualizationException {

		new AutoTitleAction(false, true).modify(visSpec);
	}

	/**
	 * Each key of aestheticVariables is tried as an aesthetic name in lower case, and keys that
	 * AestheticType.get rejects or maps to null are skipped. The same map is also read by
	 * addPaneling and addAnimation.
	 */
	private static void addAesthetics(VisualizationSpecification visSpec, Map<String, ? extends ZoneVariable> aestheticVariables, String targetId, DataSpecification dataSpec)
	throws VisualizationException {

		SetAestheticAction action;
		AestheticType type;
		ZoneVariable aestheticVariable;
		ElementSpecification targetSpec;

		for (String name : aestheticVariables.keySet()) {

			try {
				type = AestheticType.get(name.toLowerCase());
			} catch (SpecificationException e) {
				continue;
			}

			if (type == null)
				continue;

			aestheticVariable = aestheticVariables.get(name);

			// A statistic value binds the aesthetic to a summary statistic instead of a variable.
			// MakeConstantVariableForAction wraps the aesthetic action, and the element matching
			// targetId, if any, is set as its target.
			if (aestheticVariable instanceof StatisticZoneValue) {
				StatisticZoneValue aestheticStat = (StatisticZoneValue) aestheticVariable;
				action = new SetAestheticAction(type, null, SummaryType.get(aestheticStat.getStatName()), true);
				targetSpec = getTargetSpecification(visSpec, targetId);
				if (targetSpec != null)
					action.setTargetSpec(targetSpec);
				new MakeConstantVariableForAction(action).modify(visSpec);
			} else if (aestheticVariable instanceof ZoneVariableV) {
				VariableSpecification newSparsifiedVarSpec;
				VariableSpecification sourceVarSpec;
				ZoneVariableV varBoundToAesthetic = (ZoneVariableV) aestheticVariable;
				// A plain variable always gets a newly made source variable whose id is the
				// aesthetic key name, added to the specification before the action refers to it by
				// that id.
				if (! varBoundToAesthetic.isMultipleResponse()) {
					sourceVarSpec = makeSourceVariableSpecification(varBoundToAesthetic, dataSpec, ! varBoundToAesthetic.getVariableType().mayBeContinuous(), name);
					visSpec.addVariable(sourceVarSpec);
					action = new SetAestheticAction(type, sourceVarSpec.getId(), true, true);
					targetSpec = getTargetSpecification(visSpec, targetId);
					if (targetSpec != null)
						action.setTargetSpec(targetSpec);
					action.modify(visSpec);
				} else {
					// A multiple-response variable is defined through
					// DefineMultipleResponseVariableAction and bound by the new specification's
					// id; no target element is set on this path.
					newSparsifiedVarSpec = getMultiResponseVariable(visSpec, name, varBoundToAesthetic);
					new SetAestheticAction(type, newSparsifiedVarSpec.getId(), true, true).modify(visSpec);
				}
			} else
				throw new UnsupportedOperationException("Unrecognized zoneValue type: " + aestheticVariable.getClass());
		}
	}

	/**
	 * Returns the first element whose id, trimmed of surrounding whitespace, equals targetId;
	 * targetId itself is not trimmed. A null targetId or no match gives null, and callers then
	 * apply the action without a target.
	 */
	private static ElementSpecification getTargetSpecification(VisualizationSpecification visSpec, String targetId) {

		if (targetId == null)
			return null;

		ElementSpecification[] elements = visSpec.findDescendantsOfType(ElementSpecification.class);
		for (ElementSpecification element : elements) {
			if (element.getId().trim().equals(targetId))
				return element;
		}

		return null;
	}

	/**
	 * Defines a multiple-response variable in visSpec through
	 * DefineMultipleResponseVariableAction, using the zone variable's components, labels,
	 * measurement level, label and format. Returns the primary specification of the action's
	 * result, cast to VariableSpecification.
	 */
	private static VariableSpecification getMultiResponseVariable(VisualizationSpecification visSpec, String name, ZoneVariableV varBoundToPaneling) throws VisualizationException {

		DefineMultipleResponseVariableAction defineMultipleResponseVariableAction = new DefineMultipleResponseVariableAction(
				varBoundToPaneling.getName(),
				name,
				varBoundToPaneling.getMrComponents(),
				varBoundToPaneling.getMrLabels(),
				varBoundToPaneling.getMrVariableLabels(),
				varBoundToPaneling.getVariableType().getMeasurementLevel(),
				varBoundToPaneling.getLabel(),
				varBoundToPaneling.getIsCategoryComponentMR(),
				varBoundToPaneling.getOutputFormat());
		return (VariableSpecification) defineMultipleResponseVariableAction.modify(visSpec).getPrimarySpecification();
	}

	/**
	 * Both keys must hold ZoneVariableV values when present. With only a down variable, the first
	 * graph gets a new faceting that crosses a unity with the variable, or an existing
	 * single-reference faceting is crossed with it. With only an across variable,
	 * PanelByVariableAction is used when there is no faceting; otherwise the variable becomes the
	 * expression's first operand and facet level 1 is inserted. With both, each goes through
	 * PanelByVariableAction, down first.
	 */
	private static void addPaneling(VisualizationSpecification visSpec, Map<String, ? extends ZoneVariable> specialVariables, DataSpecification dataSpec)
	throws VisualizationException {

		ZoneVariableV panelAcrossVar = (ZoneVariableV) specialVariables.get("panelacross");
		ZoneVariableV panelDownVar = (ZoneVariableV) specialVariables.get("paneldown");

		VariableSpecification newAcrossSpecVar = panelAcrossVar == null ? null : makePanelingVariable(visSpec, dataSpec, panelAcrossVar, "panelacross");
		VariableSpecification newDownSpecVar = panelDownVar == null ? null : makePanelingVariable(visSpec, dataSpec, panelDownVar, "paneldown");

		if (newAcrossSpecVar == null && newDownSpecVar == null)
			return;

		GraphSpecification graphSpec;
		FacetingSpecification facetingChild;
		if (newAcrossSpecVar == null) {
			visSpec.addVariable(newDownSpecVar);
			// Only the first graph in the specification is faceted in the single-direction cases.
			graphSpec = visSpec.findDescendantsOfType(GraphSpecification.class)[0];
			facetingChild = graphSpec.getFacetingChild();
			if (facetingChild == null) {

				UnitySpecification unitySpec = new UnitySpecification();
				FacetingSpecification newFacetingSpec = new FacetingSpecification(unitySpec);
				// The first child of the new faceting is detached and reused as the cross's first
				// operand, and the down variable becomes the second operand.
				AbstractSpecification abstractSpec = (AbstractSpecification) newFacetingSpec.getChildren()[0];
				newFacetingSpec.remove(abstractSpec);

				CrossSpecification crossSpec = new CrossSpecification();
				SpecificationConverter.add(crossSpec, abstractSpec);
				SpecificationConverter.add(crossSpec, new VariableReferenceSpecification(newDownSpecVar));
				newFacetingSpec.setExpressionChild(crossSpec);

				graphSpec.setFacetingChild(newFacetingSpec);
				ActionHelper.ensureFacetLayout(graphSpec);
			} else {
				Specification expressionChild = facetingChild.getExpressionChild();
				// Only a faceting by a single variable reference is crossed with the down
				// variable; any other expression is left unchanged, although the variable has
				// already been added.
				if (expressionChild instanceof VariableReferenceSpecification) {
					CrossSpecification crossSpec = new CrossSpecification();
					crossSpec.setA(((VariableReferenceSpecification) expressionChild).getReference());
					crossSpec.setB(newDownSpecVar);
					facetingChild.remove(expressionChild);
					facetingChild.setExpressionChild(crossSpec);
					ActionHelper.ensureFacetLayout(graphSpec);
				}
			}
		} else if (newDownSpecVar == null) {
			graphSpec = visSpec.findDescendantsOfType(GraphSpecification.class)[0];
			facetingChild = graphSpec.getFacetingChild();

			visSpec.addVariable(newAcrossSpecVar);
			if (facetingChild == null) {
				new PanelByVariableAction(newAcrossSpecVar.getId()).modify(visSpec);
			} else {
				Specification expressionChild = facetingChild.getExpressionChild();
				// The across variable replaces the expression's first operand, and a new facet
				// level 1 is inserted for its axis, pushing existing levels down.
				if (expressionChild instanceof ExpressionSpecification) {
					((ExpressionSpecification) expressionChild).setA(newAcrossSpecVar);
					addFacetLevelAndShiftFollowingDown(graphSpec, 1, newAcrossSpecVar);
				}
			}
		} else {
			// Both directions: the down variable is paneled first, then the across variable, each
			// added to the specification before its action looks it up by id.
			visSpec.addVariable(newDownSpecVar);
			new PanelByVariableAction(newDownSpecVar.getId()).modify(visSpec);
			visSpec.addVariable(newAcrossSpecVar);
			new PanelByVariableAction(newAcrossSpecVar.getId()).modify(visSpec);
		}
	}

	/**
	 * Ensures the graph has a facet layout, raises every existing level at or above
	 * facetLevelToAdd by one, then adds a new level whose axis is labeled for the variable.
	 * Example: levels 1 and 2 with facetLevelToAdd 1 become 2 and 3, and the new level takes 1.
	 */
	private static void addFacetLevelAndShiftFollowingDown(GraphSpecification graphSpec, int facetLevelToAdd, VariableSpecification newAcrossSpecVar) {

		FacetLayoutSpecification facetLayoutSpec = graphSpec.getFacetLayoutChild();
		if (facetLayoutSpec == null) {
			facetLayoutSpec = new FacetLayoutSpecification();
			graphSpec.setFacetLayoutChild(facetLayoutSpec);
		}

		int facetLevel;
		for (FacetLevelSpecification facetLevelSpec : facetLayoutSpec.getFacetLevels()) {
			facetLevel = facetLevelSpec.getLevel();
			if (facetLevel >= facetLevelToAdd)
				facetLevelSpec.setLevel(facetLevel + 1);
		}

		FacetLevelSpecification facetLevelSpec = new FacetLevelSpecification(facetLevelToAdd);
		AxisSpecification axisSpec = new AxisSpecification(true);
		axisSpec.setLabel(ActionHelper.makeLabelSpecForVariable(newAcrossSpecVar, null));
		facetLevelSpec.addAxis(axisSpec);
		facetLayoutSpec.addFacetLevel(facetLevelSpec);
	}

	/**
	 * A plain variable becomes a newly made categorical source variable with id specId; a
	 * multiple-response variable is defined in visSpec through the action-based
	 * getMultiResponseVariable.
	 */
	private static VariableSpecification makePanelingVariable(VisualizationSpecification visSpec, DataSpecification dataSpec, ZoneVariableV varBoundToPanel, String specId) throws VisualizationException {

		VariableSpecification newSparsifiedVarSpec;
		if (! varBoundToPanel.isMultipleResponse())
			newSparsifiedVarSpec = makeSourceVariableSpecification(varBoundToPanel, dataSpec, true, specId);
		else
			newSparsifiedVarSpec = getMultiResponseVariable(visSpec, specId, varBoundToPanel);
		return newSparsifiedVarSpec;
	}

	/**
	 * Builds a multiple-response specification whose parts are categorical source variables, one
	 * per component name, looked up by name among allZoneVariables. The parts are appended to the
	 * shared mrPartVariables so they can be added to the visualization later. labels is indexed in
	 * parallel with components, and labels[i], when present, relabels the i-th part.
	 */
	private static VariableSpecification getMultiResponseVariable(ZoneVariableV var, List<SourceVariableSpecification> mrPartVariables, DataSpecification dataSpec, List<? extends ZoneVariable> allZoneVariables) {

		assert var.isMultipleResponse();

		assert dataSpec != null;
		String[] components = var.getMrComponents();
		assert components.length > 0;

		String[] labels = var.getMrLabels();
		ZoneVariableV zoneVariableV;
		SourceVariableSpecification sourceVariableSpecification;
		Map<String, ZoneVariableV> zoneVarMap = makeZoneVarMap(allZoneVariables);
		// Parts from earlier multiple-response variables may already be in the list; firstPart
		// marks where this call's parts start. Example: with two parts already present and three
		// components, this variable uses entries 2 to 4.
		int firstPart = mrPartVariables.size();
		for (int i = 0; i < components.length; ++i) {
			zoneVariableV = zoneVarMap.get(components[i]);
			assert zoneVariableV != null : "Component not found " + components[i];
			// A null id means a reused source variable keeps its own id and a newly made one gets
			// none.
			sourceVariableSpecification = getSourceVariableSpecification(zoneVariableV, dataSpec, true, null);
			assert sourceVariableSpecification != null;
			if (labels != null && labels[i] != null)
				sourceVariableSpecification.setLabel(labels[i]);
			mrPartVariables.add(sourceVariableSpecification);
		}

		// The multiple-response variable is built from the parts added by this call only.
		List<SourceVariableSpecification> ownParts = mrPartVariables.subList(firstPart, mrPartVariables.size());
		SourceVariableSpecification[] partSpecs = ownParts.toArray(new SourceVariableSpecification[ownParts.size()]);
		MultipleResponseVariableSpecification spec = new MultipleResponseVariableSpecification(partSpecs);
		spec.setCategoryComponents(var.getIsCategoryComponentMR());

		String label = var.getLabel();
		String name = var.getName();
		// The name serves as the short label, and the full label falls back to the name when the
		// variable has no label.
		spec.setShortLabel(name);
		spec.setLabel(label != null ? label : name);
		return spec;
	}

	/**
	 * Maps each ZoneVariableV in the list by name, skipping other kinds; with duplicate names the
	 * later entry wins.
	 */
	private static Map<String, ZoneVariableV> makeZoneVarMap(List<? extends ZoneVariable> allZoneVariables) {

		Map<String, ZoneVariableV> result = new HashMap<String, ZoneVariableV>();
		ZoneVariableV variable;
		for (ZoneVariable zoneVar : allZoneVariables) {
			if (! (zoneVar instanceof ZoneVariableV))
				continue;
			variable = (ZoneVariableV) zoneVar;
			result.put(variable.getName(), variable);
		}
		return result;
	}

	/**
	 * Prefers an existing source variable that ActionHelper finds under the data specification's
	 * top for this name, kind and measurement level. Only when none is found, or there is no top,
	 * is a new one made, and specId applies only to that new one. Returns null for a null
	 * variable.
	 */
	static SourceVariableSpecification getSourceVariableSpecification(ZoneVariableV var, DataSpecification dataSpec, boolean categorical, String specId) {

		if (var == null)
			return null;

		if (dataSpec.getTop() != null) {
			SourceVariableSpecification sourceVariableSpecification = ActionHelper.findCorrectlyTypedSourceVariable(
					dataSpec.getTop(),
					var.getName(),
					categorical,
					var.getVariableType().getMeasurementLevel());
			if (sourceVariableSpecification != null)
				return sourceVariableSpecification;
		}

		return makeSourceVariableSpecification(var, dataSpec, categorical, specId);
	}

	/**
	 * Makes a new source variable for the zone variable's name in dataSpec, copying label,
	 * measurement level, output format and input date format, and a label column becomes a
	 * categorical label variable. The result is categorical when requested, when the type cannot
	 * be continuous, or when it is BOOLEAN, so a boolean is categorical even if its type may be
	 * continuous.
	 */
	private static SourceVariableSpecification makeSourceVariableSpecification(ZoneVariableV var, DataSpecification dataSpec, boolean categorical, String specId) {

		SourceVariableSpecification spec = new SourceVariableSpecification(var.getName(), dataSpec);
		if (specId != null)
			SpecificationConverter.setId(spec, specId);
		spec.setLabel(var.getLabel());
		String labelColumn = var.getLabelColumn();
		if (labelColumn != null)
			spec.setLabelVariable(new SourceVariableSpecification(labelColumn, dataSpec, true));

		spec.setMeasurementLevel(var.getVariableType().getMeasurementLevel());
		spec.setDisplayFormatChild(var.getOutputFormat());
		spec.setInputDateFormatPattern(var.getDateFormat());
		spec.setCategorical(categorical || ! var.getVariableType().mayBeContinuous() || var.getVariableType() == VariableType.BOOLEAN);
		return spec;
	}

	/**
	 * Each list entry must be a ZoneVariableV, and every element takes the kind of the array
	 * template variable.
	 */
	private static VariableSpecification[] getArrayOfSourceVariables(List<? extends ZoneVariable> zoneVariables, DataSpecification dataSpec, TemplateVariable arrayVariable) {

		VariableSpecification[] result = new VariableSpecification[zoneVariables.size()];
		boolean categorical = ! arrayVariable.mayBeContinuous();
		String name = arrayVariable.getName();
		for (int i = 0; i < result.length; ++i)
			result[i] = getSourceVariableSpecification((ZoneVariableV) zoneVariables.get(i), dataSpec, categorical, name + (i + 1));
		return result;
	}

	/**
	 * @param variables	The complete list of template variables.
	 * @param remaining	The set of zone variables that has not been assigned to a template variable requiring a single source variable.
	 * @param mappings	The current list of mappings between template variables and zone variables.
	 * @return The updated mappings of template variables to zone variables.
	 */
	static Map<TemplateVariable, ZoneVariable> findBestFitOfUnused(TemplateVariable[] variables, Set<? extends ZoneVariable> remaining, Map<TemplateVariable, ZoneVariable> mappings) {

		List<ZoneVariable> deadVariables = new ArrayList<ZoneVariable>();
		List<ZoneVariable> remainingAsList = remaining == null ? new ArrayList<ZoneVariable>() : new ArrayList<ZoneVariable>(remaining);
		List<TemplateVariable> multiSideVars = new ArrayList<TemplateVariable>();

		// If any of the set offered is dead, add it to the list of dead variables.
		for (ZoneVariable maybeMultiside : mappings.values()) {
			assert remaining != null;
			if (! remaining.contains(maybeMultiside))
				deadVariables.add(maybeMultiside);
		}

		ZoneVariable current;
		for (TemplateVariable templateVariable : variables) {
			current = mappings.get(templateVariable);
			if (current == null)
				multiSideVars.add(templateVariable);
			else if (deadVariables.contains(current)) {
				multiSideVars.add(templateVariable);
				mappings.remove(templateVariable);
			} else
				remainingAsList.remove(current);
		}

		// A null result means no unmapped template variable had any candidate, and mappings is
		// returned without additions.
		Map<TemplateVariable, ZoneVariable> bestFit = findBestFit(multiSideVars, remainingAsList);
		if (bestFit != null)
			mappings.putAll(bestFit);
		return mappings;
	}

	/**
	 * Note that it is assumed that only one match is permitted per template variable, so that concept is not represented in parameters or results.
	 * @param variables			The list of template variables that must be satisfied, using "any" matching logic (i.e. the caller will allow any number of matches for that variable), to the extent possible.
	 * @param remaining		The variables remaining to be assigned, ideally one per template variable.
	 * @return A mapping from template variables to a single variable, if possible.  Null if no template variable has a matching variable.
	 */
	private static Map<TemplateVariable, ZoneVariable> findBestFit(List<TemplateVariable> variables, List<ZoneVariable> remaining) {

		HashMap<TemplateVariable, ZoneVariable> singlesFromAny = new HashMap<TemplateVariable, ZoneVariable>();
		Map<TemplateVariable, List<ZoneVariable>> matchesByTemplateVariable = new HashMap<TemplateVariable, List<ZoneVariable>>();
		List<ZoneVariable> matchingVariables;
		int minimumCount = Integer.MAX_VALUE;
		TemplateVariable startingVariable = null;
		int size;

		for (TemplateVariable variable : variables) {

			matchingVariables = getAllMatchingVariables(variable, remaining);
			size = matchingVariables.size();

			// Strict comparison keeps the earliest variable among ties.
			if (size < minimumCount && size > 0) {
				minimumCount = size;
				startingVariable = variable;
			}

			if (size > 0)
				matchesByTemplateVariable.put(variable, matchingVariables);
		}

		if (matchesByTemplateVariable.isEmpty())
			return null;

		if (minimumCount == 1) {
			handleSingleMatchesRecursively(startingVariable, singlesFromAny, matchesByTemplateVariable);
		}

		if (! matchesByTemplateVariable.isEmpty()) {

			// If there are any selections left, pick out the best choices for each of them, based on dataset matches.
			List<TemplateVariable> activeTemplateVariables = new LinkedList<TemplateVariable>();

			// Keeps the caller's order of template variables for the greedy pass.
			for (TemplateVariable variable : variables) {
				if (matchesByTemplateVariable.get(variable) != null)
					activeTemplateVariables.add(variable);
			}

			populateMapWithBestChoices(matchesByTemplateVariable, activeTemplateVariables, singlesFromAny);
		}

		return singlesFromAny;
	}

	/**
	 * Greedy pass: the first active template variable takes the first candidate in its list, and
	 * that zone variable is removed from the other active lists. The first variable left with
	 * fewer than two candidates is then settled by forced propagation. Variables already settled
	 * or emptied are gone from the map and are skipped when their turn comes.
	 */
	private static void populateMapWithBestChoices(
			Map<TemplateVariable, List<ZoneVariable>> matchesByTemplateVariable,
			List<TemplateVariable> activeTemplateVariables,
			Map<TemplateVariable, ZoneVariable> singlesFromAny) {

		if (matchesByTemplateVariable.isEmpty())
			return;

		TemplateVariable singleVariable, nextVar;
		ZoneVariable bestMatch;
		List<ZoneVariable> list;
		while (! activeTemplateVariables.isEmpty()) {
			// Take the first remaining match.
			singleVariable = activeTemplateVariables.remove(0);
			list = matchesByTemplateVariable.remove(singleVariable);
			if (list == null)
				continue;
			bestMatch = list.get(0);
			singlesFromAny.put(singleVariable, bestMatch);

			nextVar = removeZoneVariableFromLists(bestMatch, activeTemplateVariables, matchesByTemplateVariable);
			if (nextVar != null)
				handleSingleMatchesRecursively(nextVar, singlesFromAny, matchesByTemplateVariable);
		}
	}

	/**
	 * Removes zoneVariable from the candidates of each listed template variable. Returns the first
	 * listed variable, in order, whose list now has fewer than two entries, whether or not it held
	 * zoneVariable; returns null if there is none.
	 */
	private static TemplateVariable removeZoneVariableFromLists(
			ZoneVariable zoneVariable,
			List<TemplateVariable> variables,
			Map<TemplateVariable, List<ZoneVariable>> matchesByTemplateVariable) {

		TemplateVariable returnVariable = null;

		List<ZoneVariable> potentialMatches;
		for (TemplateVariable templateVariable : variables) {
			potentialMatches = matchesByTemplateVariable.get(templateVariable);
			if (potentialMatches == null)
				continue;
			potentialMatches.remove(zoneVariable);
			if (returnVariable == null && potentialMatches.size() < 2)
				returnVariable = templateVariable;
		}

		return returnVariable;
	}

	/**
	 * Each call settles one template variable and recurses on the variables its choice left with
	 * fewer than two candidates. Every call that finds its variable removes one key from multi, so
	 * the recursion ends once multi runs out.
	 */
	private static void handleSingleMatchesRecursively(TemplateVariable startingTemplateVariable, Map<TemplateVariable, ZoneVariable> single, Map<TemplateVariable, List<ZoneVariable>> multi) {

		List<TemplateVariable> nextVars = handleSingleMatch(startingTemplateVariable, single, multi);
		for (TemplateVariable variable : nextVars)
			handleSingleMatchesRecursively(variable, single, multi);
	}

	/**
	 * Removes the starting variable's candidate list and, if it is non-empty, maps the variable to
	 * its first candidate. That candidate is removed from every other list, and the variables that
	 * held it and now have fewer than two candidates are returned. Those left with none get no
	 * mapping when processed.
	 */
	private static List<TemplateVariable> handleSingleMatch(TemplateVariable startingTemplateVariable, Map<TemplateVariable, ZoneVariable> single, Map<TemplateVariable, List<ZoneVariable>> multi) {

		List<TemplateVariable> affectedVariables = new ArrayList<TemplateVariable>();

		List<ZoneVariable> list = multi.remove(startingTemplateVariable);
		if (list == null || list.size() < 1)
			return affectedVariables;
		ZoneVariable var = list.get(0);
		single.put(startingTemplateVariable, var);

		List<ZoneVariable> remainingMatches;
		for (TemplateVariable templateVariable : multi.keySet()) {
			remainingMatches = multi.get(templateVariable);
			if (remainingMatches.remove(var) && remainingMatches.size() < 2)
				affectedVariables.add(templateVariable);
		}

		return affectedVariables;
	}

	/**
	 * A template variable that allows both kinds accepts every zone variable, nulls included, as a
	 * fresh copy the caller may edit. Otherwise only non-null variables with a known type of the
	 * allowed kind are kept, and a template variable allowing neither kind goes through the
	 * continuous test.
	 */
	private static List<ZoneVariable> getAllMatchingVariables(TemplateVariable variable, List<ZoneVariable> allVariables) {

		boolean canBeNominal = variable.mayBeCategorical();
		boolean canBeScale = variable.mayBeContinuous();

		if (canBeNominal && canBeScale)
			return new LinkedList<ZoneVariable>(allVariables);

		List<ZoneVariable> mappings = new ArrayList<ZoneVariable>();

		if (canBeNominal) {
			for (ZoneVariable var : allVariables)
				if (var != null && var.getVariableType() != null && var.getVariableType().mayBeCategorical())
					mappings.add(var);
		} else {
			for (ZoneVariable var : allVariables)
				if (var != null && var.getVariableType() != null && var.getVariableType().mayBeContinuous())
					mappings.add(var);
		}

		return mappings;
	}

	/**
	 * Marks a placeholder source variable with the extension entry dummy set to true.
	 */
	private static void addDummyExtension(SourceVariableSpecification varSpec) {

		ExtensionSpecification extSpec = new ExtensionSpecification();
		extSpec.put(DUMMY, TRUE);
		varSpec.addExtension(extSpec);
	}

	/**
	 * Gives access to the private addTitles through a public nested class; the call passes
	 * straight through.
	 */
	public static final class StaticDebugger {

		public static void addTitles(VisualizationSpecification visSpec, Map<LabelPurposeType, String> pageTitles)
		throws VisualizationException {
			VariableMatcher.addTitles(visSpec, pageTitles);
		}
	}
}
