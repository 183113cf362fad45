package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.ReplaceDimensionAddingStatisticWithVariableAction;
import com.qualara.vis.action.ReplaceDimensionWithSummaryStatististicAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.action.aesthetic.AddSummaryStatisticToAestheticAction;
import com.qualara.vis.action.coordinate.DropDimensionAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.statistic.AddBinStatisticAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.action.variable.ReplaceVariableAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A zone for one spatial dimension of the container's element; dimensionIndex is 0 for X, 1 for Y
 * and 2 for Z, and at most one of var and type is set, which decides what getContent shows.
 */
public final class ZoneDimensionModel extends UndelegatedZoneModel {

    private final int dimensionIndex;

    private final VariableSpecification var;

    private final SummaryType type;

    public ZoneDimensionModel(final int dimensionIndex, final VariableSpecification v, final ZoneModelContainer znc) {
        super(znc);
        assert dimensionIndex >= 0;
        assert dimensionIndex < 3;

        this.dimensionIndex = dimensionIndex;
        type = null;

        assert v != null;
        var = v;
    }

    public ZoneDimensionModel(final int dimensionIndex, final SummaryType summaryType, final ZoneModelContainer znc) {
        super(znc);
        assert dimensionIndex >= 0;
        assert dimensionIndex < 3;

        this.dimensionIndex = dimensionIndex;
        var = null;

        assert summaryType != null;
        type = summaryType;
    }

    public ZoneDimensionModel(final int dimensionIndex, final ZoneModelContainer znc) {
        super(znc);
        assert dimensionIndex >= 0;
        assert dimensionIndex < 3;

        this.dimensionIndex = dimensionIndex;
        var = null;
        type = null;
    }

    /**
     * Builds, but does not run, the actions for a drop; returns null when the user cancels the
     * swap dialog, so callers must treat null as "do nothing".
     */
    @Override
    SpecificationAction doDropVariable(final ZoneVariable value) {
        final List<SpecificationAction> actions = new LinkedList<SpecificationAction>();

        final ElementSpecification e = getElement();
        assert e != null;

        // Assumes the coordinates already hold a dimension at dimensionIndex; an element with
        // fewer dimensions would fail on this array index.
        FormatSpecification[] fss = ActionHelper.getCoordinates(e).getDimensionSpecifications()[dimensionIndex]
                .findDescendantsOfType(FormatSpecification.class);
        // if there is a format specification for this dimension
        if (fss.length > 0) {
            // get rid of it
            actions.add(new RemoveTargetAction(fss[0]));
        }

        // Read before any action runs, so it reflects the element as it is now and decides between
        // adding a dimension and replacing the variable in it.
        final VariableSpecification varSpec = ActionHelper.getVariableFromElement(e, dimensionIndex);

        if (!(value instanceof StatisticZoneValue)) {
            final ZoneVariableV zv = (ZoneVariableV) value;
            // Binning stat needs to be automatically added when dropping on box
            SetSummaryStatisticAction summary = null;
            // Computed before the summary so the schema X dimension can gain or lose its binning
            // statistic even when no summary is added.
            SpecificationAction bin = getBinningActionForSchemaIfNeeded(e, zv, dimensionIndex);
            // if there's nothing in this dimension yet
            ReplaceVariableAction a = null;
            // An empty dimension gets a new dimension plus a default summary statistic, while an
            // occupied one only has its variable replaced.
            if (varSpec == null) {
                a = new ReplaceDimensionAddingStatisticWithVariableAction(e, dimensionIndex, null);
                // If this is the first variable, assign a default summary statistic
                summary = getDefaultSummaryStatisticAction(highestLevel(zv), isCategorical(zv));
            } else {
                a = new ReplaceVariableAction(e, dimensionIndex, null);
            }

            SpecificationAction wrapper = makeVariableWrapper(a, zv);
            // When both summary and bin exist, only the summary is kept; the bin action is used
            // only when no summary was chosen.
            if (summary == null && bin == null) {
                actions.add(new CompositeAction(wrapper, new AutoTitleAction(dimensionIndex)));
            } else if (summary != null)
                actions.add(new CompositeAction(wrapper, new AutoTitleAction(dimensionIndex), summary));
            else
                actions.add(new CompositeAction(wrapper, new AutoTitleAction(dimensionIndex), bin));
        } else {
            final StatisticZoneValue sv = (StatisticZoneValue) value;

            // dropping a statistic on X while other dimensions are present
            if (dimensionIndex == 0 && ActionHelper.countDimensions(e, false) > 1) {
                if (popupSwapAxisDialog()) {
                    actions.add(getSwapAxisAndAddSummaryAction(e, SummaryType.get(sv.getStatName())));
                } else {
                    return null;
                }
            } else {
                // there is a variable in that dimension already
                if (varSpec != null) {
                    // There are dimensions on the element without summary
                    // statistics specified. Create actions that add those
                    // statistics then create a stat.
                    final SummaryType type = SummaryType.get(sv.getStatName());
                    AestheticSpecification[] specs =
                            ActionHelper.getAestheticsWithContinuousVariablesWithoutStatistics(e);
                    // With no unsummarised continuous aesthetics, the dimension is replaced by the
                    // statistic directly.
                    if (specs.length == 0) {
                        actions.add(new ReplaceDimensionWithSummaryStatististicAction(e, dimensionIndex, type));
                    } else {
                        // create a colleciton of actions that will add summary statistics
                        // specs contains all aesthetics on this element that have a variable with no statistic function
                        final List<AddSummaryStatisticToAestheticAction> adds =
                                new ArrayList<AddSummaryStatisticToAestheticAction>(specs.length);
                        // Each continuous aesthetic without a statistic gets its own summary
                        // action, added before the replacement so they are in place when the
                        // statistic is created.
                        for (AestheticSpecification spec : specs) {
                            // add an action for each specs spec
                            final AddSummaryStatisticToAestheticAction action =
                                    new AddSummaryStatisticToAestheticAction();
                            action.setTargetSpec(spec);
                            adds.add(action);
                        }
                        actions.addAll(adds);
                        actions.add(new ReplaceDimensionWithSummaryStatististicAction(e, dimensionIndex, type));
                    }
                } else {

                    // Nothing is in this dimension yet, so the statistic is set on the element
                    // rather than replacing a variable.
                    actions.add(buildSetSummaryStatisticAction(e, SummaryType.get(sv.getStatName())));
                }
            }
        }

        // Always returns a composite, possibly of zero actions, unless the swap was cancelled
        // above.
        return new CompositeAction(actions.toArray(new SpecificationAction[actions.size()]));
    }

    @Override
    public SpecificationAction doClear() {
        // make sure this dimension is deletable
        return isClearAllowed(getElement(), dimensionIndex) ? new DropDimensionAction(dimensionIndex) : null;
    }

    @Override
    final Boolean doGetCategorical() {
        ElementSpecification elementSpec = getZoneModelContainer().getElement();

        // A Tukey statistic on the element forces Y to take only continuous variables.
        if (dimensionIndex == 1) {
            StatisticSpecification[] stats = elementSpec.findDescendantsOfType(TukeyStatisticSpecification.class);
            if (stats.length > 0) {
                return REQUIRES_CONTINUOUS;
            }
        }
        return ALL_VARIABLE_TYPES;
    }

    @Override
    public boolean isOkToRemove() {
        ElementSpecification elementSpec = getElement();

        if (!isClearAllowed(elementSpec, dimensionIndex)) {
            return false;
        }

        // X cannot be removed when it is the only dimension, even where clearing it is allowed.
        if (dimensionIndex == 0 && elementSpec.getY() == null && elementSpec.getZ() == null) {
            return false;
        }

        return true;
    }

    public VariableSpecification getVariableSpecification() {
        return ActionHelper.getVariableFromElement(getElement(), dimensionIndex);
    }

    public String getContent() {
        if (var != null) {
            return getName(var);
        } else if (type != null) {
            return StatisticInternationalization.getLocalizedStatisiticInParen(type);
        } else {
            return "";
        }
    }

    public String getTitle() {
        if (dimensionIndex == 0) {
            return "X"; //$NON-NLS-1$
        } else if (dimensionIndex == 1) {
            return "Y"; //$NON-NLS-1$
        } else if (dimensionIndex == 2) {
            return "Z"; //$NON-NLS-1$
        } else {
            // Unreachable while the constructors assert an index below 3; kept as a one-based
            // fallback, e.g. index 3 gives "4".
            return Integer.toString(dimensionIndex + 1);
        }
    }

    boolean doCanCopy(final ZoneVariable value) {
        assert value != null;
        // All three checks must pass; a statistic value is rejected if any of them fails.
        return isStatisticsCompatible(value) && matchesOtherElements(value) && statisticOnlyOnDependentDimension(value);
    }

    private boolean isStatisticsCompatible(final ZoneVariable value) {
        ElementSpecification elementSpec = getElement();
        // Matches doGetCategorical: with a Tukey statistic, Y accepts only values that may be
        // continuous.
        if (dimensionIndex == 1
                && elementSpec.findDescendantsOfType(TukeyStatisticSpecification.class).length > 0
                && !value.getVariableType().mayBeContinuous()) {
            return false;
        }
        // A statistic cannot be dropped onto an element that carries any statistic listed in
        // STATS.
        if (value instanceof StatisticZoneValue) {
            StatisticSpecification[] statistics = elementSpec.getStatistics();
            for (StatisticSpecification stat : statistics) {
                if (!isCompatibleStatistic(stat)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean statisticOnlyOnDependentDimension(final ZoneVariable value) {
        if (!(value instanceof StatisticZoneValue)) {
            return true;
        }
        int dependentDim = ElementSpecifications.getDependentDimension(getElement());
        if (dimensionIndex == dependentDim) {
            return true;
        } else if (dependentDim == 0 && noExistingSummaryStatistic()) {
            // degenerate element where stats can be applied to the underlying dimension
            return true;
        } else {
            return false;
        }
    }

    private boolean noExistingSummaryStatistic() {
        return getElement().findDescendantsOfType(SummaryStatisticSpecification.class).length == 0;
    }

    private ElementSpecification getElement() {
        ElementSpecification e = getZoneModelContainer().getElement();
        assert e != null;
        return e;
    }

    /**
     * if we have multiple elements, then only allow dropping items on this
     * element if they match the other elements
     *
     * @param toBeDropped the variable to be dropped
     * @return true if the variable can be dropped into this dimension, otherwise, false
     */
    private boolean matchesOtherElements(ZoneVariable toBeDropped) {
        ElementSpecification elementSpec = getElement();
        assert elementSpec.getParent() != null : "no parent for element " + elementSpec;
        assert toBeDropped != null;
        // A single element has nothing to agree with, so any variable is accepted.
        if (((GraphSpecification) elementSpec.getParent()).getElementSpecifications().length < 2) {
            // only one element.
            return true;
        }

        DimensionSpecification[] dims = ActionHelper.getCoordinates(elementSpec).getDimensionSpecifications();

        if (dims.length <= dimensionIndex) {
            // there is nothing the compare it to so it's OK
            return true;
        }

        // either all of the elements in a given dimension are continuous
        // or all of the elements in a given dimension are categorical
        // i.e. one cannot be continuous while the second is categorical
        if (ActionHelper.isDimensionContinuous(dims[dimensionIndex])) {
            if (!toBeDropped.getVariableType().mayBeContinuous()) {
                return false;
            }
        } else {
            if (!toBeDropped.getVariableType().mayBeCategorical()) {
                return false;
            }
        }

        // if one element in this dimension is of date type then
        // only allow dates to be dropped (not non-date continuous, nor categorical)
        if (ActionHelper.isDate(dims[dimensionIndex])) {
            if (!toBeDropped.getVariableType().isDate()) {
                return false;
            }
        } else {
            if (toBeDropped.getVariableType().isDate()) {
                return false;
            }
        }

        return true;
    }

    private static SetSummaryStatisticAction
            getDefaultSummaryStatisticAction(final MeasurementLevel highestLevel, final Boolean isCategorical) {
        assert highestLevel != null;

        SetSummaryStatisticAction action = null;

        // Unboxed here, so a null isCategorical throws; categorical nominal gives MODE and
        // anything else categorical gives MEDIAN.
        if (isCategorical) {
            if (highestLevel == MeasurementLevel.nominal) {
                action = new SetSummaryStatisticAction(SummaryType.MODE);
            } else {
                // ordinal
                action = new SetSummaryStatisticAction(SummaryType.MEDIAN);
            }
        } else {
            // continuous
            if (highestLevel == MeasurementLevel.interval) {
                action = new SetSummaryStatisticAction(SummaryType.MEAN);
            } else if (highestLevel == MeasurementLevel.ordinal) {
                action = new SetSummaryStatisticAction(SummaryType.MEDIAN);
            } else if (highestLevel == MeasurementLevel.nominal) {
                action = new SetSummaryStatisticAction(SummaryType.MODE);
            } else if (highestLevel == MeasurementLevel.ratio) {
                action = new SetSummaryStatisticAction(SummaryType.MEAN);
            }
        }

        return action;
    }

    private static SpecificationAction getSwapAxisAndAddSummaryAction(final ElementSpecification e,
            final SummaryType type) {
        CompositeAction ca = null;
        SpecificationAction va1 = null;
        SpecificationAction va2 = null;
        SpecificationAction sa = null;
        // A statistic that adds a dimension becomes Y and the old Y variable moves to X; otherwise
        // X and Y trade variables and the statistic is set on the element. Both paths need a
        // non-null Y.
        if (type.addsDimension()) {
            sa = new ReplaceDimensionWithSummaryStatististicAction(e, 1, type);
            va2 = new ReplaceVariableAction(e, 0, e.getY().getId());
            ca = new CompositeAction(sa, va2);
        } else {
            va1 = new ReplaceVariableAction(e, 0, e.getY().getId());
            va2 = new ReplaceVariableAction(e, 1, e.getX().getId());

            sa = buildSetSummaryStatisticAction(e, type);
            ca = new CompositeAction(va1, va2, sa);
        }

        return ca;
    }

    /**
     * Asks the user to confirm swapping the X and Y axes.
     *
     * @return true if the user confirms, otherwise false
     */
    private static boolean popupSwapAxisDialog() {
        return JOptionPane.showConfirmDialog(null, StatisticInternationalization.getLocalizedMessage("swapXY"), null,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * The binning action for schema elements. This Action will add binning summary stat if one if dropping a
     * continuous var into the X dimensions of schema. It will remove schema binning stat if one is dropping a
     * non-continuous var into the X dimension.
     */
    private static SpecificationAction getBinningActionForSchemaIfNeeded(final ElementSpecification e,
            final ZoneVariableV zv, final int dimensionIndex) {
        assert zv != null;
        // Only X of a schema is affected; interval and ratio count as continuous and any other
        // level as non-continuous.
        if (e instanceof SchemaSpecification && dimensionIndex == 0) {
            MeasurementLevel level = zv.getVariableType().getMeasurementLevel();
            if (MeasurementLevel.interval != level && MeasurementLevel.ratio != level) {
                // non-continuous var dropped into schema's X dim, let's
                // remove any summary binning stat if it exists
                for (StatisticSpecification ss : e.getStatistics()) {
                    // Removes only the first bin statistic found.
                    if (ss instanceof BinStatisticSpecification) {
                        return new RemoveTargetAction(ss);
                    }
                }
            } else {
                // dropping continuous var into schema's X dim -
                // let's add binning summary stat if one doesn't exists
                boolean binning = false;
                for (StatisticSpecification ss : e.getStatistics()) {
                    if (ss instanceof BinStatisticSpecification) {
                        // binning already added. won't add again
                        binning = true;
                        break;
                    }
                }
                if (!binning) {
                    return new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.SQUARE);
                }
            }
        }
        return null;
    }

    private static boolean isClearAllowed(final ElementSpecification e, final int dimensionIndex) {
        if (dimensionIndex == 0) {
            // we can always delete our X variable if a Y or Z dimension exists
            if (e.getY() != null || e.getZ() != null) {
                return true;
            }

            // with no dimension at all there is nothing to protect
            if (e.getX() == null) {
                return true;
            }

            // otherwise the X dimension must be categorical and, for an interval, the coordinates must have a
            // polar transform
            if (Boolean.FALSE.equals(e.getX().getCategorical())) {
                return false;
            }
            if (e instanceof IntervalSpecification) {
                // look at the top-level coordinates specifications for PolarTransformSpecification descendants
                PolarTransformSpecification[] array =
                        ((GraphSpecification) e.getParent()).getCoordinatesSpecifications()[0]
                                .findDescendantsOfType(PolarTransformSpecification.class);
                if (null != array && array.length > 0) {
                    return true;
                }
                return false;
            }
            return false;
        } else if (dimensionIndex == 1) {
            final SummaryStatisticSpecification spec = ActionHelper.getSummaryStatisticSpec(e);
            // The baseline level defaults to nominal, becomes ordinal for a schema, and comes from
            // the summary method when one exists; Y can be cleared only if the remaining Z, or
            // else X, is not weaker than it.
            MeasurementLevel xMeasLevel = MeasurementLevel.nominal;
            if (null != spec) {
                xMeasLevel = spec.getMethod().getMeasurementLevel(spec.getConvertIntervalToSingleValue());
            } else if (e instanceof SchemaSpecification) {
                xMeasLevel = MeasurementLevel.ordinal;
            }
            if (e.getZ() != null) {
                final MeasurementLevel zMeasLevel = ActionHelper.getMeasurementLevel(e.getZ());
                if (zMeasLevel.weakerThan(xMeasLevel)) {
                    return false;
                }
                return true;
            } else if (e.getX() != null) {
                final MeasurementLevel measLevel = ActionHelper.getMeasurementLevel(e.getX());

                if (measLevel.weakerThan(xMeasLevel)) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else if (dimensionIndex == 2) {
            // we can always delete our Z variable if X or Y dimension exists
            return e.getX() != null || e.getY() != null;
        } else {
            return true;
        }
    }

    /**
     * Statistics that a dropped summary statistic cannot be combined with; fixed at class load and
     * unmodifiable.
     */
    private static final Collection<Class<? extends StatisticSpecification>> STATS;

    static {

        final List<Class<? extends StatisticSpecification>> stats =
                new ArrayList<Class<? extends StatisticSpecification>>(4);
        stats.add(MapStatisticSpecification.class);
        stats.add(LinkStatisticSpecification.class);
        stats.add(GraphLayoutStatisticSpecification.class);
        stats.add(AttachSpecification.class);
        STATS = Collections.unmodifiableList(stats);
    }

    private static boolean isCompatibleStatistic(final StatisticSpecification stat) {
        // A null entry does not block the drop.
        if (stat == null) {
            return true;
        }
        for (Class<? extends StatisticSpecification> clazz : STATS) {
            if (clazz.isInstance(stat)) {
                return false;
            }
        }
        return true;
    }

    private static SetSummaryStatisticAction buildSetSummaryStatisticAction(final ElementSpecification e,
            final SummaryType type) {
        SetSummaryStatisticAction act = new SetSummaryStatisticAction(type);
        act.setTargetSpec(e);
        return act;
    }

}
