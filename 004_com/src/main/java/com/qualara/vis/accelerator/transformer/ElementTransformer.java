/*
 * Rewrites one element of the transformed specification in place so that it refers to the
 * variables produced by a summary query, instead of computing statistics itself. transform()
 * handles position first. It looks up the element's single position statistic and renames the x, y
 * and z attributes to generated ids that carry the query's source number. It then resets
 * categorical bin starts and widths, lets the BinHandler adjust bin specs, and removes a summary
 * or Tukey statistic. Next it swaps each aesthetic's variable for the matching variable already
 * present in the transformed specification and drops that aesthetic's summary. The position
 * statistic is read once, before any removal, and that same reference decides both the renaming
 * and what is removed.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.metadata.BinMetaData;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.name.VizmlID;
import com.qualara.vis.accelerator.preparer.GroupUtilities;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;
import java.util.Set;

/**
 * Removes the computed statistics from an {@link ElementSpecification} and
 * updates its dimension and aesthetic attributes to reference the newly
 * computed variables
 */
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of IBM\r\n" + 
"\r\n" + 
"IBM SPSS Products: Visualization Platform\r\n" + 
"\r\n" + 
"(C) Copyright IBM Corp. 2003, 2011\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
"\r\n" + 
"")
final class ElementTransformer {

    
    /**
     * The element that transform() rewrites in place.
     */
    private final ElementSpecification element;
    /**
     * Specification searched by id for the replacement variables of aesthetics.
     */
    private final VisualizationSpecification transformed;
    /**
     * Used only to ask whether an old position field is categorical in the query's input source,
     * held in originalSource.
     */
    private final VisualizationSpecification original;
    /**
     * Source number of the query, passed into every generated position and aesthetic name.
     */
    private final int sourceNumber;
    private final BinHandler binHandler;
    private final SourceName originalSource;
    
    public ElementTransformer(final ElementSpecification element, final SummaryQuery query, final Set<? extends MetaData> metaDatas, final VisualizationSpecification transformed, final VisualizationSpecification original) { 
        this.element = element;
        this.sourceNumber = query.getSourceNumber();
        this.transformed = transformed;
        this.original = original;
        // The bin handler is given only the BinMetaData members of metaDatas; other metadata kinds
        // play no part in binning here.
        this.binHandler = BinHandler.getInstance(element, com.qualara.vis.accelerator.Utilities.getArrayMembers(metaDatas, BinMetaData.class)); 
        this.originalSource = query.getInputSource();
    }
    
    /**
     * Position is handled before aesthetics; each aesthetic is then handled on its own, in the
     * order the element returns them.
     */
    void transform() {
        transformPosition();
        final AestheticSpecification[] aesthetics = element.getAestheticSpecifications();
        for (final AestheticSpecification aesthetic : aesthetics) {
            transformAesthetic(aesthetic);
        }
    }



    private void transformPosition() { 
        final StatisticSpecification position = getStatistic(element);

        // All three dimensions are renamed with the same statistic, so isDependent alone separates
        // the dependent dimension from the independent ones.
        for (final Dimension dimension : Dimension.XYZ) {
            transformPositionDimension(position, dimension);
        }
        // Categorical bins are reset before the bin handler changes bin specs.
        modifyCategoricalBinning();
        binHandler.modifyBinSpecs();
        // Summary and Tukey statistics are removed only after every dimension has been renamed; a
        // distribution statistic stays on the element, and any other type throws.
        if (position != null) {
            if (position instanceof SummaryStatisticSpecification) {
                element.remove(position);
            } else if (position instanceof TukeyStatisticSpecification) {
                element.remove(position);
            } else if (position instanceof DistributionStatisticSpecification) {
                // don't do anything
            } else {
                throw new UnsupportedOperationException("Unsupported position statistic: " + position);
            }
        }
    }
   
    /**
     * Checks every bin statistic anywhere under the element. A result of Mixed throws. Categorical
     * makes the bin start at 0.5 with width 1.0 on all three dimensions, so bin edges fall at 0.5,
     * 1.5, 2.5 and each whole number sits at a bin's centre. Any other result leaves the bin as it
     * is.
     */
    private void modifyCategoricalBinning() {
        for(BinStatisticSpecification binSpec : element.findDescendantsOfType(BinStatisticSpecification.class)) {
            final String boundDimension = GroupUtilities.isCategoricalBinned(element, binSpec, element.getTop());
            if (boundDimension.equals("Mixed")) {
                throw new UnsupportedOperationException("Mixed categorical-continuous binning is not yet supported by the accelerator");
            } else if (boundDimension.equals("Categorical")) {
                binSpec.setBinStart(new DataValue[]{new DataValue(0.5), new DataValue(0.5), new DataValue(0.5)});
                binSpec.setBinWidth(new DataValue[]{new DataValue(1.0), new DataValue(1.0), new DataValue(1.0)});
            }  
        }
    }

    /**
     * Renames one position attribute. The dependent dimension always gets a dependent name, even
     * with no variable on it, in which case oldField is null. Other dimensions with no variable
     * are left unchanged. The rest get an independent name built from whether the field is
     * categorical in the original source and whether that dimension is binned.
     */
    private void transformPositionDimension(final StatisticSpecification position, final Dimension dimension) { 
        // getOldFieldName dereferences the attribute directly, so it is called only when the
        // attribute exists.
        final FieldName oldField = 
            element.getAttribute(dimension.attribute) == null ? null : getOldFieldName(element, dimension.attribute);
        final VizmlID newName;
        if (isDependent(dimension, position)) {
            newName = VizmlID.buildDependentPositionName(oldField, position, sourceNumber);
        } else if (oldField == null) {
            // no variable on this dimension, nothing to rename
            return;
        } else {
            newName = VizmlID.buildIndependentPositionName(oldField, com.qualara.vis.accelerator.Utilities.isCategorical(original, originalSource, oldField), binHandler.isBinned(dimension), sourceNumber);
        }
        SpecificationConverter.setAttribute(element, dimension.attribute, newName.getId());
    }

    /**
     * Replaces an aesthetic's variable with the one computed by the query. For a COUNT summary the
     * variable is dropped, so the id is built from the summary type and source number alone. For
     * other summaries the id combines the source field, the summary type and the source number.
     */
    private void transformAesthetic(final AestheticSpecification aestheticSpecification) { 
        final SummaryStatisticSpecification summary = aestheticSpecification.getSummaryChild();
        VariableSpecification variable = aestheticSpecification.getVariable();
        if (summary != null && summary.getMethod().equals(SummaryType.COUNT)) {
            variable = null;
        }
        final VizmlID newFieldName = getNewFieldName(variable, summary, sourceNumber);
        final VariableSpecification replacement = 
            (VariableSpecification)transformed.getSpecification(newFieldName.getId());
        // The id must already exist in the transformed specification; this is checked only when
        // assertions are enabled.
        assert replacement != null : "Could not find id: " + newFieldName;
        aestheticSpecification.setVariable(replacement);
        // The summary is removed only after the swap, because its type was needed to build the new
        // id.
        if (summary != null)
            aestheticSpecification.remove(summary);
    }

    /**
     * True only for the element's analysis dimension, and only when a position statistic exists.
     */
    private boolean isDependent(final Dimension dimension, final StatisticSpecification position) { 
        final Dimension independent = com.qualara.vis.accelerator.Utilities.getAnalysisDimension(element);
        return dimension.equals(independent) && position != null;
    }

    /**
     * Finds the statistic, if any, defined on the specified element.
     * If an element has a statistic: It must be StatisticSpecification in the top level of the element
     * @return the statistic, or null if there is none
     * @throws IllegalArgumentException if more than one statistic is in this element
     */
    private static StatisticSpecification getStatistic(final ElementSpecification element) {
        final StatisticSpecification[] statistics = element.getStatistics();
        
        final List<SummaryStatisticSpecification> summaryStatistics = 
            com.qualara.vis.accelerator.Utilities.getElements(statistics, SummaryStatisticSpecification.class);
        final List<TukeyStatisticSpecification> tukeyStatistics = 
            com.qualara.vis.accelerator.Utilities.getElements(statistics, TukeyStatisticSpecification.class);
        final List<DistributionStatisticSpecification> distributionStatisitics = 
            com.qualara.vis.accelerator.Utilities.getElements(statistics, DistributionStatisticSpecification.class);
        // Only summary, Tukey and distribution statistics are counted; statistics of any other
        // type are ignored, so one summary alongside them still returns the summary.
        if (summaryStatistics.size() + tukeyStatistics.size() + distributionStatisitics.size() > 1) {
            throw new IllegalArgumentException("Multiple statistics: " + summaryStatistics);
        }
        assert summaryStatistics.isEmpty() || tukeyStatistics.isEmpty(): "both summary and tukey statistics";
        // With at most one counted statistic, the order summary, Tukey, distribution only decides
        // which list is non-empty.
        if (!summaryStatistics.isEmpty()) {
            return summaryStatistics.get(0);
        }
        if (!tukeyStatistics.isEmpty()) {
            return tukeyStatistics.get(0);
        }
        if (!distributionStatisitics.isEmpty()) {
            return distributionStatisitics.get(0);
        }
        return null;
    }

    /**
     * @throws UnsupportedOperationException unless the named attribute refers to a source variable
     */
    private static FieldName getOldFieldName(final ElementSpecification element, 
            final String attribute) {
        // Only a source variable passes, and the old field name is that variable's source name.
        VariableSpecification variable = (VariableSpecification) element.getAttribute(attribute).asSpecification();
        if (!(variable instanceof SourceVariableSpecification)) {
            throw new UnsupportedOperationException("Only source variables are supported so far");
        }
        SourceVariableSpecification svs = (SourceVariableSpecification)variable;
        return new FieldName(svs.getSourceName());
    }

    /**
     * Builds the id for an aesthetic's new variable. A null variable gives a null field, which is
     * allowed only when a summary is present. With no summary, the id comes from the field and
     * source number; otherwise it comes from the field, summary type and source number. A variable
     * that is not a source variable throws.
     */
    private static VizmlID getNewFieldName(final VariableSpecification variable, final SummaryStatisticSpecification summary, final int sourceNumber) {
        final FieldName fieldName; 
        if (variable == null) {
            fieldName = null;
        } else if (variable instanceof SourceVariableSpecification) {
            SourceVariableSpecification svs = (SourceVariableSpecification)variable;
            fieldName = new FieldName(svs.getSourceName());
        } else {
            throw new UnsupportedOperationException("Only source variables are supported so far, not " + variable);
        }
        final VizmlID newName;
        if (summary == null) {
            assert fieldName != null;
            newName = new VizmlID(fieldName, sourceNumber);
        } else {
            final SummaryType summaryType = summary.getMethod();
            newName = new VizmlID(fieldName, summaryType, sourceNumber);
        }
        return newName;
    }

    /**
     * Public pass-throughs to the two private static helpers, delegating without any change in
     * behaviour.
     */
    public static final class StaticDebugger { 
        public static StatisticSpecification getStatistic(final ElementSpecification element) { 
            return ElementTransformer.getStatistic(element);
        }

        public static VizmlID getNewFieldName(final VariableSpecification variable, final SummaryStatisticSpecification summary, final int sourceNumber) { 
            return ElementTransformer.getNewFieldName(variable, summary, sourceNumber);
        }
    }

}
