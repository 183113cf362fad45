/*
 * Property pane for the element hit in a graphboard, with combo boxes for element type, summary
 * statistic and position modifier. build creates the three boxes and the modifier table, and
 * updateFromModel later refills and selects them from the current hit element. The three inner
 * listener classes turn a user's choice into an action applied to the graphboard model. They share
 * the current* fields and the two *MapChanging flags with the refill code, so selections made
 * while the boxes are being rebuilt are not sent back to the model. updateFromModel relies on the
 * boxes and modifierMap that build creates.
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
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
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
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ElementPropertyPane extends PropertyPane {
	/**
	 * Help topic key registered with setHelpId in the constructor.
	 */
	private static final String HELP_ID = "graphboard_editing_element";
	
    private JComboBox typeComboBox;
    private JComboBox modifierComboBox;
	private JComboBox statisticComboBox;
	/**
	 * Index of the last statistic entry the user picked; ChangeStatisticAction jumps back to it
	 * when the separator entry is chosen. It starts at 0 until a real pick is made.
	 */
	private int oldSelectedIndex; 

	/**
	 * Placeholder entry that comes first in both statistic collections, and the only entry shown
	 * when no statistic list can be built.
	 */
	private final InternationalizedSummaryType noStatistic = new InternationalizedSummaryType("noStatistic","element-");
	/**
	 * Holds noStatistic, then every single-valued statistic flagged true, then every range-valued
	 * one flagged false. RANGE therefore appears twice, once in each form.
	 */
	private final Collection<InternationalizedSummaryType> allStats = new LinkedList<InternationalizedSummaryType>();
	/**
	 * Same as allStats without the range-valued entries; polygons are offered only this list.
	 */
	private final Collection<InternationalizedSummaryType> excludeRangeStats = new LinkedList<InternationalizedSummaryType>();
	/**
	 * Maps an element id type to the modifier entries allowed for it. Area reuses the line array.
	 */
	private Map<String, InternationalizedType[]> modifierMap;
	/**
	 * Set while updateModifierCombo rebuilds the modifier box, so ChangeModifierAction ignores the
	 * events this fires.
	 */
	private boolean isModifierMapChanging;
	/**
	 * Set while setModelAndSelectStatistic rebuilds the statistic box, so ChangeStatisticAction
	 * ignores the events this fires.
	 */
	private boolean isStatisticMapChanging;
	private final SummaryType[] availableSingleValued = { SummaryType.MEAN, SummaryType.MEDIAN, SummaryType.MODE, SummaryType.MIN,
            SummaryType.MAX, SummaryType.RANGE, SummaryType.MID_RANGE, SummaryType.SUM, SummaryType.CUMULATIVE_SUM, SummaryType.PERCENT, SummaryType.CUMULATIVE_PERCENT,
            SummaryType.VARIANCE, SummaryType.SD, SummaryType.SE, SummaryType.KURTOSIS,
            SummaryType.SKEWNESS, SummaryType.COUNT, SummaryType.CUMULATIVE_COUNT, SummaryType.PERCENT_COUNT, SummaryType.CUMULATIVE_PERCENT_COUNT };
	/**
	 * RANGE is also in availableSingleValued; matches tells the two entries apart by the
	 * single-valued flag.
	 */
	private final SummaryType[] availableRangeValued = { SummaryType.RANGE, SummaryType.CONFI_OF_MEAN,
            SummaryType.CONFI_INDIVIDUAL, SummaryType.REGION_SD, SummaryType.REGION_SE };
    /**
     * All seven element types in a fixed order: point, interval, line, path, area, polygon,
     * schema.
     */
    private InternationalizedElementType[] elementTypesAll;
    /**
     * The first five entries of elementTypesAll, offered when the hit element has no Y dimension.
     */
    private InternationalizedElementType[] elementTypesRestricted;
    /**
     * Reset to null at the start of every updateFromModel; while it is null, ChangeTypeAction
     * ignores events.
     */
    private InternationalizedElementType currentType;
    private InternationalizedType currentModifier;
    /**
     * Reset to null at the start of every updateFromModel; while it is null, ChangeStatisticAction
     * ignores events.
     */
    private InternationalizedSummaryType currentStatistic;
    /**
     * The first six entries of elementTypesAll (everything but schema).
     */
    private InternationalizedElementType[] elementTypesNoSchema;

    /** represent {@link SummaryType#COUNT_TRUE} as a single-valued statistic. */
    private InternationalizedSummaryType COUNT_TRUE = new InternationalizedSummaryType(SummaryType.COUNT_TRUE,
            Boolean.valueOf(true));
    /** represent {@link SummaryType#FRACTION_TRUE} as a single-valued statistic. */
    private InternationalizedSummaryType FRACTION_TRUE = new InternationalizedSummaryType(SummaryType.FRACTION_TRUE,
    		Boolean.valueOf(true));
    
    /**
     * Read once from the "clementine" preference, default false. When true, the statistic box is
     * hidden and schema is dropped for elements with a Y dimension.
     */
    private boolean isAccelerated = GraphboardPreferences.getBoolean("clementine", false);
    
    /**
     * Fills both statistic collections in a fixed order, which becomes the order the statistic box
     * lists its entries.
     */
    public ElementPropertyPane(Graphboard vis) {
        super("element", vis);

        allStats.add(noStatistic);
		excludeRangeStats.add(noStatistic);
		for (final SummaryType statistic : availableSingleValued) {
			final InternationalizedSummaryType internationalizedStatistic = new InternationalizedSummaryType(statistic, Boolean.valueOf(true));
			allStats.add(internationalizedStatistic);
			excludeRangeStats.add(internationalizedStatistic);
		}
		for (final SummaryType statistic : availableRangeValued) {
			allStats.add(new InternationalizedSummaryType(statistic, Boolean.valueOf(false)));
		}

        setHelpId(HELP_ID);
    }

    @Override
    protected void build() {
    	// These calls run in the order the grid rows are added: type, then statistic, then
    	// modifier.
    	buildTypeSelection(); 
    	buildStatisticSelection();
		buildModifierSelection();
    }

    private void buildModifierSelection() {
    	// The auto entry is built from a string, while the others wrap a PositionModifierType.
    	final InternationalizedType auto = new InternationalizedType("auto");
		final InternationalizedType none = new InternationalizedType(PositionModifierType.NONE);
		final InternationalizedType stack = new InternationalizedType(PositionModifierType.STACK);
		final InternationalizedType dodge = new InternationalizedType(PositionModifierType.DODGE);
		final InternationalizedType pile = new InternationalizedType(PositionModifierType.PILE);
		final InternationalizedType jitterJointNormal = new InternationalizedType(PositionModifierType.JITTER_JOINT_NORMAL);
		final InternationalizedType jitterJointUniform = new InternationalizedType(PositionModifierType.JITTER_JOINT_UNIFORM);
		modifierMap = new HashMap<String, InternationalizedType[]>();
		// The same entry instances are shared by every array. This keeps identity checks such as
		// type == currentModifier valid across element types.
		final InternationalizedType[] pointModifiers = new InternationalizedType[] { auto, none, stack, dodge, pile, jitterJointNormal, jitterJointUniform };
		final InternationalizedType[] intervalModifiers = new InternationalizedType[] { auto, none, stack, dodge, pile };
		final InternationalizedType[] lineModifiers = new InternationalizedType[] { auto, none, stack };
		final InternationalizedType[] pathModifiers = new InternationalizedType[] { auto, none };
		final InternationalizedType[] polygonModifiers = new InternationalizedType[] { auto };
		final InternationalizedType[] schemaModifiers = new InternationalizedType[] { auto };
		modifierMap.put(new PointSpecification().getIdType(), pointModifiers);
		modifierMap.put(new IntervalSpecification().getIdType(), intervalModifiers);
		modifierMap.put(new LineSpecification().getIdType(), lineModifiers);
		modifierMap.put(new AreaSpecification().getIdType(), lineModifiers);
		modifierMap.put(new SchemaSpecification().getIdType(), schemaModifiers);
		modifierMap.put(new PolygonSpecification().getIdType(), polygonModifiers);
		modifierMap.put(new PathSpecification().getIdType(), pathModifiers);

		// Starts with the point list; updateModifierCombo replaces the whole content for each hit
		// element.
		modifierComboBox = new JComboBox(pointModifiers);
		UISkin.setUIOnProperty(modifierComboBox);
		addGridPanel("modifier", modifierComboBox, "modifier-ToolTip");
		modifierComboBox.addActionListener(new ChangeModifierAction());
	}

	private void buildTypeSelection() {
    	// The array indexes here fix the order shown in the type box, and elementTypesRestricted
    	// and elementTypesNoSchema reuse these same instances.
    	elementTypesAll = new InternationalizedElementType[7];
    	elementTypesRestricted = new InternationalizedElementType[5];
    	elementTypesAll[0] = new InternationalizedElementType(new PointSpecification(),
				ChangeElementTypeAction.Type.POINT);
    	elementTypesAll[1] = new InternationalizedElementType(new IntervalSpecification(),
				ChangeElementTypeAction.Type.INTERVAL);
    	elementTypesAll[2] = new InternationalizedElementType(new LineSpecification(),
				ChangeElementTypeAction.Type.LINE);
    	elementTypesAll[3] = new InternationalizedElementType(new PathSpecification(), 
    			ChangeElementTypeAction.Type.PATH);
    	elementTypesAll[4] = new InternationalizedElementType(new AreaSpecification(), 
    			ChangeElementTypeAction.Type.AREA);
    	elementTypesAll[5] = new InternationalizedElementType(new PolygonSpecification(), 
    			ChangeElementTypeAction.Type.POLYGON);
    	elementTypesAll[6] = new InternationalizedElementType(new SchemaSpecification(),
				ChangeElementTypeAction.Type.SCHEMA);
    	elementTypesRestricted[0] = elementTypesAll[0];
    	elementTypesRestricted[1] = elementTypesAll[1];
    	elementTypesRestricted[2] = elementTypesAll[2];
    	elementTypesRestricted[3] = elementTypesAll[3];
    	elementTypesRestricted[4] = elementTypesAll[4];
    	
    	elementTypesNoSchema= new InternationalizedElementType[] { elementTypesAll[0], elementTypesAll[1], elementTypesAll[2], elementTypesAll[3], elementTypesAll[4], elementTypesAll[5] };
        // Starts with every type; updateFromModel swaps in a filtered model when the hit element's
        // type can be changed.
        typeComboBox = new JComboBox(elementTypesAll);

        UISkin.setUIOnProperty(typeComboBox);
        addGridPanel("type", typeComboBox, "element-ToolTip");
        typeComboBox.addActionListener(new ChangeTypeAction());
    }

	private void buildStatisticSelection() {
		statisticComboBox = new JComboBox();

		UISkin.setUIOnProperty(statisticComboBox);
		// In accelerated mode the box is created and skinned, but it is never added to the grid
		// and never gets a listener. updateFromModel still fills it.
		if(isAccelerated){
			statisticComboBox.setVisible(false);
			statisticComboBox.setEnabled(false);
		}else{
			addGridPanel("statistic", statisticComboBox, "summary-ToolTip");	
			statisticComboBox.addActionListener(new ChangeStatisticAction());
		}
	}

    /**
     * Edges are not edited here. Labeling hits are excluded too, because getHitElement returns
     * null for them.
     */
    protected boolean isTarget(HitInfo hit) {
    	final ElementSpecification hitElement = getHitElement(hit);
    	
    	return hitElement != null && !(hitElement instanceof EdgeSpecification);
    }

	/**
	 * Refills all three boxes from the element of the current hit item. Type is done first, then
	 * modifier, then statistic.
	 */
	public void updateFromModel() {
        // Nothing is refreshed while the pane is not displayable; current* keep their old values
        // in that case.
        if (!isDisplayable())
            return;

        // Clearing these before any combo change makes the listeners return early on the events
        // that setSelectedItem and setModel fire below.
        currentType = null;
        currentStatistic = null;
        currentModifier = null;
        
        final ElementSpecification hitElement = getHitElement(model.getHitItem());
        
        if (hitElement == null)
            return;
        
        
        boolean typeChangable=ActionHelper.isTypeChangable(hitElement);
        
        typeComboBox.setEnabled(typeChangable);
        
        if(typeChangable){
	        java.util.List comboBoxItems = new ArrayList();
	        
	        // Picks the candidate list. Schema gets all seven types; a categorical Y (or
	        // accelerated mode) gets all but schema; any other Y gets all seven; no Y gets the
	        // first five. For example, a point with a categorical Y starts from point..polygon.
	        if(hitElement instanceof SchemaSpecification){
	        	comboBoxItems.addAll(Arrays.asList(elementTypesAll));
	        }else if(hitElement.getY()!=null){
	        	if(isAccelerated || Boolean.TRUE.equals(hitElement.getY().getCategorical()))
	        		comboBoxItems.addAll(Arrays.asList(elementTypesNoSchema));
	        	else
	        		comboBoxItems.addAll(Arrays.asList(elementTypesAll));
	        }else{
	        	comboBoxItems.addAll(Arrays.asList(elementTypesRestricted));
	        }
			// A raw Iterator is used so that entries rejected by isElementAllowable can be removed
			// while iterating.
			for (Iterator iterator = comboBoxItems.iterator(); iterator.hasNext();) {
				InternationalizedElementType object = (InternationalizedElementType) iterator.next();
				if (!ChangeElementTypeAction.isElementAllowable(hitElement, object.getSwitchType())) {
					iterator.remove();
				}
			}
			typeComboBox.setModel(new DefaultComboBoxModel(comboBoxItems
					.toArray(new InternationalizedElementType[comboBoxItems
							.size()])));
        }

        // The search runs over elementTypesAll, not the filtered list, so it also runs when the
        // box is disabled. The first class that isInstance-matches wins.
        for (InternationalizedElementType type : elementTypesAll){
            if(type.isMatch(hitElement)){
                typeComboBox.setSelectedItem(type);
                currentType=type;
                break;
            }
        }
        
        
        updateModifierCombo(hitElement);
        boolean statisticChangable=ActionHelper.isStatisticChangable(hitElement);
        statisticComboBox.setEnabled(statisticChangable);        
        final SummaryStatisticSpecification summaryStatisticSpec = ActionHelper.getSummaryStatisticSpec(hitElement);
        // When true, only statistics that add a dimension are offered. A continuous Y turns this
        // off.
        boolean addMultipleElements = ActionHelper.hasDimensionAddingStatistic(hitElement)&&!hasContinuousY(hitElement);
        MeasurementLevel level = ActionHelper.getMeasurementLevelOfDependentDimension(hitElement);
        // Response-flag handling applies only when the dependent dimension is ordinal.
        boolean isResponseflag = (level == MeasurementLevel.ordinal)&&this.isResponseFlag(hitElement);

		// Polygons are offered only single-valued statistics.
		if (hitElement instanceof PolygonSpecification)
			setModelAndSelectStatistic(summaryStatisticSpec, level, isResponseflag, addMultipleElements,
					excludeRangeStats, hitElement);
		else
			setModelAndSelectStatistic(summaryStatisticSpec, level, isResponseflag, addMultipleElements, allStats,
					hitElement);
    }

	/**
	 * Null-safe wrapper over ChangeElementTypeAction.isContinuous applied to the Y variable.
	 */
	private boolean hasContinuousY(ElementSpecification elm) {
		if (elm == null)
			return false;

		if (ChangeElementTypeAction.isContinuous(elm.getY()))
			return true;

		return false;
	}

    /**
     * A separator entry is added first as a placeholder. When an entry whose type is the element's
     * current modifier is added, it is selected and the separator is removed. If nothing matches,
     * the separator stays at index 0 and becomes currentModifier.
     */
    private void updateModifierCombo(ElementSpecification hitelement) {
    	isModifierMapChanging = true;
    	PositionModifierType posType = hitelement.getPositionModifier();
        DefaultComboBoxModel model = (DefaultComboBoxModel) modifierComboBox.getModel();
        model.removeAllElements();
        model.addElement(new InternationalizedType(seperator));
        // Example: an interval with DODGE, a nominal Y and no dimension-adding statistic adds
        // separator, auto, none, skips stack, then adds dodge (selected, separator dropped) and
        // pile. The result is auto, none, dodge, pile.
        for (InternationalizedType modifier : modifierMap.get(hitelement.getIdType())) {
            // Stack is offered only when Y is at least ratio-level or the element has a statistic
            // that adds a dimension.
            if(modifier.getType()!=null&&modifier.getType().toString().equals(PositionModifierType.STACK.toString())&&!isYRatioVar(hitelement)&&!ActionHelper.hasDimensionAddingStatistic(hitelement))
                continue;
        	model.addElement(modifier);
        	if (modifier.getType() == posType) {
        		modifierComboBox.setSelectedItem(modifier);
        		currentModifier = modifier;
        		// remove seperator, 
        		model.removeElementAt(0);
        	}
        }
        isModifierMapChanging = false;
        // This runs after the flag is cleared, so the listener is not suppressed for this
        // selection.
        if (null == currentModifier) {
        	modifierComboBox.setSelectedIndex(0);
        	currentModifier = (InternationalizedType) modifierComboBox.getSelectedObjects()[0];
        }
	}

    /**
     * True only when a level is known and is at or after ratio in MeasurementLevel order.
     */
    private boolean isYRatioVar(ElementSpecification hitelement) {
        MeasurementLevel level=ActionHelper.getMeasurementLevelOfDependentDimension(hitelement);
        if(level == null|| level.compareTo(MeasurementLevel.ratio) < 0)
            return false;
        else 
            return true;
    }

	/**
	 * Filters StatisticsAll against the element and fills the statistic box with what is left,
	 * then selects the entry matching the applied statistic. A null level or collection leaves a
	 * single disabled no-statistic entry.
	 */
	private void setModelAndSelectStatistic(final SummaryStatisticSpecification summaryStatisticSpec,
			MeasurementLevel level, boolean isResponseFlag, final boolean addMultipleElements,
			final Collection<InternationalizedSummaryType> StatisticsAll, final ElementSpecification hitElement) {
		isStatisticMapChanging = true;
        
		final Collection<InternationalizedSummaryType> stats = new LinkedList<InternationalizedSummaryType>();
        

		// Each entry is kept only if it passes the branch that fits it: dimension-adding mode, an
		// entry with no summary type, or a measurement-level check.
		if (!(level == null || StatisticsAll == null)) {
			for (final InternationalizedSummaryType summaryStatistic : StatisticsAll) {
                // In dimension-adding mode, entries without a summary type are dropped as well.
                if(addMultipleElements){
                    if(summaryStatistic.getSummaryType()!=null&&summaryStatistic.getSummaryType().addsDimension())
                        stats.add(summaryStatistic);
                } else if (summaryStatistic.getSummaryType() == null) {
                    // can only apply this option if element does not already
                    // contain several summarized subelements
                    if(!isResponseFlag||!GraphboardHelper.moreThanOneElement(hitElement))
                    	stats.add(summaryStatistic);
                    // The true-count and true-fraction entries are added next to the no-type entry
                    // when the helper accepts them for this element.
                    if (isResponseFlag && GraphboardHelper.isOkWithMultiElements(hitElement, COUNT_TRUE, COUNT_TRUE, FRACTION_TRUE))
                    	stats.add(COUNT_TRUE);
                    if(isResponseFlag && GraphboardHelper.isOkWithMultiElements(hitElement, FRACTION_TRUE, COUNT_TRUE, FRACTION_TRUE))
                    	stats.add(FRACTION_TRUE);		
                } 
                else if (level.compareTo(summaryStatistic.getSummaryType().getMeasurementLevel(Boolean.valueOf(summaryStatistic.isSingleValued()))) >= 0) {
                    // does not add dimensions
                    if (!summaryStatistic.getSummaryType().addsDimension()) {
                        // element already has several subelements
                        if (isResponseFlag && GraphboardHelper.moreThanOneElement(hitElement)) {
                        	// For a response flag on an element that already has several
                        	// subelements, the count statistics are kept if true-count is
                        	// acceptable. Otherwise the fraction statistics are kept if
                        	// true-fraction is acceptable.
                        	if( GraphboardHelper.isOkWithMultiElements(hitElement, COUNT_TRUE, COUNT_TRUE, FRACTION_TRUE)){
                        		if (summaryStatistic.getSummaryType().equals(SummaryType.COUNT)||summaryStatistic.getSummaryType().equals(SummaryType.CUMULATIVE_COUNT))
                        			stats.add(summaryStatistic);
                        	}else {
                        		if (GraphboardHelper.isOkWithMultiElements(hitElement, FRACTION_TRUE, COUNT_TRUE, FRACTION_TRUE)) {
                        			if (summaryStatistic.getSummaryType().equals(SummaryType.FRACTION)||summaryStatistic.getSummaryType().equals(SummaryType.CUMULATIVE_FRACTION))
                        				stats.add(summaryStatistic);
                        		}
                        	}
                        } else {
                        	stats.add(summaryStatistic);
                        }
                    }
                }
			}
	        currentStatistic=null;
	        // The last matching entry wins; with none, currentStatistic stays null.
	        for (InternationalizedSummaryType summary : stats){
	            if(matches(summaryStatisticSpec, summary))
	                currentStatistic = summary;
	        }
	        // An applied statistic that the filters removed still gets an entry, so the box shows
	        // what the model holds. The entry is always built as single-valued.
	        if(currentStatistic==null&&summaryStatisticSpec!=null){
	        	// there was a statistic applied but can't be shown in the ui, create an item for it
	        	InternationalizedSummaryType summary = new InternationalizedSummaryType(summaryStatisticSpec.getMethod(), Boolean.valueOf(true));
	        	stats.add(summary);
	        	currentStatistic = summary;
	        }
	        final InternationalizedSummaryType[] statisticsSameType = stats.toArray(new InternationalizedSummaryType[stats.size()]);

			final DefaultComboBoxModel model = (DefaultComboBoxModel) statisticComboBox.getModel();
	        model.removeAllElements();
	        for (final InternationalizedSummaryType summaryStatistic : statisticsSameType) {
				model.addElement(summaryStatistic);
			}
			
			// This is done while isStatisticMapChanging is still true, so the listener ignores the
			// event.
			statisticComboBox.setSelectedItem(currentStatistic);
	        isStatisticMapChanging = false;
	        return;
        }
		// This branch leaves currentStatistic null, so ChangeStatisticAction ignores the event
		// setModel may fire.
		statisticComboBox.setModel(new DefaultComboBoxModel(new InternationalizedSummaryType[] { noStatistic }));
		statisticComboBox.setEnabled(false);
	}

	/**
	 * A null specification matches only an entry with no summary type. A TRUE convert flag needs a
	 * single-valued entry, and a FALSE one needs a range-valued entry. For example, RANGE with
	 * FALSE matches only the range-valued RANGE entry, and the method is then compared by
	 * identity.
	 */
	private boolean matches(final SummaryStatisticSpecification summaryStatisticSpecification,
			final InternationalizedSummaryType summaryStatistic) {
		if (summaryStatisticSpecification == null)
			return summaryStatistic.getSummaryType() == null;
		final Boolean convertIntervalToSingleValue = summaryStatisticSpecification.getConvertIntervalToSingleValue();
		if (Boolean.TRUE.equals(convertIntervalToSingleValue) && !summaryStatistic.isSingleValued())
			return false;
		if (Boolean.FALSE.equals(convertIntervalToSingleValue) && summaryStatistic.isSingleValued())
			return false;
		return summaryStatisticSpecification.getMethod() == summaryStatistic.getSummaryType();
	}

	/**
	 * Returns the element containing an element hit. It returns null when there is no hit, when
	 * the hit is not an element, or when its sub type mentions Labeling.
	 */
	private ElementSpecification getHitElement(final HitInfo hit) {
        if ((hit != null)&&hit.isElement()) {
            final ElementSpecification returnValue=hit.getContainingElement();
            if((hit.getSubType() != null)&&hit.getSubType().contains("Labeling"))
            	return null;
            else
            	return returnValue;
        }
        return null;
    }

	/**
	 * Applies the chosen statistic to the element of the current hit item. It ignores events
	 * during a refill, repeats of the current entry, and the state where no element was loaded.
	 */
	private class ChangeStatisticAction extends AbstractAction {
        public void actionPerformed(final ActionEvent actionEvent) {
            try {
				if (isStatisticMapChanging)
					return;
				final InternationalizedSummaryType newStat = (InternationalizedSummaryType) statisticComboBox
						.getSelectedItem();
				if (newStat==currentStatistic||(currentStatistic == null)) {
					return;
				}
				// The separator is not a real choice; the box reverts to the last real index, and
				// that change re-enters this listener.
				if (newStat.toString().equals(seperator)) {
					// disable seperator
					statisticComboBox.setSelectedIndex(oldSelectedIndex);
					return;
				} else {
					oldSelectedIndex = statisticComboBox.getSelectedIndex();
				}
				
				// The entry's single-valued flag is passed on, so single- and range-valued forms
				// of the same statistic such as RANGE produce different actions.
				SetSummaryStatisticAction action = new SetSummaryStatisticAction(newStat.getSummaryType(),
						Boolean.valueOf(newStat.isSingleValued()));
				// The target is looked up from the hit item when the event fires, not cached from
				// updateFromModel.
				action.setTargetSpec(getHitElement(model.getHitItem()));
				graphboard.getModel().apply(action);
			} catch (NviznModelException | VisualizationInterruptedException e) {
				Log.warning("Failed to change summary statistic.");
			}
        }

    }

    /**
     * Applies the chosen position modifier to the element of the current hit item. Events during a
     * refill, repeats of the current entry and the separator are ignored.
     */
    private class ChangeModifierAction extends AbstractAction {
        public void actionPerformed(final ActionEvent actionEvent) {
			if (isModifierMapChanging)
				return;
			final InternationalizedType type = (InternationalizedType) modifierComboBox.getSelectedItem();

			if (type == currentModifier || type.toString().equals(seperator))
				return;
			
			final ElementSpecification elementSpec = getHitElement(model.getHitItem());
            
			// The entry's type is cast to PositionModifierType, so the chosen entry has to wrap
			// one.
			final SetPositionModifierAction action = new SetPositionModifierAction((PositionModifierType) type.getType());
			action.setTargetSpec(elementSpec);
			try {
				// The id is read before apply so the element can be looked up again in the updated
				// specification.
				String id=elementSpec.getId();
				graphboard.getModel().apply(action);
				
            	HitInfo.makeSimple(model.getVisualizationSpecification().getSpecification(id));

			} catch (NviznModelException | VisualizationInterruptedException e) {
				Log.warning("Failed to change modifier type.");
			}
		}

    }

    /**
     * Replaces the hit element with an element of the chosen type, then selects the replacement by
     * the id the old element had.
     */
    private class ChangeTypeAction extends AbstractAction{

		public void actionPerformed(ActionEvent actionEvent) {
			final InternationalizedElementType type = (InternationalizedElementType) typeComboBox.getSelectedItem();
			// A null currentType means no element was loaded, or updateFromModel is still
			// refilling the box.
			if (type == currentType || currentType == null) {
				return;
			}
			
			final ChangeElementTypeAction.Type toType= type.getSwitchType();
			
			final ElementSpecification elementSpec = getHitElement(model.getHitItem());
            
			final ChangeElementTypeAction action = new ChangeElementTypeAction(toType);
			action.setTargetSpec(elementSpec);
			try {
				String id=getHitElement(model.getHitItem()).getId();
				graphboard.getModel().apply(action);

            	HitInfo newHitInfo = HitInfo.makeSimple(model.getVisualizationSpecification().getSpecification(id));
                // Builds a hit for the element stored under the old id in the updated
                // specification and selects it at the ALL level.
                graphboard.select(newHitInfo, ElementSelectionLevel.ALL);

			} catch (NviznModelException | VisualizationInterruptedException e) {
				Log.warning("Failed to change element type.");
			}

		}

    }
    
    /**
     * Combo entry for one element type. It keeps the specification class for matching, the
     * localized label and the switch target passed to ChangeElementTypeAction.
     */
    private static class InternationalizedElementType {
        private final Class elementClass;
        private final String displayValue;
        private final ChangeElementTypeAction.Type toType;

		private InternationalizedElementType(final ElementSpecification element, ChangeElementTypeAction.Type toType) {
            // Only the class of the sample specification is kept; isMatch uses isInstance, so
            // subclasses match as well.
            this.elementClass = element.getClass();
            this.displayValue = getInternationalizedString(element.getIdType());
            this.toType = toType;
        }


        private boolean isMatch(ElementSpecification elem) {
            return elementClass.isInstance(elem);
        }

        public String toString() {
            return displayValue;
        }
        
        public ChangeElementTypeAction.Type getSwitchType() {
        	return toType;
        }
        
        protected final String getInternationalizedString(final String id) {
            return GraphboardInternationalization.getLocalizedMessage(id);
        }
    }

	/**
	 * True when the element's Y variable (dimension 1, else dimension 0) is a source variable.
	 * That variable's name must also match an available variable whose type is FLAG or BOOLEAN.
	 * Derived variables, missing names and a null variable list give false.
	 */
	public boolean isResponseFlag(ElementSpecification hitelement) {
		VariableSpecification yVariable = ActionHelper.getVariableFromElement(hitelement, 1);
		if (yVariable == null) {
			yVariable = ActionHelper.getVariableFromElement(hitelement, 0);
		}
		if (!(yVariable instanceof SourceVariableSpecification))
			return false;
		String varname = ((SourceVariableSpecification) yVariable).getSourceName();
		ZoneVariable[] zoneVariables = graphboard.getAvailableVariables().getValues();
		if (zoneVariables == null)
			return false;
		for (ZoneVariable zoneVariable : zoneVariables) {
			// if case insenstive, do lowercase here as well
			if (zoneVariable.getName().equals(varname)) {
				return (zoneVariable.getVariableType() == VariableType.FLAG || zoneVariable.getVariableType() == VariableType.BOOLEAN);
			}
		}
		return false;
	}

}
