/*
 * Numeric column whose interval starts as [NaN, NaN] and widens as getValue reads each row, so
 * after reading it holds the observed min and max. That interval feeds the default continuous
 * domain and fills any open end of a supplied domain.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.Set;

@Copyright(
        "\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor" + "\r\n\r\n" +
        "Example Vendor Products: Visualization Platform" + "\r\n\r\n" +
        "(C) Copyright Example Vendor Inc. 2003, 2011" +
        "\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc." +
        "\r\n\r\n")
public class NumberColumn extends Column
{

	public NumberColumn(String id, Format f, Column weight, String source)
	{
		super(id, f, weight, source);
		this.interval = new double[] { Double.NaN, Double.NaN };
	}

	@Override
	public double getValue(Row row, String columnName) throws VisualizationException
	{
		double value = row.getDouble(columnName);
		adjustBoundsForValue(value);
		return value;
	}

	/**
	 * NaN values are ignored. Reading 3, NaN, -2 moves the interval from [NaN, NaN] to [3, 3] and
	 * then to [-2, 3].
	 */
	void adjustBoundsForValue(double value)
	{
		if (Double.isNaN(value))
			return;
		interval[0] = Double.isNaN(interval[0]) ? value : Math.min(interval[0], value);
		interval[1] = Double.isNaN(interval[1]) ? value : Math.max(interval[1], value);
	}

	@Override
	public boolean isCategorical()
	{
		return false;
	}

	@Override
	public String[] getValuesAsStrings()
	{
		String[] res = new String[values.length];
		for (int i = 0; i < res.length; i++)
			res[i] = Float.toString((float)values[i]);
		return res;
	}

	/**
	 * If no non-NaN value was read, both ends of the range stay NaN.
	 */
	@Override
	public Domain createDefaultDomain(Set<Integer> missingValues)
	{
		double min = getInterval()[0];
		double max = getInterval()[1];
		return Domains.continuous(new Range(min, max));
	}

	@Override
	public DataArray makeDataArray(Collection<String> s)
	{
		return DataArrays.createDoubleArray(getValues(), getFormat());
	}

	@Override
	public Domain getCompleteDomain(Domain d, Set<Integer> missingValues)
	{
		Range r = d.getDimensionDomain(0).getBounds();

		// An empty range stays empty.
		if (r.isEmpty())
		{
			return Domains.continuous(Range.EMPTY);
		}

		double min = r.getMin();
		double max = r.getMax();

		double[] interval = getInterval();

		// When both ends are open, the column's observed bounds are used.
		if (Double.isNaN(min) && Double.isNaN(max))
		{
			r = new Range(interval[0], interval[1]);
		}
		else if (Double.isNaN(min))
		{
			// When only min is open, the observed min is used unless it lies above max, in which
			// case it becomes max - |max|. For max 5 with observed [10, 20] this gives [0, 5]. If
			// both ends end up 0, min becomes -1, giving [-1, 0].
			double minInterval = interval[0];
			if (minInterval > max)
				minInterval = max - Math.abs(max);

			if (minInterval == 0 && max == 0)
				minInterval = -1;

			r = new Range(minInterval, max);
		}
		else if (Double.isNaN(max))
		{
			// When only max is open, the observed max is used unless it lies below min, in which
			// case it becomes min + |min|. For min -4 with observed [-10, -8] this gives [-4, 0].
			// If both ends are 0, max becomes 1.
			double maxInterval = interval[1];
			if (maxInterval < min)
				maxInterval = min + Math.abs(min);

			if (min == 0 && maxInterval == 0)
				maxInterval = 1;

			r = new Range(min, maxInterval);
		}
		else
		{
			r = new Range(min, max);
		}

		return Domains.continuous(r);
	}
}
