/*
 * Enumerates the statistics a summary may compute. Each constant carries a pair of Integer bounds,
 * a flag for whether sampling is forbidden, and its own rule for deriving an output Unit from its
 * inputs. getLocalizedName maps a constant back to the matching SummaryType through backConverter
 * and asks StatisticInternationalization for its display name.
 */
package com.qualara.vis.accelerator;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Map;

/** Defines the statistics that might be derived from raw variables for summarized visualizations. */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public enum StatisticType
{
	SUM(1, 1, true)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			return input[0];
		}
	},

	MEAN(1, 1, false)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			// This delegates to Unit.getHalfUnit: a mean over INTEGER becomes REAL and one over
			// DAY becomes SECOND, while REAL, SECOND and CATEGORY stay unchanged.
			return input[0].getHalfUnit();
		}
	},

	MEDIAN(1, 1, false)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			return input[0].getHalfUnit();
		}
	},

	MAX(1, 1, true)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			return input[0];
		}
	},

	MIN(1, 1, true)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			return input[0];
		}
	},

	MODE(1, 1, false)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			return input[0];
		}
	},

	/**
	 * COUNT is the only constant with a lower bound of 0, and its output ignores the inputs
	 * entirely, always giving INTEGER.
	 */
	COUNT(0, 1, true)
	{
		@Override
		public final Unit getOutputUnit(Unit... input)
		{
			return Unit.INTEGER;
		}
	},
	
	SD(1, 1, false)
	{
		/**
		 * The statistic should be of the same unit as the input.
		 */
		@Override
		public Unit getOutputUnit(Unit... input)
		{
			assert input.length == 1;
			return input[0];
		}
	};



	private final Integer min;
	private final Integer max;
	private final boolean samplingForbidden;

	/**
	 * All eight constants are registered in the static block below, which runs after the constants
	 * exist; a constant added without an entry trips the assertion in getLocalizedName.
	 */
	private static final Map<StatisticType, SummaryType> backConverter = new HashMap<StatisticType, SummaryType>(5);
	static
	{
		backConverter.put(COUNT, SummaryType.COUNT);
		backConverter.put(MAX, SummaryType.MAX);
		backConverter.put(MEAN, SummaryType.MEAN);
		backConverter.put(MEDIAN, SummaryType.MEDIAN);
		backConverter.put(MIN, SummaryType.MIN);
		backConverter.put(MODE, SummaryType.MODE);
		backConverter.put(SUM, SummaryType.SUM);
		backConverter.put(SD, SummaryType.SD);
	}


	StatisticType(Integer min, Integer max, boolean samplingForbidden)
	{
		this.min = min;
		this.max = max;
		this.samplingForbidden = samplingForbidden;
	}

	public final Integer getMin()
	{
		return min;
	}

	public final Integer getMax()
	{
		return max;
	}


	public String getLocalizedName()
	{
		SummaryType st = backConverter.get(this);
		assert st != null : "undefined back conversion: " + this;
		return StatisticInternationalization.getLocalizedStatistic(st);
	}


	@Override
	public final String toString()
	{
		// Lower-cases the constant name, so SD prints as "sd".
		return super.toString().toLowerCase();
	}


	public abstract Unit getOutputUnit(Unit... input);


	public final boolean isSamplingForbidden()
	{
		return samplingForbidden;
	}
}
