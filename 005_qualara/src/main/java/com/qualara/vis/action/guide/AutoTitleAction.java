package com.qualara.vis.action.guide;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Builds axis and legend titles from the variables and summaries the graph's elements share.
 */
public class AutoTitleAction extends SpecificationAction {
    private final boolean replaceExistingTitles;
    private final String defaultTitle;
    private final int dimensionIndex;
    private final boolean reuseExistingLabelStyles;

    /**
     * Titles all axes and legends. A legend is titled only if all of its aesthetics belong to the graph
     * and use the same variable. Existing auto titles and titles with description groups are always replaced.
     *
     * @param replaceExistingTitles whether other existing titles should be replaced as well
     */
    public AutoTitleAction(boolean replaceExistingTitles) {
        this(replaceExistingTitles, -1, null, false);
    }

    public AutoTitleAction(boolean replaceExistingTitles, boolean reuseExistingLabelStyles) {
        this(replaceExistingTitles, -1, null, reuseExistingLabelStyles);
    }

    /**
     * Titles the axis at the given index in each coordinate system. Coordinate systems with
     * fewer dimensions than the index are skipped. If all elements use the same variable on
     * that dimension, the label is made from that variable.
     *
     * @param axisIndex index into the dimensions of each coordinate system
     */
    public AutoTitleAction(int axisIndex) {
        this(false, axisIndex, null, false);
    }

    public AutoTitleAction(int axisIndex, boolean reuseExistingLabelStyles) {
        this(false, axisIndex, null, reuseExistingLabelStyles);
    }

    /**
     * Titles all axes and legends without replacing user-set titles.
     */
    public AutoTitleAction() {
        this(false, -1, null, false);
    }

    /**
     * Full constructor
     *
     * @param replaceExistingTitles whether existing titles that are not auto titles should be replaced
     * @param axisIndex -1 for all axes in all coordinate systems and all legends, else index into each coordinate systems dimensions
     * @param defaultTitle axis title used when the variable has no label and no dimension-adding summary applies; may be null
     * @param reuseExistingLabelStyles keeps the main style (label style) and text frame style (label box style) from the existing label (if there is one) by setting that style to the newly created title
     */
    public AutoTitleAction(boolean replaceExistingTitles, int axisIndex, String defaultTitle, boolean reuseExistingLabelStyles) {
        super(ACTS_ON_MULTIPLE_GRAPHS);
        this.replaceExistingTitles = replaceExistingTitles;
        this.defaultTitle = defaultTitle;
        this.dimensionIndex = axisIndex;
        this.reuseExistingLabelStyles = reuseExistingLabelStyles;
    }


    @Override
    public Specification modifyGraph(GraphSpecification graphSpec, VisualizationSpecification whole)
        throws VisualizationException {
        Specification result;
        // A negative index means titling every axis and legend; otherwise only the axis at that
        // index.
        if (dimensionIndex < 0) {
            result = modifyGraphAll(whole, graphSpec);
        } else {
            result = modifySingleAxis(graphSpec);
        }
        return result;
    }

    private Specification modifySingleAxis(GraphSpecification graphSpec) {
        VariableSpecification[] vars = getDimensionVariables(graphSpec);
        SummaryType[] summaryTypes = getDimensionSummaries(graphSpec);

        LabelSpecification result = null;
        // Every coordinate system is titled; the first label made is the one returned.
        for (CoordinatesSpecification coords : graphSpec.getCoordinatesSpecifications()) {
            LabelSpecification dimensionToReturn = modifySingleAxis(coords.getDimensionSpecifications(),
                    vars, summaryTypes);
            if (result == null) {
                result = dimensionToReturn;
            }
        }
        return result;
    }

    private LabelSpecification modifySingleAxis(DimensionSpecification[] dims,
            VariableSpecification[] vars, SummaryType[] summaries) {
        // Coordinate systems with no dimension at this index are skipped and give null.
        if (dims.length <= dimensionIndex) {
            return null;
        }
        // The shared-variable array can be shorter than the dimensions, so a missing entry counts
        // as no variable.
        VariableSpecification var = entryOrNull(vars, dimensionIndex);
        SummaryType type = entryOrNull(summaries, dimensionIndex);
        return titleDimension(dims[dimensionIndex], var, type);
    }

    /**
     * The entry at index, or null when the array is null or too short.
     */
    private static <T> T entryOrNull(T[] array, int index) {
        return (array != null && array.length > index) ? array[index] : null;
    }

    private Specification modifyGraphAll(VisualizationSpecification whole, GraphSpecification graphSpec) {
        // Legends come from the whole visualization; title() then skips those whose aesthetics
        // belong to another graph.
        LegendSpecification[] legends = whole.findDescendantsOfType(LegendSpecification.class);
        LabelSpecification toReturn = titleAxes(graphSpec);
        for (LegendSpecification legend : legends) {
            LabelSpecification labelToReturn = title(legend, graphSpec);
            if (toReturn == null) {
                toReturn = labelToReturn;
            }
        }
        return toReturn;
    }

    // may return null if labels not created to avoid overriding user-set
    private LabelSpecification titleAxes(GraphSpecification graphSpec) {
        VariableSpecification[] vars = getDimensionVariables(graphSpec);
        SummaryType[] summaryTypes = getDimensionSummaries(graphSpec);
        LabelSpecification result = null;
        for (CoordinatesSpecification coords : graphSpec.getCoordinatesSpecifications()) {
            for (int i = 0; i < coords.getDimensionSpecifications().length; i++) {
                DimensionSpecification dim = coords.getDimensionSpecifications()[i];
                // The arrays from getDimensionVariables and getDimensionSummaries are indexed by
                // dimension position here. They are null when the graph has no elements, and can
                // be shorter than a coordinate system's dimensions.
                LabelSpecification proposedResult = titleDimension(dim, entryOrNull(vars, i),
                        entryOrNull(summaryTypes, i));
                if (result == null) {
                    result = proposedResult;
                }
            }
        }
        return result;
    }

    private VariableSpecification[] getDimensionVariables(GraphSpecification graphSpec) {
        ElementSpecification[] elements = graphSpec.getElementSpecifications();
        VariableSpecification[] toReturn = null;
        for (ElementSpecification element : elements) {
            // Edge elements do not count when working out the shared axis variables.
            if(element instanceof EdgeSpecification) {
                continue;
            }
            VariableSpecification[] currentDimVars = getDimensionVariables(element);
            // The first element's array becomes the result, and later elements null out any
            // position where they differ. For example, [A, B] and then [A, C] give [A, null].
            // Positions past the shorter array keep the first element's value.
            if (toReturn == null) {
                toReturn = currentDimVars;
                continue;
            }

            for (int i = 0; i < currentDimVars.length && i < toReturn.length; i++) {
                if (currentDimVars[i] == null || !currentDimVars[i].equals(toReturn[i])) {
                    toReturn[i] = null;
                }
            }
        }
        return toReturn;
    }

    private SummaryType[] getDimensionSummaries(GraphSpecification graphSpec) {
        ElementSpecification[] elements = graphSpec.getElementSpecifications();
        SummaryType[] toReturn = null;
        for (ElementSpecification element : elements) {
            SummaryType[] currentSummaryTypes = getDimensionSummaries(element);
            if (toReturn == null) {
                toReturn = currentSummaryTypes;
                continue;
            }

            // Unlike the variable version, edge elements count here, so an edge with a different
            // summary clears the shared one.
            for (int i = 0; i < currentSummaryTypes.length && i < toReturn.length; i++) {
                if (currentSummaryTypes[i] == null || !currentSummaryTypes[i].equals(toReturn[i])) {
                    toReturn[i] = null;
                }
            }
        }
        return toReturn;
    }

    private VariableSpecification[] getDimensionVariables(ElementSpecification element) {
        CoordinatesSpecification coordSpec = ActionHelper.getCoordinates(element);
        VariableSpecification[] toReturn = new VariableSpecification[coordSpec
                .getDimensionSpecifications().length];

        for (int i = 0; i < toReturn.length; i++) {
            toReturn[i] = ActionHelper.getVariableFromElement(element, i);
        }
        // cluster variables take precedence over element variables
        DimensionSpecification[] dims = coordSpec.getDimensionSpecifications();
        // A cluster variable replaces the element's own variable for that dimension.
        for (int i = 0; i < toReturn.length && i < dims.length; i++) {
            if (dims[i].getClusterVariable() != null) {
                toReturn[i] = dims[i].getClusterVariable();
            }
        }
        return toReturn;
    }

    private SummaryType[] getDimensionSummaries(ElementSpecification element) {
        SummaryType[] toReturn = new SummaryType[ActionHelper.getCoordinates(element).getDimensionSpecifications().length];
        SummaryStatisticSpecification summarySpec = ActionHelper.getSummaryStatisticSpec(element);
        if (summarySpec == null) {
            return toReturn;
        }
        // The summary is put on dimension 1 when there are two or more dimensions, otherwise on
        // dimension 0.
        if (toReturn.length > 1) {
            toReturn[1] = summarySpec.getMethod();
        } else if (toReturn.length > 0) {
            toReturn[0] = summarySpec.getMethod();
        }
        return toReturn;
    }

    private LabelSpecification title(LegendSpecification legend, GraphSpecification graphSpec) {
        LabelSpecification existingTitle = legend.getTitleChild();
        if (!shouldReplaceTitles(existingTitle)) {
            return null;
        }

        // A legend is titled only if every target has an aesthetic from this graph, and all of
        // them use one and the same variable.
        VariableSpecification commonVar = null;
        SummaryType commonType = null;
        LegendTargetSpecification[] targets = legend.getLegendTargetSpecifications();
        for (LegendTargetSpecification target : targets) {
            AestheticSpecification aesSpec = target.getAesthetic();

            if (aesSpec == null) {
                return null;
            }

            // if aes isn't part of this graph, then leave this legend alone
            if (aesSpec.findAncestorOfType(GraphSpecification.class) != graphSpec) {
                return null;
            }

            VariableSpecification aesVar = aesSpec.getVariable();
            SummaryType type = (aesSpec.getSummaryChild() == null) ? null : aesSpec.getSummaryChild()
                    .getMethod();

            if (aesVar == null) {
                return null; // don't touch if aes has no var
            }

            if (commonVar == null) {
                commonVar = aesVar;
                commonType = type;
                continue;
            }

            if (!commonVar.equals(aesVar)) {
                return null;
            }
            // Summary types are compared by identity. A mismatch clears the common type but still
            // titles the legend from the variable.
            if (commonType != type) { // null if types don't match
                commonType = null;
            }
        }

        if (commonVar == null) {
            return null; // don't overwrite empty legends
        }
        LabelSpecification newTitle = ActionHelper.makeLabelSpecForVariable(commonVar, commonType);
        // The old title is removed before the new one is set; with reuseExistingLabelStyles its
        // styles are copied over first.
        if (existingTitle != null) {
            removeExistingLabelAndHandleStyles(legend, newTitle, existingTitle);
        }
        legend.setTitleChild(newTitle);
        return newTitle;
    }

    /**
     * A title is replaced when it is missing, when replacement is forced, when it is an AUTO
     * title, or when it has description groups.
     */
    private boolean shouldReplaceTitles(LabelSpecification existingTitle) {
        boolean titleExists = existingTitle != null;
        if (!titleExists || replaceExistingTitles) {
            return true;
        }
        // if purpose is auto, replace
        // if not auto, but desc groups, then replace
        if (existingTitle.getLabelPurpose() == LabelPurposeType.AUTO) {
            return true;
        } else {
            return existingTitle.getDescriptionGroupSpecification().length > 0;
        }
    }

    private LabelSpecification titleDimension(DimensionSpecification dimension,
            VariableSpecification var, SummaryType type) {
        LabelSpecification toReturn = null;
        for (AxisSpecification axis : dimension.getAxisSpecifications()) {
            LabelSpecification result;
            // Summaries that add a dimension always give the label, even when the variable is
            // null.
            if (type != null && type.addsDimension()) {
                // use summary type label
                result = ActionHelper.makeLabelSpecForVariable(var, type);
            } else {
                if(ActionHelper.getLabel(var) != null) {
                    // use var label
                    result = ActionHelper.makeLabelSpecForVariable(var, type);
                } else if (defaultTitle != null) {
                    result = new LabelSpecification(defaultTitle);
                } else {
                    result = null;
                }
            }
            LabelSpecification oldTitle = axis.getLabel();
            // A title that may be replaced is removed first. The later null check then sets the
            // new label only if the axis has no label left, so user titles survive.
            if (shouldReplaceTitles(oldTitle) && oldTitle != null) {
                removeExistingLabelAndHandleStyles(axis, result, oldTitle);
            }
            if(axis.getLabel() == null) {
                // The result can be null; that leaves the axis with no label.
                axis.setLabel(result);
            }
            if (toReturn == null) {
                toReturn = result;
            }
        }
        return toReturn;
    }

    private void removeExistingLabelAndHandleStyles(Specification parent,
            LabelSpecification newLabel, LabelSpecification oldLabel) {
        // Styles are copied only when there is a new label to carry them; the old label is removed
        // either way.
        if (reuseExistingLabelStyles && newLabel != null) {
            if(oldLabel.getStyle() != null) {
                newLabel.setStyle(oldLabel.getStyle());
            }
            if(oldLabel.getTextFrameStyle() != null) {
                newLabel.setTextFrameStyle(oldLabel.getTextFrameStyle());
            }
        }
        parent.remove(oldLabel);
    }
}
