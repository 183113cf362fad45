package com.qualara.vis.action.statistic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.ClusteringStatisticSpecification;
import com.qualara.vis.specification.statistic.CollectRowsStatisticSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.ParetoAcceptanceStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SOMStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

/**
 * This action places the necessary summary statistics on the aesthetic
 * mappings of every element in order to produce a valid graph.
 */
@Copyright
(
	""
)
public class AddNecessaryStatisticToAestheticAction extends SpecificationAction {

	public AddNecessaryStatisticToAestheticAction() {

		super(ACTS_ON_MULTIPLE_GRAPHS);
	}

	public Specification modifyGraph(GraphSpecification graphSpec,
			VisualizationSpecification visualizationSpec) {

		// Walks every element in the whole visualization, not only those under graphSpec, so each
		// call covers all graphs.
		ElementSpecification[] elements = visualizationSpec.findDescendantsOfType(ElementSpecification.class);
		for (int i = 0; i < elements.length; i++) {
			doAestheticsNeedAggregation(elements[i]);
		}

		return visualizationSpec;
	}

	// Decides, from the element's statistics and type, which aesthetics get a default summary;
	// existing summaries are never replaced.
	private static void doAestheticsNeedAggregation(ElementSpecification element) {

		// Summary statistics are only applied to aesthetics other than splits.
		//
		// Get all aesthetics with a parent of this element.
		AestheticSpecification[] aesSpecs = element.getAestheticSpecifications();

		if (aesSpecs != null && aesSpecs.length > 0) {

			StatisticSpecification[] stats = element.getStatistics();

			// If an aggregating statistic is here, then we need to put a summary
			// stat on all our aesthetics...
			boolean binStat = false;
			for (int i = 0; i < stats.length; i++) {
				// A single aggregating statistic anywhere in the chain is enough; the loop does
				// not stop early.
				if (isAggregating(stats[i])) {
					binStat = true;
				}
			}

			// If there is an aggregating stat then that is all...
			if (binStat) {

				addSummaryStatToAesthetic(aesSpecs, true);
			} else {

				// ...otherwise check to see what type of element we have...
				if (element instanceof AreaSpecification || element instanceof PolygonSpecification) {

					// Area and polygon elements are treated like aggregated ones and force
					// summaries even on labels.
					addSummaryStatToAesthetic(aesSpecs, true);

				} else if (element instanceof LineSpecification || element instanceof PathSpecification) {

					addSummaryStaForLineLike(aesSpecs);

				} else if (element instanceof SchemaSpecification) {

					// Schema elements use force false, so a label with a summary only gets
					// summaries on its aesthetic descendants.
					addSummaryStatToAesthetic(aesSpecs, false);

				} else if (containsLabeling(aesSpecs)) {

					// Other element types only receive default summaries on labeling aesthetics,
					// and only when one is present.
					addSummaryStatToLabelAesthetic(aesSpecs);
				}
			}
		}
	}

	private static boolean isAggregating(StatisticSpecification stat) {

		return (
				stat instanceof AggregateStatisticSpecification ||
				stat instanceof BinStatisticSpecification ||
				stat instanceof ClusteringStatisticSpecification ||
				stat instanceof CollectRowsStatisticSpecification ||
				stat instanceof DensityStatisticSpecification ||
				stat instanceof DistributionStatisticSpecification ||
				stat instanceof ParetoAcceptanceStatisticSpecification ||
				stat instanceof RegionStatisticSpecification ||
				stat instanceof SmoothStatisticSpecification ||
				stat instanceof SOMStatisticSpecification ||
				stat instanceof SummaryStatisticSpecification);
	}

	private static boolean containsLabeling(AestheticSpecification[] aestheticSpecs) {

		for(AestheticSpecification spec : aestheticSpecs) {
			if (spec instanceof LabelingSpecification) {
				return true;
			}
		}
		return false;
	}

	private static void addSummaryStatToLabelAesthetic(AestheticSpecification[] aestheticSpecs) {

		for(AestheticSpecification spec : aestheticSpecs) {

			if (spec instanceof LabelingSpecification) {

				// If a labeling aesthetic has no summary, give it a default one.
				if (spec.getSummaryChild() == null) {
					spec.setSummaryChild(new SummaryStatisticSpecification(getAppropriateSummary(spec)));
				}
			}
		}
	}

	/**
	 * Add summary statistic to all aesthetics that are neither splits nor
	 * acceptable for line-like elements and have no summary yet.
	 * @param aestheticSpecs the AestheticSpecifications to whom we add a Summary Statistic
	 */
	private static void addSummaryStaForLineLike(AestheticSpecification[] aestheticSpecs) {

		for(AestheticSpecification spec : aestheticSpecs) {

			// Splits, labels, size and color aesthetics are left alone on line-like elements; all
			// others get a summary if they lack one.
			if (!(spec instanceof SplitAestheticSpecification) && !okForLineLike(spec)) {

				if (spec.getSummaryChild() == null) {
					spec.setSummaryChild(new SummaryStatisticSpecification(getAppropriateSummary(spec)));
				}
			}
		}
	}

	/**
	 * Returns COUNT when the aesthetic has no variable, otherwise the default
	 * statistic of its variable.
	 */
	private static SummaryType getAppropriateSummary(AestheticSpecification spec) {

		VariableSpecification var = spec.getVariable();
		// Without a variable there is nothing to summarize by value, so rows are counted.
		if (var == null) {
			return SummaryType.COUNT;
		} else {
			return ActionHelper.getDefaultStatistic(var);
		}
	}

	private static boolean okForLineLike(AestheticSpecification spec) {

		return (spec instanceof LabelingSpecification ||
				spec instanceof SizeAestheticSpecification ||
				spec instanceof ColorAestheticSpecification ||
				spec instanceof ColorComponentAestheticSpecification);
	}

	// Skips splits; labels get a summary or pass one down to their aesthetic descendants, and
	// other aesthetics need a non-categorical variable.
	private static void addSummaryStatToAesthetic(AestheticSpecification[] aestheticSpecs, boolean force) {

		for(AestheticSpecification spec : aestheticSpecs) {

			if(spec instanceof SplitAestheticSpecification) {

				continue;
			}

			if (spec instanceof LabelingSpecification) {

				if (spec.getSummaryChild() == null) {
					spec.setSummaryChild(new SummaryStatisticSpecification(getAppropriateSummary(spec)));
				} else {

					// Give the aesthetic descendants of the label a summary as well
					AestheticSpecification[] aestheticChildren = spec.findDescendantsOfType(AestheticSpecification.class);
					for (int i2 = 0; i2 < aestheticChildren.length; i2++) {

						AestheticSpecification currSpec = aestheticChildren[i2];
						if (currSpec.getSummaryChild() == null) {

							currSpec.setSummaryChild(new SummaryStatisticSpecification(getAppropriateSummary(currSpec)));
						}
					}
				}
			}

			// Only a variable whose categorical flag is exactly FALSE qualifies; a null flag
			// counts as not continuous.
			if((force || !(spec instanceof LabelingSpecification))
					&& spec.getSummaryChild() == null
					&& spec.getVariable() != null && Boolean.FALSE.equals(spec.getVariable().getCategorical()))
			{
				spec.setSummaryChild(new SummaryStatisticSpecification(getAppropriateSummary(spec)));
			}
		}
	}
}
