/*
 * Turns a variable or statistic dropped on an aesthetic slot, such as color or size, into a
 * specification action that sets that aesthetic on the container's element. A model either wraps
 * an existing AestheticSpecification, whose variable or summary supplies the shown content, or
 * stands for an unset aesthetic type with no specification. doDropVariable queues removal of the
 * current aesthetic, then a set action wrapped for the dropped variable or statistic, then default
 * ranges for size and transparency. isOkToRemove gates doClear, refusing removal when it would
 * strip the last aesthetic from an element with under two dimensions and no faceting.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticRangeAction;
import com.qualara.vis.action.aesthetic.SetLabelAestheticAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.variable.MakeConstantVariableForAction;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.LinkedList;
import java.util.List;

/**
 * View model for aesthetics (e.g., Color, Size, Shape).
 */
public final class ZoneAestheticModel extends UndelegatedZoneModel {

    /** This field will be null if this represents a "waiting room" for undefined properties. */
    private final AestheticSpecification aesthetic;
    /**
     * The type given at construction; getTitle ignores it when a specification exists and derives
     * the type from that specification instead.
     */
    private final AestheticType aestheticType;
    /**
     * Chooses between label actions (APPLY_TO_LABEL) and ordinary aesthetic actions in
     * doDropVariable, and picks the label size range.
     */
    private final AestheticClassification aestheticClassification;
    /**
     * Mutable after construction; it changes the title and makes dropped aesthetics target the
     * secondary attribute.
     */
    private boolean affectsSecondary;
    
    /**
     * Wraps an existing specification, deriving its type through AestheticTypes.getType.
     */
    public ZoneAestheticModel(final AestheticSpecification aestheticSpec, final AestheticClassification aestheticClassification, final ZoneModelContainer zoneModelContainer) {
        this(aestheticSpec,  AestheticTypes.getType(aestheticSpec), aestheticClassification, zoneModelContainer);
        assert aestheticSpec != null;
    }
    
    /**
     * Builds the "waiting room" form: no specification, so getContent returns null and
     * isOkToRemove returns true.
     */
    public ZoneAestheticModel(final AestheticType type, final AestheticClassification aestheticClassification, final ZoneModelContainer zoneModelContainer) {
        this(null, type, aestheticClassification, zoneModelContainer);
    }
    
    /**
     * Both public constructors end here; the type and classification are asserted non-null, and
     * the primary attribute is affected until setAffectsSecondary is called.
     */
    private ZoneAestheticModel(final AestheticSpecification aestheticSpec, final AestheticType type, final AestheticClassification aestheticClassification, final ZoneModelContainer zoneModelContainer) {
        super(zoneModelContainer);
        aesthetic = aestheticSpec;
        assert type != null;
        aestheticType = type;
        assert aestheticClassification != null;
        this.aestheticClassification = aestheticClassification;
        affectsSecondary = false;
    }

    /**
     * Specifies whether this aesthetic model affects the secondary color, size or shape attribute. The default is false, meaning that it
     * affects the primary aesthetic attribute.
     * 
     * @param affectsSecondary whether this affects the secondary aesthetic attribute
     */
    public void setAffectsSecondary(boolean affectsSecondary) {
        this.affectsSecondary = affectsSecondary;
    }
    
    public String getTitle() {
        String title;
        if (aesthetic != null) {
            title = AestheticTypes.toString(AestheticTypes.getType(aesthetic));
        } else {
            title = AestheticTypes.toString(aestheticType);
        }
        // For a secondary color the title becomes the color title followed by " (2)".
        if (affectsSecondary){
            title = title + " (2)";
        }
        return title;
    }

    public String getContent() {
        if (aesthetic != null) {
            return extractName(aesthetic);
        } else {
            return null;
        }
    }

    /**
     * Static helper method to build the display name for a given aesthetic specification.
     * @param poItem The specification to get the name for
     * @return The name for the passed in item.
     */
    private static String extractName(AestheticSpecification poItem) {
        // A statistic that adds a dimension and has no variable, or a variable with no source, is
        // named by the localized statistic; every other case falls back to the variable's name.
        final SummaryStatisticSpecification summarySpec = poItem.getSummaryChild();
        final VariableSpecification varSpec = poItem.getVariable();
        if (summarySpec != null && summarySpec.getMethod().addsDimension() &&
                (varSpec == null || null == varSpec.getSource())) {
            // a statistic without a source variable is shown by the statistic's name
            return StatisticInternationalization.getLocalizedStatisiticInParen(summarySpec.getMethod());
        }
        return getName(poItem.getVariable());
    }

    @Override
    public boolean isOkToRemove() {
        // Waiting-room models and labeling specifications can always be removed.
        if (aesthetic == null || aesthetic instanceof LabelingSpecification) {
            return true;
        }
        ElementSpecification parent = aesthetic.findAncestorOfType(ElementSpecification.class);
        if (parent != null) {
            // With fewer than two dimensions, removal is allowed only if another aesthetic or a
            // faceting child remains; one dimension, this sole aesthetic and no faceting gives
            // false.
            if (ActionHelper.countDimensions(parent, false) < 2) {
                final AestheticSpecification[] aesSpecs = parent.getAestheticSpecifications();
                if (aesSpecs.length > 1) {
                    return true;
                }
                final GraphSpecification graphSpec = parent.findAncestorOfType(GraphSpecification.class);
                if (!(graphSpec.getFacetingChild() == null)) {
                    // there are still facet items, can remove the last item
                    return true;
                }
                return false;
            }
        }
        // Reached with no element ancestor or with two or more dimensions.
        return true;
    }

    @Override
    SpecificationAction doDropVariable(final ZoneVariable poZV) {
        // Non-null only when a statistic, not a plain variable, was dropped.
        final StatisticZoneValue poSummary = getSummary(poZV);
        final boolean lbHasSummary = poSummary != null;
        SummaryType loSummaryType;
        
        if (lbHasSummary) {
            loSummaryType = SummaryType.get(poSummary.getStatName());
        } else {
            loSummaryType = null;
        }
        // When a plain variable replaces an aesthetic with a non-additive summary, that summary
        // type is carried over to the new aesthetic.
        if (aesthetic != null ) {
            SummaryStatisticSpecification summaryChild = aesthetic.getSummaryChild();
            if ( summaryChild != null && loSummaryType == null && !summaryChild.getMethod().isAdditive()) {
                //we are going to query for a new variable, but we have a non-additive summary of the same variable.  Just keep that type.
                loSummaryType = summaryChild.getMethod();
                // count-like summaries are not kept; a cumulative percent count only for derived variables
                if (loSummaryType.equals(SummaryType.COUNT) || loSummaryType.equals(SummaryType.PERCENT_COUNT) ||
                    loSummaryType.equals(SummaryType.CUMULATIVE_COUNT)  || loSummaryType.equals(SummaryType.CUMULATIVE_PERCENT_COUNT)
                    && aesthetic.getVariable() instanceof DerivedVariableSpecification){
                    loSummaryType = null;
                }               
            }
        }
        // A labeling aesthetic passes its nested aesthetics to the new set action; for all other
        // aesthetics this stays null.
        AestheticSpecification[] aestheticSpecs = null;
        if(aesthetic instanceof LabelingSpecification) {
            aestheticSpecs = ((LabelingSpecification)aesthetic).getAestheticSpecifications();
        }
        final SetAestheticAction action;
        // Without a summary type the actions get two true flags; with one, the summary type takes
        // the place of the first flag.
        if (aestheticClassification == AestheticClassification.APPLY_TO_LABEL) {
            if (loSummaryType == null) {
                action = new SetLabelAestheticAction(aestheticType, null, true, true);
            }
            else {
                action = new SetLabelAestheticAction(aestheticType, null, loSummaryType, true);
            }
        } else {
            if (loSummaryType == null) {
                action = new SetAestheticAction(aestheticType, null, true, true, aestheticSpecs);
            }
            else {
                action = new SetAestheticAction(aestheticType, null, loSummaryType, true, aestheticSpecs);
            }
        }
        // The action targets the container's element, which also decides the size range below.
        final ElementSpecification element = getZoneModelContainer().getElement();
        action.setTargetSpec(element);
        if (affectsSecondary) {
            action.setAffects(ColorAffectType.SECONDARY);
        }
        // Actions are collected in order: removal of the current aesthetic, if any, then the set
        // action, then any range defaults.
        List<SpecificationAction> actions = new LinkedList<SpecificationAction>();
        if (aesthetic != null) {
            actions.add(new RemoveTargetAction(aesthetic));
        }
        // A dropped count or cumulative statistic is added as is; any other statistic is wrapped
        // in MakeConstantVariableForAction.
        if (lbHasSummary) {
            final SummaryType type = SummaryType.get(poSummary.getStatName());
            //Only keep the statistic for count-like summaries, otherwise make a constant variable for the action.
            if (type == SummaryType.COUNT || type == SummaryType.CUMULATIVE_COUNT ||
                    type == SummaryType.CUMULATIVE_FRACTION ||
                    type == SummaryType.CUMULATIVE_FRACTION_COUNT ||
                    type == SummaryType.CUMULATIVE_PERCENT_COUNT ||
                    type == SummaryType.CUMULATIVE_PERCENT){
                actions.add(action);
            }
            else {
                actions.add(new MakeConstantVariableForAction(action));
            }
        } else {
            // A drop that is not a statistic is cast to ZoneVariableV and wrapped by
            // makeVariableWrapper.
            actions.add(makeVariableWrapper(action, (ZoneVariableV) poZV));
        }
        // Size ranges: labels get 6pt to 20pt; area-like elements get "25%;0.5px;" to
        // "100%;10px;"; points, lines and paths get double the percentages.
        if (aestheticType == AestheticType.SIZE) {
            if (aestheticClassification == AestheticClassification.APPLY_TO_LABEL) {
                Length minSize = BoundedLength.makeLength("6pt");
                Length maxSize = BoundedLength.makeLength("20pt");
                actions.add(new SetAestheticRangeAction(aestheticType, minSize, maxSize, true));
            } else if (!(element instanceof PointSpecification) && !(element instanceof LineSpecification) && !(element instanceof PathSpecification)){
                Length minSize = BoundedLength.makeLength("25%;0.5px;");
                Length maxSize = BoundedLength.makeLength("100%;10px;");
                actions.add(new SetAestheticRangeAction(aestheticType, minSize, maxSize));                
            } else {  // line, point, path
                Length minSize = BoundedLength.makeLength("50%;0.5px;");
                Length maxSize = BoundedLength.makeLength("200%;10px;");
                actions.add(new SetAestheticRangeAction(aestheticType, minSize, maxSize));                
            }
        }
        // Only a categorical-preferred variable on transparency gets the 0.2 to 1.0 range.
        if (aestheticType == AestheticType.TRANSPARENCY && poZV.getVariableType().isPreferredCategorical()) {
            actions.add(new SetAestheticRangeAction(aestheticType, 0.2, 1.0));
        }
        // A lone action is returned bare; with several, they are wrapped in a CompositeAction in
        // list order, e.g. removal plus set plus range gives three.
        return (actions.size() == 1) ? actions.get(0) : new CompositeAction(actions.toArray(new SpecificationAction[actions.size()]));
    }
    
    /**
     * Returns null when isOkToRemove refuses, so callers get no action.
     */
    public SpecificationAction doClear() {
        if (isOkToRemove()) {
            return new RemoveTargetAction(aesthetic);
        }
        return null;
    }
    
    /**
     * Whether the zone wants categorical variables depends only on the aesthetic type.
     */
    final Boolean doGetCategorical() {
        return AestheticTypes.isCategorical(aestheticType);
    }
    
    /**
     * Returns the value as a statistic, or null for a plain variable; the value must not be null.
     */
    private static StatisticZoneValue getSummary(final ZoneVariable poZV) {
        assert poZV != null;
        if (poZV instanceof StatisticZoneValue) {
            return (StatisticZoneValue) poZV;
        } else {
            return null;
        }
    }

    /**
     * Accepts every value, so any statistic or variable may be dropped here.
     */
    boolean doCanCopy( final ZoneVariable zv ) {
        return true; // Count can be copied to anything, and other statistics will add dimensions as needed
    }
    
    
    
}
