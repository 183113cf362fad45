/*
 * Rewrites one element of a transformed visualization specification so that it refers to fields
 * produced by a summary query instead of raw source columns. transform first renames each X, Y and
 * Z position attribute. The analysis dimension gets a statistic-based name when the element has a
 * statistic; other present dimensions get a bin or splitter name. It then fixes bins for
 * categorical binning, lets the BinHandler adjust bin specs, and removes any summary or Tukey
 * statistic. Finally each aesthetic is pointed at the variable registered under its new name in
 * the transformed specification, and its summary statistic is dropped. Every generated name
 * carries the query's source number.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.metadata.BinMetaData;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.name.SourceName;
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

import java.util.List;
import java.util.Set;

final class ElementTransformer {
  private final ElementSpecification element;
  private final VisualizationSpecification transformed;
  private final VisualizationSpecification original;
  private final int sourceNumber;
  private final BinHandler binHandler;
  private final SourceName originalSource;

  public ElementTransformer(final ElementSpecification element, final SummaryQuery query, final Set<? extends MetaData> metaData,
      final VisualizationSpecification transformed, final VisualizationSpecification original) {
    this.element = element;
    // The source number is embedded in each generated field name.
    sourceNumber = query.getSourceNumber();
    this.transformed = transformed;
    this.original = original;
    // The handler receives only the BinMetaData members of the metadata set.
    binHandler = BinHandler.getInstance(element, Utilities.getArrayMembers(metaData, BinMetaData.class));
    // The original specification and this source are used later to decide whether a position field
    // is categorical.
    originalSource = query.getInputSource();
  }

  void transform() {
    transformPosition();
    final AestheticSpecification[] aesthetics = element.getAestheticSpecifications();
    for (final AestheticSpecification aesthetic : aesthetics) {
      transformAesthetic(aesthetic);
    }
  }

  private void transformPosition() {
    final StatisticSpecification statistic = getStatistic(element);
    // Each of the three dimensions is visited, and absent independent dimensions are skipped
    // inside transformPositionDimension.
    for (final Dimension dimension : Dimension.XYZ) {
      transformPositionDimension(statistic, dimension);
    }
    modifyCategoricalBinning();
    binHandler.modifyBinSpecs();

    // Summary and Tukey statistics are removed from the element after renaming, while a
    // distribution statistic stays; any other kind reaching this point throws.
    if (statistic != null) {
      if (statistic instanceof SummaryStatisticSpecification) {
        element.remove(statistic);
      }
      else if (statistic instanceof TukeyStatisticSpecification) {
        element.remove(statistic);
      }
      else if (statistic instanceof DistributionStatisticSpecification) {
        // Leave non-summary statistics in place for now
      }
      else {
        throw new UnsupportedOperationException("Unsupported position statistic: " + statistic);
      }
    }
  }

  private void modifyCategoricalBinning() {
    final BinStatisticSpecification[] binStatistics = element.findDescendantsOfType(BinStatisticSpecification.class);
    for (final BinStatisticSpecification binSpec : binStatistics) {
      // The result is a label. "Mixed" throws, and any result other than "Mixed" or "Categorical"
      // leaves the bin spec as it is.
      final String categoricalBinned = GroupUtilities.isCategoricalBinned(element, binSpec, element.getTop());
      if (categoricalBinned.equals("Mixed")) {
        throw new UnsupportedOperationException("Mixed categorical-continuous binning is not yet supported by the accelerator");
      }
      else if (categoricalBinned.equals("Categorical")) {
        // A start of 0.5 and width of 1.0 in all three dimensions puts each integer in the middle
        // of its own bin; for example, 2 falls in [1.5, 2.5).
        binSpec.setBinStart(new DataValue[]{new DataValue(0.5), new DataValue(0.5), new DataValue(0.5)});
        binSpec.setBinWidth(new DataValue[]{new DataValue(1.0), new DataValue(1.0), new DataValue(1.0)});
      }
    }
  }

  private void transformPositionDimension(final StatisticSpecification statistic, final Dimension dimension) {
    // The old name is null when the attribute is absent; otherwise getOldFieldName throws for
    // variables that are not source variables.
    final String oldFieldName = (element.getAttribute(dimension.attribute) == null ? null : getOldFieldName(element, dimension.attribute));
    String newFieldName;
    if (isDependent(dimension, statistic)) {
      // The dependent name is built even when the old name is null.
      newFieldName = buildDependentPositionName(oldFieldName, statistic, sourceNumber);
    }
    else {
      if (oldFieldName == null) {
        // No such dimension
        return;
      }
      // Binning only produces a bin name for non-categorical fields; categorical or unbinned
      // fields get a splitter name.
      newFieldName = buildIndependentPositionName(oldFieldName, binHandler.isBinned(dimension), sourceNumber, this.original, this.originalSource);
    }
    SpecificationConverter.setAttribute(element, dimension.attribute, newFieldName);
  }

  private void transformAesthetic(final AestheticSpecification aesthetic) {
    final SummaryStatisticSpecification statistic = aesthetic.getSummaryChild();
    VariableSpecification variable = aesthetic.getVariable();
    // A count ignores its variable, so the name is built from a null source name and the statistic
    // alone.
    if (statistic != null  &&  statistic.getMethod().equals(SummaryType.COUNT)) {
      variable = null;
    }
    final String newFieldName = getNewFieldName(variable, statistic, sourceNumber);
    // The new name must already exist in the transformed specification; the assertion reports it
    // when the lookup fails.
    final VariableSpecification transformed = (VariableSpecification)this.transformed.getSpecification(newFieldName);
    assert transformed != null : "Could not find new field " + newFieldName;
    aesthetic.setVariable(transformed);
    if (statistic != null) {
      // The summary is removed only after the variable is replaced, since the name above was
      // derived from it.
      aesthetic.remove(statistic);
    }
  }

  private boolean isDependent(final Dimension dimension, final StatisticSpecification statistic) {
    // Only the analysis dimension can be dependent, and only when the element has a statistic.
    return dimension.equals(Utilities.getAnalysisDimension(element)) && statistic != null;
  }

  /**
   * Only summary, Tukey and distribution statistics are considered. More than one of them combined
   * throws, so at most one list is non-empty and the order of the checks below only picks which
   * list to read.
   */
  private static StatisticSpecification getStatistic(final ElementSpecification element) {
    final StatisticSpecification[] statistics = element.getStatistics();
    final List<SummaryStatisticSpecification> summaryStatistics = Utilities.getElements(statistics, SummaryStatisticSpecification.class);
    final List<TukeyStatisticSpecification> tukeyStatistics = Utilities.getElements(statistics, TukeyStatisticSpecification.class);
    final List<DistributionStatisticSpecification> distributionStatistics = Utilities.getElements(statistics, DistributionStatisticSpecification.class);
    if (summaryStatistics.size() + tukeyStatistics.size() + distributionStatistics.size() > 1) {
      throw new IllegalArgumentException("Multiple statistics: " + summaryStatistics);
    }
    assert summaryStatistics.isEmpty() || tukeyStatistics.isEmpty() : "both summary and tukey statistics";
    
    if (!summaryStatistics.isEmpty()) {
      return summaryStatistics.get(0);
    }
    else if (!tukeyStatistics.isEmpty()) {
      return tukeyStatistics.get(0);
    }
    else if (!distributionStatistics.isEmpty()) {
      return distributionStatistics.get(0);
    }
    return null;
  }

  private static String getOldFieldName(final ElementSpecification element, final String attribute) {
    // The attribute is assumed to be present; callers check for null before calling.
    final VariableSpecification variable = (VariableSpecification)element.getAttribute(attribute).asSpecification();
    if (! (variable instanceof SourceVariableSpecification)) {
      throw new UnsupportedOperationException("Only source variables are supported so far");
    }
    return ((SourceVariableSpecification)variable).getSourceName();
  }

  private static String buildIndependentPositionName(final String sourceName, final boolean isBinned, final int sourceNumber,
      final VisualizationSpecification original, final SourceName originalSource) {
  	if (sourceName == null) {
    	throw new IllegalArgumentException("\"fieldName\" is null");
    }
  	final boolean isCategorical = Utilities.isCategorical(original, originalSource, sourceName);
    // Both conditions are needed: a binned categorical field still gets a splitter name.
    if (isBinned  &&  ! isCategorical) {
      return Utilities.getShaderId(sourceName, "bin", sourceNumber);
    }
    else {
    	return Utilities.getSplitterId(sourceName, sourceNumber);
    }
  }

  private static String buildDependentPositionName(final String oldFieldName, final StatisticSpecification statistic, final int sourceNumber) {
    String statisticName;
    if (statistic instanceof SummaryStatisticSpecification) {
      // The statistic part of the name is the StatisticType matching the summary method. A Tukey
      // statistic contributes an empty part, and a distribution statistic contributes
      // "distribution".
      final StatisticType statisticType = StatisticType.getInstance(((SummaryStatisticSpecification)statistic).getMethod());
      statisticName = statisticType.toString();
    }
    else if (statistic instanceof TukeyStatisticSpecification) {
      statisticName = "";
    }
    else if (statistic instanceof DistributionStatisticSpecification){
    	statisticName = "distribution";
    }
    else {
      throw new RuntimeException("Unrecognized statistic: " + statistic);
    }
    return Utilities.getShaderId(oldFieldName, statisticName, sourceNumber);
  }

  private static String getNewFieldName(final VariableSpecification variable, final SummaryStatisticSpecification statistic, final int sourceNumber) {
    String sourceName;
    if (variable == null) {
      sourceName = null;
    }
    else if (variable instanceof SourceVariableSpecification) {
      sourceName = ((SourceVariableSpecification)variable).getSourceName();
    }
    else {
      throw new UnsupportedOperationException("Only source variables are supported so far, not " + variable);
    }

    String newFieldName;
    // With no statistic the name is a splitter id and needs a source name; with one, it is a
    // shader id whose source name may be null, as for a count.
    if (statistic == null) {
      assert sourceName != null;
      newFieldName = Utilities.getSplitterId(sourceName, sourceNumber);
    }
    else {
      SummaryType summaryType;
      summaryType = statistic.getMethod();
      assert summaryType != null;
      newFieldName = Utilities.getShaderId(sourceName, StatisticType.getInstance(summaryType).toString(), sourceNumber);
    }
    assert newFieldName != null;
    return newFieldName;
  }

  public static final class StaticDebugger {
    /**
     * Exposes the private statistic lookup so it can be called from outside the class.
     */
    public static StatisticSpecification getStatistic(final ElementSpecification element) {
      return ElementTransformer.getStatistic(element);
    }
  }
}
