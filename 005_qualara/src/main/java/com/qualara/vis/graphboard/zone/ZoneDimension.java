/*
 * A drop zone for one axis of an element specification: indexes 0, 1 and 2 are titled X, Y and Z,
 * and higher indexes get their one-based number. Dropping builds one CompositeAction whose first
 * step removes a format already on the dimension. If plain variables were dropped, it then
 * replaces the dimension's variable, with binning, a default statistic, an aesthetic constant for
 * several variables, and an auto title. If a summary statistic was dropped, it applies that
 * statistic instead, swapping X and Y first when the user confirms. isClearAllowed decides both
 * whether a close box appears and what doClear returns. canDrop requires the base zone check,
 * statistic compatibility and a match with the other elements.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.ReplaceDimensionAddingStatisticWithVariableAction;
import com.qualara.vis.action.ReplaceDimensionWithSummaryStatististicAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.action.aesthetic.AddSummaryStatisticToAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.coordinate.DropDimensionAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.statistic.AddBinStatisticAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.action.variable.MakeMultiConstantVariableForAction;
import com.qualara.vis.action.variable.ReplaceVariableAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

class ZoneDimension extends Zone {
    /**
     * Statistic types that make a dropped summary statistic incompatible; isCompatableStatistic
     * rejects any element statistic that is an instance of one of these classes.
     */
    private static final Class[] STATS = new Class[] { MapStatisticSpecification.class, LinkStatisticSpecification.class, GraphLayoutStatisticSpecification.class
            ,AttachSpecification.class};

    /**
     * Zero-based axis this zone edits, fixed at construction; it selects the variable, the
     * coordinate dimension, the title, the label angle and every per-axis rule below.
     */
    private final int dimensionIndex;

    /**
     * Zone for a dimension that holds a variable; the label comes from getName applied to that
     * variable.
     */
    ZoneDimension(Rectangle2D rect, int dimIndex, VariableSpecification varSpec, ElementSpecification elemSpec) {
        super(getTitle(dimIndex), rect, getAngle(dimIndex), getName(varSpec), elemSpec, getCategorical(elemSpec, dimIndex));
        this.dimensionIndex = dimIndex;
    }

    /**
     * Returns FALSE only for the Y dimension of an element that contains a Tukey statistic. Any
     * other dimension or element gives null, so no categorical value is passed to the superclass.
     */
    private static Boolean getCategorical(ElementSpecification elemSpec, int dimIndex) {
        if ((dimIndex == 1) && (elemSpec.findDescendantsOfType(TukeyStatisticSpecification.class).length > 0)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Zone for a dimension that holds a summary statistic; the label is the localized statistic
     * name in parentheses rather than a variable name.
     */
    ZoneDimension(Rectangle2D rect, int dimIndex, SummaryType summaryStatistic, ElementSpecification elemSpec) {
        super(getTitle(dimIndex), rect, getAngle(dimIndex), StatisticInternationalization.getLocalizedStatisiticInParen(summaryStatistic), elemSpec, getCategorical(elemSpec, dimIndex));
        this.dimensionIndex = dimIndex;
    }

    private static String getTitle(int dimIndex) {
        if (dimIndex == 0) {
            return "X";
        }
        if (dimIndex == 1) {
            return "Y";
        }
        if (dimIndex == 2) {
            return "Z";
        }
        // Example: index 3 becomes "4" and index 4 becomes "5".
        return Integer.toString(dimIndex + 1);
    }

    private static double getAngle(int dimIndex) {
        // Odd indexes give -π/2 and even ones give 0. So Y (1) is drawn vertically, while X (0)
        // and Z (2) stay horizontal.
        return (-Math.PI / 2) * (dimIndex % 2);
    }

    @Override
    public boolean isCountAllowedInPopup() {
        // Count is offered only on Y, never for schema elements, and only when the graph holds
        // fewer than two elements.
        return (dimensionIndex == 1) && !(getSpecification() instanceof SchemaSpecification) && isSingleElement();
    }

    private boolean isSingleElement() {
        // Assumes the element's parent is a GraphSpecification; any other parent makes the cast
        // throw ClassCastException.
        return ((GraphSpecification) getSpecification().getParent()).getElementSpecifications().length < 2;
    }

    public VariableSpecification getVariableSpecification() {
        // Returns null when the dimension carries no variable; doDrop relies on this to pick its
        // replace action.
        return ActionHelper.getVariableFromElement((ElementSpecification) getSpecification(), dimensionIndex);
    }

    @Override
    public SpecificationAction doDrop(ZoneVariable[] vars) {
        // An empty drop produces no action at all.
        if (vars.length == 0) {
            return null;
        }
        List<SpecificationAction> actions = new LinkedList<SpecificationAction>();

        ElementSpecification elemSpec = (ElementSpecification) getSpecification();
        // Only the first format found on this dimension's coordinate is removed. That removal is
        // queued ahead of every other action, so it runs first.
        FormatSpecification[] formats = ActionHelper.getCoordinates(elemSpec).getDimensionSpecifications()[dimensionIndex]
                .findDescendantsOfType(FormatSpecification.class);
        if (formats.length > 0) {
            actions.add(new RemoveTargetAction(formats[0]));
        }

        VariableSpecification varSpec = ActionHelper.getVariableFromElement(elemSpec, dimensionIndex);

        // A null stat name means plain variables were dropped. Otherwise vars[0] names a summary
        // statistic, and any further entries are ignored.
        if (vars[0].getStatName() == null) {
            SetSummaryStatisticAction defStatAction = null;
            SpecificationAction action = getBinningActionForSchemaIfNeeded(elemSpec, vars);
            ReplaceVariableAction replaceAction;
            // With no variable on the dimension, the adding-statistic form of the replace action
            // is used, and a default summary statistic action is derived from the dropped
            // variables.
            if (varSpec == null) {
                replaceAction = new ReplaceDimensionAddingStatisticWithVariableAction(elemSpec, dimensionIndex, null);
                defStatAction = getDefaultSummaryStatisticAction(vars);
            } else {
                replaceAction = new ReplaceVariableAction(elemSpec, dimensionIndex, null);
            }
            SpecificationAction replVarAction = makeVariableWrapper(replaceAction, vars);

            // For a single variable, defStatAction takes priority over the schema binning action:
            // when both exist, the binning action is left out.
            if (vars.length == 1) {
                if (defStatAction == null && action == null) {
                    actions.add(new CompositeAction(replVarAction, new AutoTitleAction(dimensionIndex)));
                }
                else if (defStatAction != null) {
                    actions.add(new CompositeAction(replVarAction, new AutoTitleAction(dimensionIndex), defStatAction));
                } else {
                    actions.add(new CompositeAction(replVarAction, new AutoTitleAction(dimensionIndex), action));
                }

            } else {
                // For several variables, their names feed a multi-constant variable mapped to the
                // best unused aesthetic. The schema binning action is never applied on this path.
                String[] names = new String[vars.length];
                for (int i = 0; i < vars.length; i++) {
                    names[i] = vars[i].getName();
                }
                AestheticType at = getBestUnusedAestheticType(elemSpec);
                MakeMultiConstantVariableForAction addConstant;
                addConstant = new MakeMultiConstantVariableForAction(new SetAestheticAction(at, true), names);
                if (defStatAction == null) {
                    actions.add(new CompositeAction(replVarAction, addConstant, new AutoTitleAction(dimensionIndex)));
                }
                else {
                    actions.add(new CompositeAction(replVarAction, addConstant, new AutoTitleAction(dimensionIndex), defStatAction));
                }
            }
        } else {
            // A statistic dropped on X while the element has more than one dimension needs an axis
            // swap. If the user cancels, the method returns null and the format removal already
            // queued is discarded with it.
            if ((dimensionIndex == 0) && (ActionHelper.countDimensions(elemSpec) > 1)) {
                if (!popupSwapAxisDialog()) {
                    return null;
                }
                actions.add(getSwapAxisAndAddSummaryAction(elemSpec, SummaryType.get(vars[0].getStatName())));
            } else if (varSpec != null) {
                SummaryType statistic = SummaryType.get(vars[0].getStatName());
                AestheticSpecification[] continuousAesthetics = ActionHelper.getAestheticsWithContinuousVariablesWithoutStatistics(elemSpec);
                // continuous aesthetics get a summary statistic too
                List<SpecificationAction> aestheticActions = new ArrayList<SpecificationAction>();
                // These actions are queued before the dimension is replaced, so the continuous
                // aesthetics are changed first.
                for (AestheticSpecification aes : continuousAesthetics) {
                    SpecificationAction aesAction = new AddSummaryStatisticToAestheticAction();
                    aesAction.setTargetSpec(aes);
                    aestheticActions.add(aesAction);
                }
                actions.addAll(aestheticActions);
                actions.add(new ReplaceDimensionWithSummaryStatististicAction(elemSpec, dimensionIndex, statistic));
            } else {
                // No variable is on the dimension, so the element's summary statistic is set
                // directly.
                actions.add(getSetSummaryStatisticAction(elemSpec, SummaryType.get(vars[0].getStatName())));
            }
        }

        return new CompositeAction(actions.toArray(new SpecificationAction[actions.size()]));
    }

    /**
     * Acts only for schema elements on X with at least one dropped variable. An interval or ratio
     * variable gets an aggregate, square-grid bin statistic unless one already exists. Any other
     * level removes the first bin statistic found. The method returns null when nothing needs to
     * change.
     */
    private SpecificationAction getBinningActionForSchemaIfNeeded(ElementSpecification elemSpec, ZoneVariable[] vars) {
        if ((elemSpec instanceof SchemaSpecification) && (dimensionIndex == 0) && (vars.length >= 1)) {
            MeasurementLevel ml = vars[0].getVariableType().getMeasurementLevel();
            if (MeasurementLevel.interval == ml || MeasurementLevel.ratio==ml) {
                StatisticSpecification[] stats = elemSpec.getStatistics();
                for (StatisticSpecification s : stats) {
                    if (s instanceof BinStatisticSpecification) {
                        return null;
                    }
                }
                //no bin statistic, so add one.
                return new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.SQUARE);
            } else {
                //Remove the bin statistic
                StatisticSpecification[] stats = elemSpec.getStatistics();
                for (StatisticSpecification s : stats) {
                    if (s instanceof BinStatisticSpecification) {
                        RemoveTargetAction action = new RemoveTargetAction((BinStatisticSpecification) s);
                        return action;
                    }
                }
            }
        }
        return null;
    }

    private SpecificationAction getSwapAxisAndAddSummaryAction(ElementSpecification elemSpec, SummaryType statistic) {
        CompositeAction action;
        // If the statistic adds a dimension, Y becomes the statistic and X takes Y's variable.
        // Otherwise X and Y exchange variables and then the summary statistic is set.
        if (statistic.addsDimension()) {
            ReplaceDimensionWithSummaryStatististicAction dimAction = new ReplaceDimensionWithSummaryStatististicAction(elemSpec, 1, statistic);
            ReplaceVariableAction varAction = new ReplaceVariableAction(elemSpec, 0, elemSpec.getY().getId());
            action = new CompositeAction(dimAction, varAction);
        } else {
            // Both ids are read now, before any action runs, so yAction still gets X's original
            // variable. Example: with X=a and Y=b, the result is X=b and Y=a.
            ReplaceVariableAction xAction = new ReplaceVariableAction(elemSpec, 0, elemSpec.getY().getId());
            ReplaceVariableAction yAction = new ReplaceVariableAction(elemSpec, 1, elemSpec.getX().getId());
            action = new CompositeAction(xAction, yAction, getSetSummaryStatisticAction(elemSpec, statistic));
        }
        return action;
    }

    private boolean popupSwapAxisDialog() {
        // Modal dialog with no parent and no title. Only OK returns true; Cancel or closing the
        // window returns false.
        int opt = JOptionPane.showConfirmDialog(null, StatisticInternationalization.UiBundle.getString("swapXY"), null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        if (opt == JOptionPane.OK_OPTION) {
            return true;
        }
        return false;
    }

    @Override
    Rectangle2D getCloseBox(){
        if (!isClearAllowed()) {
            return null;
        }
        // For X with neither Y nor Z, no close box is shown. This holds even in the case where
        // isClearAllowed returns true because there is no X variable.
        if (this.dimensionIndex == 0) {
            ElementSpecification elemSpec = (ElementSpecification) getSpecification();
            if (elemSpec.getY() == null && elemSpec.getZ() == null)
                return null;
        }
        return super.getCloseBox();
    }

    @Override
    protected SpecificationAction doClear() {
        // Checks the same rule again, so a clear request cannot bypass it.
        return isClearAllowed() ? new DropDimensionAction(dimensionIndex) : null;
    }

    private boolean isClearAllowed() {
        ElementSpecification elemSpec = (ElementSpecification) getSpecification();
        if (dimensionIndex == 0) {
            // X is the only axis: clearing is allowed when there is no X variable. It is also
            // allowed for an interval element under a polar transform in the first coordinates. X
            // marked non-categorical, or any other element, cannot be cleared. When Y or Z exists,
            // clearing X falls through to true.
            if (elemSpec.getY() == null && elemSpec.getZ() == null) {
                if (elemSpec.getX() == null) {// IxP case
                    return true;
                }
                // FALSE means the variable is explicitly non-categorical; null (unset) goes on to
                // the interval check.
                if (Boolean.FALSE.equals(elemSpec.getX().getCategorical())) {
                    return false;
                }
                if (elemSpec instanceof IntervalSpecification) {
                    PolarTransformSpecification[] polar = ((GraphSpecification)elemSpec.getParent()).getCoordinatesSpecifications()[0]
                            .findDescendantsOfType(PolarTransformSpecification.class);
                    if ((polar != null) && (polar.length > 0)) {// IxP case in polar nominal coordinate
                        return true;
                    }
                    return false;
                }
                return false;
            }
        } else if (dimensionIndex == 1) {
            // maxLevel is the level the Y content requires: the summary statistic's level, ordinal
            // for schema elements, or nominal otherwise. Clearing is refused when the remaining
            // axis, Z if present and else X, is weakerThan it, or when neither X nor Z exists.
            MeasurementLevel maxLevel = MeasurementLevel.nominal;
            SummaryStatisticSpecification summary = ActionHelper.getSummaryStatisticSpec(elemSpec);
            if (summary != null) {
                maxLevel = summary.getMethod().getMeasurementLevel(summary.getConvertIntervalToSingleValue());
            } else if (elemSpec instanceof SchemaSpecification) {
                maxLevel = MeasurementLevel.ordinal;
            }
            if (elemSpec.getZ() != null) {
                if (ActionHelper.getMeasurementLevel(elemSpec.getZ()).weakerThan(maxLevel)) {
                    return false;
                }
            } else if (elemSpec.getX() != null) {
                if (ActionHelper.getMeasurementLevel(elemSpec.getX()).weakerThan(maxLevel)) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (dimensionIndex == 2) {
            // Z can be cleared only while X or Y remains; indexes above 2 always allow it.
            return elemSpec.getX() != null || elemSpec.getY() != null;
        }
        return true;
    }

    @Override
    protected boolean canDrop(ZoneVariable[] transferData, Zone target) {
        return canDropOnZone(transferData) && isStatisticsCompatable(transferData) && matchesOtherElements(transferData, dimensionIndex);
    }

    @Override
    protected boolean canDropOnZone(ZoneVariable[] transferData) {
        if (!super.canDropOnZone(transferData)) {
            return false;
        }
        VariableSpecification varSpec = getVariableSpecification();
        // Expression variables on this dimension block drops, except when they are also
        // MultipleResponseVariableSpecification.
        if ((varSpec instanceof ExpressionVariableSpecification) && !(varSpec instanceof MultipleResponseVariableSpecification)) {
            return false;
        }
        return true;
    }

    private boolean isStatisticsCompatable(ZoneVariable[] transferData) {
        ElementSpecification elemSpec = (ElementSpecification) getSpecification();
        // A Y axis under a Tukey statistic accepts only variables that may be continuous; a single
        // failing variable rejects the whole drop.
        if ((dimensionIndex == 1) && (elemSpec.findDescendantsOfType(TukeyStatisticSpecification.class).length > 0)) {
            for (ZoneVariable data : transferData) {
                if (!data.getVariableType().mayBeContinuous()) {
                    return false;
                }
            }
        }

        // For a dropped summary statistic, only Y accepts when Z exists. The first summary
        // statistic met on another axis decides outright: anything but COUNT is allowed. Any
        // statistic listed in STATS rejects the drop. After that, schema elements reject it, and
        // other elements need more than one dimension or no X variable.
        if (isSummaryStatisticInArray(transferData)) {
            if (elemSpec.getZ() != null) {
                return dimensionIndex == 1;
            }
            for (StatisticSpecification stat : elemSpec.getStatistics()) {
                if ((dimensionIndex != 1) && (stat instanceof SummaryStatisticSpecification)) {
                    return ((SummaryStatisticSpecification) stat).getMethod() != SummaryType.COUNT;
                }
                if (!isCompatableStatistic(stat)) {
                    return false;
                }
            }
            return !(elemSpec instanceof SchemaSpecification) && ((ActionHelper.countDimensions(elemSpec) > 1) || (elemSpec.getX() == null));
        }
        return true;
    }

    private static boolean isCompatableStatistic(StatisticSpecification baseSpec) {
        // A missing statistic counts as compatible.
        if (baseSpec == null) {
            return true;
        }
        for (Class c : ZoneDimension.STATS) {
            if (c.isInstance(baseSpec)) {
                return false;
            }
        }
        return true;
    }
}
