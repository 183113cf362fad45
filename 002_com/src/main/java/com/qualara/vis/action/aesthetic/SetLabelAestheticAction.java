/*
 * Adds an aesthetic of a given type to each labeling aesthetic of an element rather than to the
 * element itself. The constructors forward to SetAestheticAction, which in turn calls the
 * setAesthetic override. That override builds one new aesthetic per labeling aesthetic, removes
 * any aesthetic of the same id type and affect from it, binds the variable and may add a summary.
 * It then passes the first aesthetic built to applyMapping. The inherited type, affects and
 * autoAddSummary fields drive these steps.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.specification.VisualizationTemplateHelper;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.AffectableAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/** Action to set an aesthetic on the labels of an element.
 */
public class SetLabelAestheticAction extends SetAestheticAction {

    /**
     * The shorter forms default the variable to null, autoAddSummary to false and showInLegend to
     * true unless it is given.
     */
    public SetLabelAestheticAction(AestheticType type) {
        this(type, null, false, true);
    }

    public SetLabelAestheticAction(AestheticType type, boolean showInLegend) {
        this(type, null, false, showInLegend);
    }

    public SetLabelAestheticAction(AestheticType type, String variable) {
        this(type, variable, false, true);
    }

    public SetLabelAestheticAction(AestheticType type, String variable, boolean showInLegend) {
        this(type, variable, false, showInLegend);
    }

    public SetLabelAestheticAction(AestheticType type, String variable, boolean autoAddSummary, boolean showInLegend) {
        super(type, variable, autoAddSummary, showInLegend);
        // The check runs only after the parent constructor has handled the type, so LABEL or SPLIT
        // throw IllegalArgumentException once super returns.
        checkType(type);
    }

    /**
     * The summary type is attached when the element aggregates and the variable is continuous.
     */
    public SetLabelAestheticAction(AestheticType type, String variable, SummaryType autoAddSummary, boolean showInLegend) {
        super(type, variable, autoAddSummary, showInLegend);
        checkType(type);
    }

    private static void checkType(AestheticType type) {
        // Only these two types are refused by this class; every other type is left to the parent
        // constructor to judge.
        if (type==AestheticType.LABEL || type==AestheticType.SPLIT) {
            throw new IllegalArgumentException("Labeling Aesthetic may not be of type "+type);
        }
    }

    @Override
    protected AestheticSpecification setAesthetic(ElementSpecification element, VariableSpecification var) {

        // Stays null when the element has no labeling aesthetic, and applyMapping is then called
        // with null.
        AestheticSpecification result = null;
        // For all instances of LabelingSpecification, remove any instances of the aesthetic and add the new one.
        AestheticSpecification[] aes = element.getAestheticSpecifications();
        for (int i = 0; i < aes.length; i++) {
            if (aes[i] instanceof LabelingSpecification) {
                LabelingSpecification label = (LabelingSpecification) aes[i];

                // A separate aesthetic is made for each labeling aesthetic, so no two labels share
                // one instance.
                AestheticSpecification aesthetic = makeAesthetic(type);
                if (aesthetic instanceof AffectableAestheticSpecification) {
                    ((AffectableAestheticSpecification)aesthetic).setAffect(affects);
                }

                // The new aesthetic serves here only as the source of id type and affect; removing
                // before adding leaves each label with at most one aesthetic of this type and
                // affect.
                removeOldVersionIfAny(label, aesthetic);

                if (var==null) {
                    VisualizationTemplateHelper.setVariableReference(aesthetic, "variable", var.getId());
                } else {
                    aesthetic.setVariable(var);
                }

                // if we're aggregating and the var type is continuous, we want a summary by default
                if (autoAddSummary!=null &&
                        ActionHelper.aggregatesValues(element)  &&
                        Boolean.FALSE.equals(var.getCategorical())
                        ) {
                    // Boolean.FALSE.equals treats an unknown (null) categorical flag as not
                    // continuous, so no summary is added in that case.
                    aesthetic.setSummaryChild(new SummaryStatisticSpecification(autoAddSummary));
                }

                // Added after the removal step, so removeOldVersionIfAny can never delete the
                // aesthetic just built.
                label.addAesthetic(aesthetic);

                // Multiple labeling aesthetics each get their own copy, but only the first one is
                // returned and mapped.
                if (result==null) {
                    result = aesthetic;
                }
            }
        }

        applyMapping(result);
        return result;
    }

    /**
     * Removes every aesthetic with the same id type whose affect equals this action's affects,
     * reading a null affect as MAIN; an aesthetic of that id type that has no affect is removed
     * regardless. For example, with affects MAIN an existing same-type aesthetic with a null
     * affect is removed, while one with a different affect stays.
     */
    private void removeOldVersionIfAny(LabelingSpecification labeling, AestheticSpecification aesthetic) {
        AestheticSpecification[] aestheticSpecifications = labeling.getAestheticSpecifications();
        for (int i = 0; i < aestheticSpecifications.length; i++) {
            AestheticSpecification specification = aestheticSpecifications[i];
            if (specification.getIdType()==aesthetic.getIdType()) {
                // only remove aesthetics with the same type and affect
                if (specification instanceof AffectableAestheticSpecification) {
                    ColorAffectType affect = ((AffectableAestheticSpecification) specification).getAffect();
                    if (affect == null) { affect = ColorAffectType.MAIN; }
                    if (affect==affects) {
                        labeling.remove(specification);
                    }
                } else {
                    labeling.remove(specification);
                }
            }
        }
    }
}
