/*
 * Defines the common base for summary statistics and a factory that maps a specification's method
 * to a concrete statistic. getInstance reads optional parameters with defaults and builds one
 * subclass; callers may then attach a scale and a base reporter before calling compute, which each
 * subclass implements over the values and weights. The augment set at construction governs what an
 * empty group yields, through getEmptyRange and the subclasses' own empty-input checks.
 * compatibleScales combines subclass hooks to decide whether a statistic can sit on a categorical
 * axis.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.model.statistics.SummaryPositionStatistic;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;

public abstract class SummaryStatistic {

	/**
	 * Set at construction; StdDev and StdError read it to return one value instead of a low/high
	 * pair.
	 */
	private final boolean singleValue;
	/**
	 * May be null when the specification gives none; null, ZERO and MISSING lead to different
	 * empty-input results.
	 */
	private final AugmentType augment;
	/**
	 * Null until setBaseReporter is called; subclasses reach it only through getBaseReporter.
	 */
	private SummaryBaseReporter baseReporter;
    private Scale scale;

	/**
	 * Statistics built with this constructor never use single-value mode.
	 */
	protected SummaryStatistic(AugmentType missingLevel) {
		this(missingLevel, false);
	}
	
	protected SummaryStatistic(AugmentType missingLevel, boolean singleValueResult) {
		augment = missingLevel;
		singleValue = singleValueResult;
	}
	

    /**
     * An explicit augment overrides the subclass: ZERO forces Range.ZERO and MISSING forces
     * Range.EMPTY, and only any other augment, null included, falls through to
     * getDefaultEmptyRange, so Sum with a null augment gives Range.ZERO.
     */
    public final Range getEmptyRange() {
        if (augment == AugmentType.ZERO) {
            return Range.ZERO;
        }
        else if (augment == AugmentType.MISSING) {
            return Range.EMPTY;
        }
        return getDefaultEmptyRange();
    }
    
    protected abstract Range getDefaultEmptyRange();

	/**
	 * Drives both getAddedDimensionCount and compatibleScales.
	 */
	protected abstract boolean isDimensionAddingStatistic();

	public abstract boolean isInterval();
	
	public abstract boolean needsBase();

	public final void setBaseReporter(SummaryBaseReporter reporter) {
		baseReporter = reporter;
	}

	/**
	 * Returns either one value or a low/high pair; the statistics shown here read only the values
	 * and weights and pass NaN handling on to BasicStats.
	 */
	public abstract SummaryStatisticResult compute(double[] values, double[] weights, int summarizeWithRespectTo, int[] dependentCaseNumbers, double[] dependentValues)
			throws VisualizationException;

	public abstract boolean formatAsVariable();
	

	/**
	 * Statistics that keep no state between calls implement this as a no-op.
	 */
	public abstract void reset();

	final boolean  isSingleValue() { return singleValue;}
	final SummaryBaseReporter  getBaseReporter() { return baseReporter;}
	final AugmentType  getAugment() { return augment;}

    public final void setScale(Scale scale) {
        this.scale = scale;
    }

    public final Scale getScale() {
        return this.scale;
    }

	/**
	 * Creates the summary statistic described by the given specification.
	 */
	public static SummaryStatistic getInstance(SummaryStatisticSpecification spec) {

		
		// Missing parameters default to no single-value conversion, 95 percent, a GLOBAL base and
		// no summarizing across panels, while the base index stays null if it is absent.
		boolean convertIntervalToSingle = ParameterUtil.get(spec.getConvertIntervalToSingleValue(), false);
		double percent = ParameterUtil.get(spec.getPercent(), 95.0);
		SummaryBaseType baseType = (SummaryBaseType) ParameterUtil.get(spec.getBase(), SummaryBaseType.GLOBAL);
		boolean acrossPanels = ParameterUtil.get(spec.getSummarizeAcrossPanels(), false);
		Integer elementNum = spec.getSummaryBaseIndex();

		AugmentType augmentType = spec.getAugment();
		
		// A missing method falls back to the mean, the same as MEAN.
		if (spec.getMethod() == null) {
			return new Mean(augmentType);
		} else if (spec.getMethod() == SummaryType.MEAN) {
			return new Mean(augmentType);
		}
		else if (spec.getMethod() == SummaryType.PERCENT) {
			// The percent and fraction variants differ only in the scale factor, 100.0 or 1.0, and
			// the last flag separates the _COUNT variants from the plain ones.
			return new Fraction(100.0, baseType, elementNum, acrossPanels, augmentType, false);
		} else if (spec.getMethod() == SummaryType.FRACTION) {
			return new Fraction(1.0, baseType, elementNum, acrossPanels, augmentType, false); 
		}
		else if (spec.getMethod() == SummaryType.PERCENT_COUNT) {
			return new Fraction(100.0, baseType, elementNum, acrossPanels, augmentType, true);
		} 
		else if (spec.getMethod() == SummaryType.FRACTION_COUNT) {
			return new Fraction(1.0, baseType, elementNum, acrossPanels, augmentType, true);
		} 
		else if (spec.getMethod() == SummaryType.SUM) {
			return new Sum(augmentType); 
		} else if (spec.getMethod() == SummaryType.MID_RANGE){
		    return new MidRange(augmentType);
		}
		else if (spec.getMethod() == SummaryType.RANGE) {
			return new RangeStat(augmentType, convertIntervalToSingle);
		} 
		else if (spec.getMethod() == SummaryType.CONFI_OF_MEAN) {
			return new ConfidenceInterval(true, convertIntervalToSingle, percent, augmentType);
		} 
		else if (spec.getMethod() == SummaryType.CONFI_INDIVIDUAL) {
			return new ConfidenceInterval(false, convertIntervalToSingle, percent, augmentType);
		}
		else if (spec.getMethod() == SummaryType.CONFI_PERCENT_COUNT) {
			return new FractionConfidenceInterval(percent, 100.0, baseType, elementNum, acrossPanels, augmentType);
		}
		else if (spec.getMethod() == SummaryType.CONFI_FRACTION_COUNT) {
			return new FractionConfidenceInterval(percent, 1.0, baseType, elementNum, acrossPanels, augmentType);
		}
		else if (spec.getMethod() == SummaryType.CONFI_COUNT) {
			return new CountConfidenceInterval(percent, baseType, elementNum, acrossPanels, augmentType);
		}
		
		
		else if (spec.getMethod() == SummaryType.COUNT) {
			return new Count(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.SD) {
			// The multiple defaults to 1.0; StdError below takes the single-value flag before the
			// augment, the reverse of StdDev, so the argument order matters.
			Double multiple = ParameterUtil.get(spec.getMultiple(), 1.0);
			return new StdDev(augmentType, convertIntervalToSingle, multiple);
		} 
		else if (spec.getMethod() == SummaryType.SE) {
			Double multiple = ParameterUtil.get(spec.getMultiple(), 1.0);
			return new StdError(convertIntervalToSingle, augmentType, multiple);
		}
		else if (spec.getMethod() == SummaryType.MEDIAN) {
			return new Median(augmentType);
		}
		else if (spec.getMethod() == SummaryType.MIN) {
			return new Min(augmentType);
		}
		else if (spec.getMethod() == SummaryType.MAX) {
			return new Max(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.VARIANCE) {
			return new Variance(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.CUMULATIVE_SUM) {
			return new CumulativeSum(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.ROW_COUNT) {
			return new RowCount(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.CUMULATIVE_PERCENT) {
			return new CumulativeFraction(100.0, baseType, elementNum, acrossPanels, augmentType, false);
		} 
		else if (spec.getMethod() == SummaryType.CUMULATIVE_PERCENT_COUNT) {
			return new CumulativeFraction(100.0, baseType, elementNum, acrossPanels, augmentType, true);
		} 
		else if (spec.getMethod() == SummaryType.CUMULATIVE_FRACTION) {
			return new CumulativeFraction(1.0, baseType, elementNum, acrossPanels, augmentType, false);
		} 
		else if (spec.getMethod() == SummaryType.CUMULATIVE_FRACTION_COUNT) {
			return new CumulativeFraction(1.0, baseType, elementNum, acrossPanels, augmentType, true);
		}
		else if (spec.getMethod() == SummaryType.FIRST) {
			return new First(augmentType);
		}
		else if (spec.getMethod() == SummaryType.LAST) {
			return new Last(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.PERCENTILES) {
			// Percentiles receives the same percent parameter, defaulting to 95.0, as the
			// confidence intervals.
			return new Percentiles(percent, augmentType);
		}
		else if (spec.getMethod() == SummaryType.MODE) {
			return new Mode(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.CUMULATIVE_COUNT) {
			return new CumulativeCount(augmentType);
		}
		else if (spec.getMethod() == SummaryType.KURTOSIS) {
			return new Kurtosis(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.SKEWNESS) {
			return new Skewness(augmentType);
		} 
		else if (spec.getMethod() == SummaryType.SE_KURTOSIS) {
			return new SEKurtosis(augmentType);
		} else if (spec.getMethod() == SummaryType.SE_SKEWNESS) {
			return new SESkewness(augmentType);
		} else if (spec.getMethod() == SummaryType.COUNT_TRUE) {
			return new CountTrue(augmentType);
		} else if (spec.getMethod() == SummaryType.PERCENT_TRUE) {
			return new FractionTrue(100.0, baseType, elementNum, acrossPanels, augmentType);
		} else if (spec.getMethod() == SummaryType.FRACTION_TRUE) {
			return new FractionTrue(1.0, baseType, elementNum, acrossPanels, augmentType);
		}
		// Any method not matched above, including a newly added SummaryType constant, ends here
		// with an exception, so each new method needs its own branch.
		throw new IllegalStateException("Unrecognized summary: " + spec.getMethod());
	}

    /**
     * Null scales or a non-categorical y scale are always compatible; on a categorical axis the
     * statistic must either add a dimension or allow categorical output. When scales is non-null,
     * yDim must index into it.
     */
    public boolean compatibleScales(Scale[] scales, int yDim) {
        if (scales == null || !SummaryPositionStatistic.isCategorical(scales[yDim])) {
            return true;
        }
        if (isDimensionAddingStatistic()) {
            return true;
        }
        if (allowsCategoricalOutput()) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to false; Sum keeps this default, as its test checks.
     */
    public boolean allowsCategoricalOutput() {
        return false;
    }

    /**
     * Yields 1 for a dimension-adding statistic and 0 otherwise.
     */
    public int getAddedDimensionCount() {
        return isDimensionAddingStatistic() ? 1 : 0;
    }

}
