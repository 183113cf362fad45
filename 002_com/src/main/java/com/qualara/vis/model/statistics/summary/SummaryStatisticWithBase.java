package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.stats.BasicStats;

/**
 * A special case of a {@link com.qualara.vis.model.statistics.summary.SummaryStatistic} that relies on some kind of base calculation.
 * Examples: "Difference from base" and "Percent of base". This class implements {@link #needsBase()} in the correct way.
 */
abstract class SummaryStatisticWithBase extends SummaryStatistic {

	/** The base type to calculate (e.g., t-statistic) */
	private final SummaryBaseType base;

	/** A possible index into the {@link SummaryBaseType} array (e.g., base comparison value in t-test statistic) */
	private final Integer index;

	/**
	 * If {@code true}, calculate base over all panels (global statistics)<br>
	 * If {@code false}, calculate base within individual panels (panel specific statistics)<br>
	 */
	private final boolean acrossPanels;
	
	/**
	 * Constructor for SummaryStatisticWithBase
	 * @param base 			The base type to calculate (e.g., t-statistic)
	 * @param index 		A possible index into the {@link SummaryBaseType} array
	 * @param acrossPanels 	If {@code true}, calculate base over all panels (global statistics)<br>
						   	If {@code false}, calculate base within individual panels (panel specific statistics)<br>
	 * @param augment
	 */
	SummaryStatisticWithBase(SummaryBaseType base, Integer index, boolean acrossPanels, AugmentType augment) {
		// The augment type is handled by the superclass; this class only stores the base
		// parameters.
		super(augment);

		this.base = base;
		this.index = index;
		this.acrossPanels = acrossPanels;
	}

	/**
	 * Calculate and return the Base statistics for the {@code representativeRow}
	 * @param representativeRow                  the representative row
	 * @return the Base statistics for {@code representativeRow}, or {@code null} if the row is negative
	 * @throws com.qualara.vis.exception.VisualizationException
	 */
	BasicStats getBase(int representativeRow) throws VisualizationException {
		// A negative row means there is no representative row, so no base can be looked up and
		// callers get null rather than an exception.
		if (representativeRow < 0) {
			return null;
		}
		
		// All three stored settings are passed through unchanged, so two instances with equal
		// settings request the same base from the reporter.
		SummaryBaseReporter baseReporter = getBaseReporter();
		return baseReporter.getBase(base, index, acrossPanels, representativeRow);
	}

	/**
	 * Always true, so the framework computes a base before this statistic is evaluated; subclasses
	 * should not override this.
	 */
	@Override public boolean needsBase() {
		return true;
	}

	@Override public boolean isDimensionAddingStatistic() {
		return false;
	}

	@Override public boolean isInterval() {
		return false;
	}
}
