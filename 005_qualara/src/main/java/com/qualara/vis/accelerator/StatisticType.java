package com.qualara.vis.accelerator;

import com.qualara.vis.specification.statistic.SummaryType;

import java.util.HashMap;
import java.util.Map;

/**
 * StatisticType represents a type of statistic
 *
 */
public enum StatisticType {

	/**
	 * Constructor arguments are the minimum and maximum number of inputs and whether sampling is
	 * forbidden; COUNT alone accepts zero inputs.
	 */
	SUM(1, 1, true) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			return in[0];
		}
	}, MEAN(1, 1, false) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			// Mean and median of a unit may land between unit steps, so the half unit of the input
			// is reported.
			return in[0].getHalfUnit();
		}
	}, MEDIAN(1, 1, false) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			return in[0].getHalfUnit();
		}
	}, MAX(1, 1, true) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			return in[0];
		}
	}, MIN(1, 1, true) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			return in[0];
		}
	}, MODE(1, 1, false) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			return in[0];
		}
	}, COUNT(0, 1, true) {
		@Override
		public final Unit getOutputUnit(Unit... in) {
			// Counts are always integers, whatever the input unit.
			return Unit.INTEGER;
		}
	}, SD(1, 1, false) {
		@Override
		public Unit getOutputUnit(Unit... in) {
			assert in.length == 1;
			return in[0];
		}
	};

	private final Integer min;
	private final Integer max;
	private final boolean samplingForbidden;

	StatisticType(Integer min, Integer max, boolean samplingForbidden) {
		this.min = min;
		this.max = max;
		this.samplingForbidden = samplingForbidden;
	}

	public final Integer getMin() {
		return min;
	}

	public final Integer getMax() {
		return max;
	}

	@Override
	public final String toString() {
		// Gives "sum", "mean" and so on; this text becomes part of generated shader ids.
		return super.toString().toLowerCase();
	}

	/**
	 * Determine the type of output that will result from this statistic using
	 * the unit of the data element. Statistic's might result in different units.
	 *
	 * @param in Unit's to the statistic to determine the output.
	 * @return Unit's of the output.
	 */
	public abstract Unit getOutputUnit(Unit... in);

	/**
	 * Since names of statistics don't exactly match up between the specification
	 * language and the code implementing them, this is a safe-and-easy way to
	 * translate from one form to another.
	 */
	private static final Map<SummaryType, StatisticType> statisticConverter
		= new HashMap<SummaryType, StatisticType>(5);

	static {
		statisticConverter.put(SummaryType.COUNT, COUNT);
		statisticConverter.put(SummaryType.MAX, MAX);
		statisticConverter.put(SummaryType.MEAN, MEAN);
		statisticConverter.put(SummaryType.MEDIAN, MEDIAN);
		statisticConverter.put(SummaryType.MIN, MIN);
		statisticConverter.put(SummaryType.MODE, MODE);
		statisticConverter.put(SummaryType.SUM, SUM);
		statisticConverter.put(SummaryType.SD, SD);
	}

	public static StatisticType getInstance(SummaryType summary) {
		// Returns null for a SummaryType with no entry in the map.
		return statisticConverter.get(summary);
	}

	public final boolean isSamplingForbidden() { return samplingForbidden; }
}
