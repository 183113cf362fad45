/*
 * Swing property pane for the selected chart element, with combo boxes for its element type,
 * position modifier and summary statistic. updateFromModel reads the element behind the current
 * hit, refills each combo's choices from that element's type, variables and statistic, and selects
 * the entry that matches the model. The three listener classes turn a user choice into a model
 * action applied through graphboard.getModel().apply. The current* fields and the two *Changing
 * flags let the listeners tell a user's choice from the echo events fired while the pane refills
 * its own combos. build must run before updateFromModel, since it creates the combos and
 * modifierMap.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.element.ChangeElementTypeAction;
import com.qualara.vis.action.element.SetPositionModifierAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ElementPropertyPane extends PropertyPane {

	private static final String HELP_ID = "graphboard_editing_element";

	private JComboBox typeComboBox;
	private JComboBox modifierComboBox;
	private JComboBox statisticComboBox;

	/**
	 * Index of the last accepted statistic selection; restored when the separator entry is chosen.
	 */
	private int oldSelectedIndex;

	/**
	 * Head entry of both statistic lists; it is the entry that matches() pairs with an element
	 * that has no summary statistic.
	 */
	private final InternationalizedSummaryType noStatistic = new InternationalizedSummaryType("noStatistic", "element-"); //$NON-NLS-1$
	/**
	 * Every statistic the pane can offer, in combo order: the no-statistic entry, the
	 * single-valued types, then the range-valued ones. RANGE appears twice, once single-valued and
	 * once range-valued.
	 */
	private final Collection<InternationalizedSummaryType> allStats = new LinkedList<InternationalizedSummaryType>();
	/**
	 * Same as allStats minus the range-valued entries; polygons draw their statistic choices from
	 * this list.
	 */
	private final Collection<InternationalizedSummaryType> excludeRangeStats = new LinkedList<InternationalizedSummaryType>();

	/**
	 * Maps an element id type to the modifier choices offered for it; updateModifierCombo looks it
	 * up with element.getIdType(), so every element type that reaches that method needs a key
	 * here.
	 */
	private Map<String, InternationalizedType[]> modifierMap;
	/**
	 * True while updateModifierCombo rebuilds the modifier list, so ChangeModifierAction ignores
	 * the events that rebuild fires.
	 */
	private boolean isModifierMapChanging;
	/**
	 * True while setModelAndSelectStatistic rebuilds the statistic list, so ChangeStatisticAction
	 * ignores those events.
	 */
	private boolean isStatisticMapChanging;

	// these are single valued summary types.
	private final SummaryType[] availableSingleValued = new SummaryType[] {
			SummaryType.MEAN, SummaryType.MEDIAN, SummaryType.MODE,
			SummaryType.MIN, SummaryType.MAX, SummaryType.RANGE, SummaryType.MID_RANGE,
			SummaryType.SUM, SummaryType.CUMULATIVE_SUM, 
			SummaryType.PERCENT, SummaryType.CUMULATIVE_PERCENT,
			SummaryType.VARIANCE, SummaryType.SD, SummaryType.SE, SummaryType.KURTOSIS, SummaryType.SKEWNESS,
			SummaryType.COUNT, SummaryType.CUMULATIVE_COUNT, SummaryType.PERCENT_COUNT, SummaryType.CUMULATIVE_PERCENT_COUNT
	};

	// this is the subset of summary types that have a range for their
	// result value.
	private final SummaryType[] availableRangeValued = new SummaryType[] {
			SummaryType.RANGE, SummaryType.CONFI_OF_MEAN, SummaryType.CONFI_INDIVIDUAL, SummaryType.REGION_SD, SummaryType.REGION_SE
	};

	/**
	 * All seven switchable element types, in the fixed order filled by buildTypeSelection;
	 * updateFromModel scans this order to find the current type.
	 */
	private InternationalizedElementType[] elementTypesAll;

	// only certain element types that exchangable each other
	private InternationalizedElementType[] elementTypesRestricted;
	/**
	 * Entry matching the model's element; null while the pane refreshes, which makes the listeners
	 * skip the events the refresh fires.
	 */
	private InternationalizedElementType currentType;
	private InternationalizedType currentModifier;
	private InternationalizedSummaryType currentStatistic;

	/**
	 * The first six entries of elementTypesAll, that is every type except schema.
	 */
	private InternationalizedElementType[] elementTypesNoSchema;

	private InternationalizedType[] allModifierTypes;

	/**
	 * Flag-response choices; the same instances are passed to
	 * GraphboardHelper.isOkWithMultiElements and added to the statistic list, so identity
	 * comparisons against them hold.
	 */
	private InternationalizedSummaryType COUNT_TRUE = new InternationalizedSummaryType(SummaryType.COUNT_TRUE, Boolean.TRUE);
	private InternationalizedSummaryType FRACTION_TRUE = new InternationalizedSummaryType(SummaryType.FRACTION_TRUE, Boolean.TRUE);

	/**
	 * Read once per pane from a boolean preference, default false; when set, the statistic row is
	 * hidden and schema is left out for elements with a Y variable.
	 */
	private boolean isAccelerated = GraphboardPreferences.getBoolean("clementine", false);

	/**
	 * Fills the two statistic lists in the order they appear in the combo; the combos themselves
	 * are created later, in build.
	 */
	public ElementPropertyPane(Graphboard graphboard) {
		super("element", graphboard); //$NON-NLS-1$

		allStats.add(noStatistic);
		excludeRangeStats.add(noStatistic);

		// setup the statistic comboBox list of single valued stats.
		for (SummaryType s : availableSingleValued) {
			// Marked single-valued, so matches() pairs these with specs that convert an interval
			// to a single value.
			InternationalizedSummaryType type = new InternationalizedSummaryType(s, true);
			allStats.add(type);
			excludeRangeStats.add(type);
		}

		// setup the range valued statistics elements.
		for (SummaryType s : availableRangeValued) {
			// Marked as range-valued; matches() pairs them with specs whose convert flag is FALSE
			// or unset.
			allStats.add(new InternationalizedSummaryType(s, false));
		}
		setHelpId(HELP_ID);
	}

	/**
	 * Creates the type, statistic and modifier combos with their listeners, in that sequence.
	 */
	@Override
	protected void build() {
		buildTypeSelection();

		buildStatisticSelection();

		buildModifierSelection();
	}

	/**
	 * Builds the per-element-type modifier lists and the modifier combo. Only the types placed in
	 * the per-element lists below reach the UI; the center, conditional jitter, interpolating,
	 * missings and intersection modifiers exist only in allModifierTypes.
	 */
	private void buildModifierSelection() {
		InternationalizedType autoType = new InternationalizedType("auto");
		InternationalizedType noneType = new InternationalizedType(PositionModifierType.NONE);
		InternationalizedType stackType = new InternationalizedType(PositionModifierType.STACK);
		InternationalizedType dodgeType = new InternationalizedType(PositionModifierType.DODGE);
		InternationalizedType pileType = new InternationalizedType(PositionModifierType.PILE);
		InternationalizedType jitterJointNormalType = new InternationalizedType(PositionModifierType.JITTER_JOINT_NORMAL);
		InternationalizedType jitterJointUniformType = new InternationalizedType(PositionModifierType.JITTER_JOINT_UNIFORM);
		// hidden internal position modifiers, don't put them on the UI.
		InternationalizedType centerType =  new InternationalizedType(PositionModifierType.CENTER);
		InternationalizedType centerStackedType =  new InternationalizedType(PositionModifierType.CENTER_STACKED);
		InternationalizedType jitterConditionalNormalType = new InternationalizedType(PositionModifierType.JITTER_CONDITIONAL_NORMAL);
		InternationalizedType jitterConditionalUniformType = new InternationalizedType(PositionModifierType.JITTER_CONDITIONAL_UNIFORM);
		InternationalizedType stackInterpolatingType = new InternationalizedType(PositionModifierType.STACK_INTERPOLATING);
		InternationalizedType setMissingsToZeroType = new InternationalizedType(PositionModifierType.SET_MISSINGS_TO_ZERO);
		InternationalizedType minusIntersectionType = new InternationalizedType(PositionModifierType.MINUS_INTERSECTION);
		allModifierTypes = new InternationalizedType[] {
				noneType, stackType, centerType, centerStackedType,
				stackInterpolatingType, dodgeType, pileType, minusIntersectionType, setMissingsToZeroType, jitterJointNormalType, jitterJointUniformType,
				jitterConditionalNormalType, jitterConditionalUniformType };
		modifierMap = new HashMap<String, InternationalizedType[]>();
		InternationalizedType[] pointTypes = { autoType, noneType, stackType, dodgeType, pileType, jitterJointNormalType, jitterJointUniformType };
		InternationalizedType[] intervalTypes = { autoType, noneType, stackType, dodgeType, pileType };
		InternationalizedType[] lineTypes = { autoType, noneType, stackType };
		InternationalizedType[] pathTypes = { autoType, noneType };
		InternationalizedType[] polygonTypes = { autoType };
		InternationalizedType[] schemaTypes = { autoType };
		// Keys come from fresh specs' getIdType so they equal what a live element of that class
		// returns. Area shares the line list.
		modifierMap.put(new PointSpecification().getIdType(), pointTypes);
		modifierMap.put(new IntervalSpecification().getIdType(), intervalTypes);
		modifierMap.put(new LineSpecification().getIdType(), lineTypes);
		modifierMap.put(new AreaSpecification().getIdType(), lineTypes);
		modifierMap.put(new SchemaSpecification().getIdType(), schemaTypes);
		modifierMap.put(new PolygonSpecification().getIdType(), polygonTypes);
		modifierMap.put(new PathSpecification().getIdType(), pathTypes);
		// Starts with the point list; the JComboBox array constructor builds a
		// DefaultComboBoxModel, which updateModifierCombo casts to and empties on each refresh.
		modifierComboBox = new JComboBox<InternationalizedType>(pointTypes);
		UISkin.setUIOnProperty(modifierComboBox);
		addGridPanel("modifier", modifierComboBox, "modifier-ToolTip"); //$NON-NLS-1$ //$NON-NLS-2$
		modifierComboBox.addActionListener(new ChangeModifierAction());
	}

	private void buildTypeSelection() {
		// Indices 0 to 4 form the restricted list offered when the element has no Y variable, and
		// indices 0 to 5 the no-schema list.
		elementTypesAll = new InternationalizedElementType[7];
		elementTypesRestricted = new InternationalizedElementType[5];
		elementTypesAll[0] = new InternationalizedElementType(new PointSpecification(), ChangeElementTypeAction.Type.POINT);
		elementTypesAll[1] = new InternationalizedElementType(new IntervalSpecification(), ChangeElementTypeAction.Type.INTERVAL);
		elementTypesAll[2] = new InternationalizedElementType(new LineSpecification(), ChangeElementTypeAction.Type.LINE);
		elementTypesAll[3] = new InternationalizedElementType(new PathSpecification(), ChangeElementTypeAction.Type.PATH);
		elementTypesAll[4] = new InternationalizedElementType(new AreaSpecification(), ChangeElementTypeAction.Type.AREA);
		elementTypesAll[5] = new InternationalizedElementType(new PolygonSpecification(), ChangeElementTypeAction.Type.POLYGON);
		elementTypesAll[6] = new InternationalizedElementType(new SchemaSpecification(), ChangeElementTypeAction.Type.SCHEMA);

		elementTypesRestricted[0] = elementTypesAll[0];
		elementTypesRestricted[1] = elementTypesAll[1];
		elementTypesRestricted[2] = elementTypesAll[2];
		elementTypesRestricted[3] = elementTypesAll[3];
		elementTypesRestricted[4] = elementTypesAll[4];

		elementTypesNoSchema = new InternationalizedElementType[6];
		System.arraycopy(elementTypesAll, 0, elementTypesNoSchema, 0, 6);

		// The model set here shows all types until updateFromModel swaps in a filtered list for a
		// changeable element.
		typeComboBox = new JComboBox<InternationalizedElementType>(elementTypesAll);
		UISkin.setUIOnProperty(typeComboBox);
		addGridPanel("type", typeComboBox, "element-ToolTip"); //$NON-NLS-1$ //$NON-NLS-2$
		typeComboBox.addActionListener(new ChangeTypeAction());
	}

	private void buildStatisticSelection() {
		// The no-argument constructor gives a DefaultComboBoxModel, which
		// setModelAndSelectStatistic relies on when it casts and refills the model.
		statisticComboBox = new JComboBox<InternationalizedSummaryType>();
		UISkin.setUIOnProperty(statisticComboBox);

		// In accelerated mode the combo is still created, so updateFromModel can fill it, but it
		// gets no row and no listener.
		if (isAccelerated) {
			statisticComboBox.setVisible(false);
			statisticComboBox.setEnabled(false);
		} else {
			addGridPanel("statistic", statisticComboBox, "summary-ToolTip"); //$NON-NLS-1$ //$NON-NLS-2$
			statisticComboBox.addActionListener(new ChangeStatisticAction());
		}
	}

	/**
	 * Applies a ChangeElementTypeAction for the chosen type and then reselects the rebuilt element
	 * so the pane and board follow it.
	 */
	private class ChangeTypeAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			InternationalizedElementType type = (InternationalizedElementType) typeComboBox.getSelectedItem();
			// currentType is null during updateFromModel, so the events fired by setModel and
			// setSelectedItem there return here; picking the already current type also does
			// nothing.
			if (type == currentType || currentType == null) {
				return;
			}
			ChangeElementTypeAction.Type type2 = type.getSwitchType();

			ElementSpecification element = getHitElement(model.getHitItem());
			ChangeElementTypeAction action = new ChangeElementTypeAction(type2);
			action.setTargetSpec(element);
			try {
				// The id is taken before apply, so the element can be looked up again in the
				// updated specification afterwards.
				String id = getHitElement(model.getHitItem()).getId();

				graphboard.getModel().apply(action);

				HitInfo hit = HitInfo.makeSimple(model.getVisualizationSpecification().getSpecification(id));

				// Reselects the element at the ALL level after the type change.
				graphboard.select(hit, ElementSelectionLevel.ALL);

			} catch (NviznModelException e1) {
				// Failures are only logged; the combo keeps the user's choice until the next
				// updateFromModel.
				Log.warning("Failed to change element type."); //$NON-NLS-1$
			} catch (VisualizationInterruptedException e1) {
				Log.warning("Failed to change element type."); //$NON-NLS-1$
			}

		}

	}

	/**
	 * Applies the chosen summary statistic to the hit element, skipping events caused by the
	 * pane's own refill.
	 */
	private class ChangeStatisticAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				if (isStatisticMapChanging) {
					return;
				}

				InternationalizedSummaryType type = (InternationalizedSummaryType) statisticComboBox.getSelectedItem();
				if (type == currentStatistic || currentStatistic == null) {
					return;
				}

				// Choosing the separator entry puts back the last accepted index, which fires this
				// listener again and then returns on the identity check.
				if(type.toString().equals(seperator)){
					statisticComboBox.setSelectedIndex(oldSelectedIndex);
					return;
				}

				// Recorded only after the separator check, so oldSelectedIndex always points at a
				// real statistic.
				oldSelectedIndex = statisticComboBox.getSelectedIndex();

				// The single-valued flag tells the two RANGE entries apart: the same SummaryType
				// gives a single-valued or a range-valued result.
				SetSummaryStatisticAction action = new SetSummaryStatisticAction(type.getSummaryType(), type.isSingleValued());

				ElementSpecification element = getHitElement(model.getHitItem());

				action.setTargetSpec(element);

				graphboard.getModel().apply(action);
			}catch(NviznModelException ex){
				Log.warning("Failed to change summary statistic.");
			}catch(VisualizationInterruptedException ve){
				Log.warning("Failed to change summary statistic.");
			}
		}

	}

	/**
	 * Targets element hits, except edge elements and labeling sub-hits, for which getHitElement
	 * returns null.
	 */
	@Override
	protected boolean isTarget(HitInfo hit) {
		ElementSpecification element = getHitElement(hit);
		return element != null && !(element instanceof EdgeSpecification);
	}

	@Override
	public void updateFromModel() {
		// Skipped while the pane is not shown; the fields keep their previous values until a later
		// call.
		if (!isDisplayable()) {
			return;
		}

		// Cleared first so that every combo event fired below reaches a listener whose current
		// value is null and returns without applying an action.
		currentType = null;
		currentStatistic = null;
		currentModifier = null;

		ElementSpecification element = getHitElement(model.getHitItem());
		if (element == null) {
			return;
		}

		// Schema elements get every type. With a Y variable, schema is left out in accelerated
		// mode or when Y is categorical. Without a Y variable only the first five types are
		// offered. ChangeElementTypeAction.isElementAllowable then filters whichever list was
		// picked.
		boolean typeChangable = ActionHelper.isTypeChangable(element);
		typeComboBox.setEnabled(typeChangable);
		if (typeChangable) {
			List<InternationalizedElementType> types = new ArrayList<InternationalizedElementType>();
			if (element instanceof SchemaSpecification)
				types.addAll(Arrays.asList(elementTypesAll));
			else {
				if (element.getY() != null) {
					if (isAccelerated || Boolean.TRUE.equals(element.getY().getCategorical())) {
						// accelerated mode or Y categorical: no schema element
						types.addAll(Arrays.asList(elementTypesNoSchema));
					}
					else {
						//Schema element in X-Axis, Y ordinal/continuous
						types.addAll(Arrays.asList(elementTypesAll));
					}
				}
				else
					types.addAll(Arrays.asList(elementTypesRestricted));
			}
			for (Iterator<InternationalizedElementType> iterator = types.iterator(); iterator.hasNext();) {
				InternationalizedElementType type = iterator.next();
				if (!ChangeElementTypeAction.isElementAllowable(element, type.getSwitchType())) {
					iterator.remove();
				}
			}
			typeComboBox.setModel(new DefaultComboBoxModel<InternationalizedElementType>(types.toArray(new InternationalizedElementType[types.size()])));
		}

		// Matches by class through elementTypesAll, not the filtered list; currentType is set
		// after setSelectedItem so the event that call fires is still ignored.
		for (InternationalizedElementType type : elementTypesAll) {
			if (type.isMatch(element)) {
				typeComboBox.setSelectedItem(type);
				currentType = type;
				break;
			}
		}

		updateModifierCombo(element);

		boolean statisticChangable = ActionHelper.isStatisticChangable(element);
		statisticComboBox.setEnabled(statisticChangable);
		SummaryStatisticSpecification summaryStatistic = ActionHelper.getSummaryStatisticSpec(element);

		boolean hasDimensionAddingStatistic = ActionHelper.hasDimensionAddingStatistic(element);
		MeasurementLevel levelDepValue = ActionHelper.getMeasurementLevelOfDependentDimension(element);

		// True only for an ordinal dependent dimension whose source variable is a flag or boolean;
		// it enables the COUNT_TRUE and FRACTION_TRUE choices.
		boolean modelsSingleResponse = (levelDepValue == MeasurementLevel.ordinal) && isResponseFlag(element);

		// Polygons get only the no-statistic and single-valued choices; every other element type
		// gets the range-valued ones too.
		if (element instanceof PolygonSpecification) {
			setModelAndSelectStatistic(summaryStatistic, levelDepValue, modelsSingleResponse, hasDimensionAddingStatistic, excludeRangeStats, element);
		} else {
			setModelAndSelectStatistic(summaryStatistic, levelDepValue, modelsSingleResponse, hasDimensionAddingStatistic, allStats, element);
		}

	}

	/**
	 * Refills the modifier combo from modifierMap for the element's id type. STACK is offered only
	 * when the dependent dimension is ratio or higher, or the summary is a count-type statistic.
	 * For example, a line with an ordinal Y and a MEAN summary gets auto and none. Relies on
	 * currentModifier being null on entry, as updateFromModel leaves it, for the fallback below.
	 */
	private void updateModifierCombo(ElementSpecification element) {
		isModifierMapChanging = true;

		final PositionModifierType type = element.getPositionModifier();

		@SuppressWarnings("unchecked")
		final DefaultComboBoxModel<InternationalizedType> model = (DefaultComboBoxModel<InternationalizedType>) modifierComboBox.getModel();
		model.removeAllElements();
		// Entries whose type is null or not STACK are always kept; the string compare is needed
		// because the entries hold their type as a plain object.
		for (InternationalizedType tp : modifierMap.get(element.getIdType())) {
			if ((null == tp.getType() || !tp.getType().toString().equals(PositionModifierType.STACK.toString()))
					|| isYRatioVar(element) || isSummaryCount(element)) {
				model.addElement(tp);

				if (tp.getType() == type) {
					modifierComboBox.setSelectedItem(tp);
					currentModifier = tp;
				}
			}
		}

		isModifierMapChanging = false;

		// When the model's modifier is not in the list, the first entry is selected and recorded
		// as current.
		if (null == currentModifier) {
			// pick the first one if current is not in the new map
			modifierComboBox.setSelectedIndex(0);
			currentModifier = (InternationalizedType) modifierComboBox.getSelectedObjects()[0];
		}

	}

	private boolean isYRatioVar(ElementSpecification element) {
		MeasurementLevel levelDepValue = ActionHelper.getMeasurementLevelOfDependentDimension(element);

		// Relies on the declaration order of MeasurementLevel: ratio and any later level count as
		// ratio.
		return levelDepValue != null && levelDepValue.compareTo(MeasurementLevel.ratio) >= 0;
	}

	/**
	 * True for COUNT, PERCENT_COUNT, CUMULATIVE_COUNT and CUMULATIVE_PERCENT_COUNT; false when the
	 * element has no summary statistic.
	 */
	private boolean isSummaryCount(ElementSpecification element) {
		SummaryStatisticSpecification statisticSpec = ActionHelper.getSummaryStatisticSpec(element);
		if (statisticSpec == null)
			return false;
		else
			return statisticSpec.getMethod() == SummaryType.COUNT ||
					statisticSpec.getMethod() == SummaryType.PERCENT_COUNT ||
					statisticSpec.getMethod() == SummaryType.CUMULATIVE_COUNT ||
					statisticSpec.getMethod() == SummaryType.CUMULATIVE_PERCENT_COUNT;
	}

	/**
	 * Rebuilds the statistic combo from stats under the element's constraints and selects the
	 * entry matching summaryStatistic. With a null level or list, only the no-statistic entry is
	 * shown and the combo is disabled.
	 */
	private void setModelAndSelectStatistic(SummaryStatisticSpecification summaryStatistic,
			MeasurementLevel levelDepValue,
			boolean modelsSingleResponse,
			boolean hasDimensionAddingStatistic,
			Collection<InternationalizedSummaryType> stats,
			ElementSpecification element) {

		isStatisticMapChanging = true;

		List<InternationalizedSummaryType> statsList = new LinkedList<InternationalizedSummaryType>();
		// don't attempt to make a statistic selection set if
		// the correct preconditions do not exist.
		if (levelDepValue == null || stats == null) {
			// no statistic can be applied to this element.
			statisticComboBox.setModel(new DefaultComboBoxModel<InternationalizedSummaryType>(new InternationalizedSummaryType[]{ noStatistic }));
			statisticComboBox.setEnabled(false);
			return;
		}

		// With a dimension-adding statistic present, only other dimension-adding types are kept,
		// which also drops the no-statistic entry.
		for (InternationalizedSummaryType statistic : stats) {

			// with a dimension adding statistic only dimension adding statistics are offered.
			if (hasDimensionAddingStatistic) {

				if (statistic.getSummaryType() != null && statistic.getSummaryType().addsDimension()) {
					statsList.add(statistic);
				}

			} else {

				// the "no statistic" entry: variables are taken as is.
				if (statistic.getSummaryType() == null) {
					// "no statistic" is offered for a non-flag response or a single element.
					if (!modelsSingleResponse || !GraphboardHelper.moreThanOneElement(element))
						statsList.add(statistic);

					// flag response: offer count/fraction of true where allowed
					if (modelsSingleResponse && GraphboardHelper.isOkWithMultiElements(element, COUNT_TRUE, COUNT_TRUE, FRACTION_TRUE))
						statsList.add(COUNT_TRUE);

					// Both flag entries can be added when the helper accepts both for the
					// element's siblings.
					if (modelsSingleResponse && GraphboardHelper.isOkWithMultiElements(element, FRACTION_TRUE, COUNT_TRUE, FRACTION_TRUE))
						statsList.add(FRACTION_TRUE);

					continue;
				}

				// A statistic is kept only if the dependent level is at least the level it needs
				// for the chosen single- or range-valued form. For example, an ordinal dependent
				// drops every statistic whose required level comes later than ordinal.
				if (levelDepValue.compareTo(statistic.getSummaryType().getMeasurementLevel(statistic.isSingleValued())) >= 0
						&& !statistic.getSummaryType().addsDimension()) {
					// flag response with more than one element
					if (modelsSingleResponse && GraphboardHelper.moreThanOneElement(element)) {
						// For a flag response across several elements, the choice is narrowed to
						// COUNT and CUMULATIVE_COUNT, or to FRACTION and CUMULATIVE_FRACTION,
						// depending on which flag entry the other elements allow. If neither is
						// allowed, nothing is added.
						if (modelsSingleResponse && GraphboardHelper.isOkWithMultiElements(element, COUNT_TRUE, COUNT_TRUE, FRACTION_TRUE)) {
							// only count statistics are offered
							if (!statistic.getSummaryType().equals(SummaryType.COUNT) 
							 && !statistic.getSummaryType().equals(SummaryType.CUMULATIVE_COUNT)) {
								continue;
							} else {
								statsList.add(statistic);
								continue;
							}
						}
						if (modelsSingleResponse && GraphboardHelper.isOkWithMultiElements(element, FRACTION_TRUE, COUNT_TRUE, FRACTION_TRUE)) {
							// only fraction statistics are offered
							if (!statistic.getSummaryType().equals(SummaryType.FRACTION) 
							 && !statistic.getSummaryType().equals(SummaryType.CUMULATIVE_FRACTION)) {
								continue;
							} else {
								statsList.add(statistic);
								continue;
							}
						}
					} else {
						statsList.add(statistic);
					}
				}
			}
		}

		// The loop does not break, so the last match wins. For a RANGE spec with an unset convert
		// flag, both RANGE entries match and the range-valued one, added later to allStats, is
		// selected.
		currentStatistic = null;
		for (InternationalizedSummaryType statistic : statsList) {
			if (matches(summaryStatistic, statistic)) {
				currentStatistic = statistic;
			}
		}
		// A spec method not in the filtered list is appended as a new single-valued entry at the
		// end, so the model's statistic is always shown.
		if (currentStatistic == null && summaryStatistic != null) {
			// the spec's method may not be in the list yet; add it
			final InternationalizedSummaryType statistic = new InternationalizedSummaryType(summaryStatistic.getMethod(), true);
			statsList.add(statistic);
			this.currentStatistic = statistic;
		}
		final InternationalizedSummaryType[] newStats = statsList.toArray(new InternationalizedSummaryType[statsList.size()]);

		@SuppressWarnings("unchecked")
		final DefaultComboBoxModel<InternationalizedSummaryType> model = (DefaultComboBoxModel<InternationalizedSummaryType>) statisticComboBox.getModel();
		// Refills the existing model in place rather than replacing it; the flag set above keeps
		// these events from reaching ChangeStatisticAction.
		model.removeAllElements();
		for (InternationalizedSummaryType stat : newStats) {
			model.addElement(stat);
		}
		statisticComboBox.setSelectedItem(currentStatistic);

		isStatisticMapChanging = false;
	}

	/**
	 * Applies the chosen position modifier to the hit element.
	 */
	private class ChangeModifierAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (isModifierMapChanging) {
				return;
			}
			InternationalizedType type = (InternationalizedType) modifierComboBox.getSelectedItem();
			// Identity check against the entry updateModifierCombo recorded, so reselecting the
			// current modifier applies nothing.
			if (type == currentModifier) {
				return;
			}
			ElementSpecification element = getHitElement(model.getHitItem());
			// The entry's type is cast to PositionModifierType; entries hold it as a plain object.
			SetPositionModifierAction action = new SetPositionModifierAction((PositionModifierType) type.getType());
			action.setTargetSpec(element);

			try{
				String id = element.getId();

				graphboard.getModel().apply(action);

				HitInfo.makeSimple(model.getVisualizationSpecification().getSpecification(id));

			}catch(NviznModelException ex){
				Log.warning("Failed to change modifier type.");
			}catch(VisualizationInterruptedException ve){
				Log.warning("Failed to change modifier type.");
			}
		}

	}

	/**
	 * Pairs a spec's statistic with a combo entry. A null spec matches only an entry with no
	 * summary type. A TRUE convert flag needs a single-valued entry, a FALSE one a range-valued
	 * entry, and an unset flag accepts either. The method must then be the same SummaryType.
	 */
	private boolean matches(SummaryStatisticSpecification summaryStatistic, InternationalizedSummaryType statistic) {
		if (summaryStatistic == null) {
			return statistic.getSummaryType() == null ? true : false;
		}

		Boolean convertIntervalToSingleValue = summaryStatistic.getConvertIntervalToSingleValue();
		if (Boolean.TRUE.equals(convertIntervalToSingleValue) && !statistic.isSingleValued())
			return false;
		if (Boolean.FALSE.equals(convertIntervalToSingleValue) && statistic.isSingleValued())
			return false;

		return summaryStatistic.getMethod() == statistic.getSummaryType();
	}

	/**
	 * Yields the element containing an element hit, or null for a missing, non-element or labeling
	 * hit.
	 */
	private ElementSpecification getHitElement(HitInfo hit) {
		if (hit != null && hit.isElement()) {
			ElementSpecification spec = hit.getContainingElement();

			// if this is a labeling element, do not continue, return null instead

			if (hit.getSubType() != null && hit.getSubType().contains("Labeling")) { //$NON-NLS-1$
				return null;
			}
			return spec;
		}

		return null;
	}

	/**
	 * Return true if the dependent variable of an element is a flag response variable,
	 * that is a variable of type FLAG or BOOLEAN.
	 * @param element Element we are interested in whether the dependent variable is a flag response
	 * @return true if dependent variable is a flag response variable in Graphboard
	 */
	public boolean isResponseFlag(ElementSpecification element) {

		// Uses the variable at index 1 as the dependent one and falls back to index 0 when that is
		// null.
		VariableSpecification depVariable = ActionHelper.getVariableFromElement(element, 1);
		if (depVariable == null) {
			depVariable = ActionHelper.getVariableFromElement(element, 0);
		}

		if (!(depVariable instanceof SourceVariableSpecification)) {
			return false;
		}

		String srcVariableName = ((SourceVariableSpecification) depVariable).getSourceName();

		// Finds the source variable by exact name among the board's available variables; the first
		// name match decides, and no match gives false.
		ZoneVariable zoneVariables[] = graphboard.getAvailableVariables().getVariables();
		if (zoneVariables == null) {
			return false;
		}

		for (ZoneVariable zVariables : zoneVariables) {
			if (zVariables.getName().equals(srcVariableName)) {
				return (zVariables.getVariableType() == VariableType.FLAG || zVariables.getVariableType() == VariableType.BOOLEAN);
			}
		}

		return false;
	}

	/**
	 * Combo entry for an element type: the label comes from the UI bundle keyed by the spec's id
	 * type, the class is used to match live elements, and toType is the target passed to
	 * ChangeElementTypeAction.
	 */
	private static class InternationalizedElementType {

		private final Class elementClass;
		private final String displayValue;
		private final ChangeElementTypeAction.Type toType;

		private InternationalizedElementType(ElementSpecification element, ChangeElementTypeAction.Type type) {
			elementClass = element.getClass();
			displayValue = getInternationalizedString(element.getIdType());
			toType = type;
		}

		private boolean isMatch(ElementSpecification element) {
			// isInstance also accepts subclasses, so the first entry in elementTypesAll order
			// whose class fits is the one selected.
			return elementClass.isInstance(element);
		}

		@Override
		public String toString() {
			return displayValue;
		}

		public ChangeElementTypeAction.Type getSwitchType() {
			return toType;
		}

		protected String getInternationalizedString(String key) {
			return GraphboardInternationalization.UiBundle.getString(key);
		}

	}
}
