/*
 * Holds one column as a double per row, with numeric bounds in interval or category names in
 * labels, and turns it into a single-dimension VarSet. The static factories choose a subclass by
 * whether the column is categorical and whether a date pattern is given, and several of them fill
 * in synthetic data: sequences, counts, 0/1 flags, constants or seeded random draws. A string
 * column's setValues rebuilds its labels, so the factories that set labels do so after setting
 * values. createSimpleVarSet gets a domain through the abstract createDefaultDomain or
 * getCompleteDomain hooks, checks that it matches the column's kind, and encodes the values with
 * makeDataArray.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.Row;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 *
 * The integer values within the dataArray are based on a 1 index
 * Strings are mapped to numeric values.
 *
 */
@Copyright(
        "\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor" + "\r\n\r\n" +
        "Example Vendor Products: Visualization Platform" + "\r\n\r\n" +
        "(C) Copyright Example Vendor Inc. 2003, 2011" +
        "\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc." +
        "\r\n\r\n")
public abstract class Column
{
	/**
	 * The seed is fixed, so the random factories produce the same sequence on every call.
	 */
	private static final int SEED = 17;

	/**
	 * A non-null date pattern selects the date-parsing subclass; otherwise a plain string column
	 * is built.
	 */
	public static Column makeString(String id, String dateFormat, Format f, Column weightColumn, String source)
	{
		if (dateFormat != null)
			return new DateStringColumn(id, f, dateFormat, weightColumn, source);

		return new StringColumn(id, f, weightColumn, source);
	}

	/**
	 * Every row holds 1, the index of the single label, so all rows fall in one category called
	 * name. Labels are set after setValues because a string column's setValues replaces them with
	 * its own string table, which is empty here.
	 */
	public static Column makeConstantString(String id, String name, int length, Format f, Column weightColumn, String source)
	{
		Column c = Column.makeString(id, null, f, weightColumn, source);
		double d[] = new double[length];
		Arrays.fill(d, 1.0);
		c.setValues(d);
		c.setLabels(new String[] { name });
		c.setInterval(new double[] { 1, 1 });
		return c;
	}

	/**
	 * A non-null date pattern selects the date-parsing numeric subclass; otherwise a plain numeric
	 * column is built.
	 */
	public static Column makeNumber(String id, String dateFormat, Format f, Column weightColumn, String source)
	{
		if (dateFormat != null)
			return new DateNumberColumn(id, f, dateFormat, weightColumn, source);

		return new NumberColumn(id, f, weightColumn, source);
	}

	public static Column makeSimpleString(String id)
	{
		return makeString(id, null, new Format(Locale.US), null, "test");
	}

	public static Column makeSimpleNumber(String id)
	{
		return makeNumber(id, null, new Format(Locale.US), null, "test");
	}

	/**
	 * The count is floor((max - min) / step) + 1. For min 0, max 1 and step 0.3 this gives 4
	 * values: 0, 0.3, 0.6 and 0.9. The interval stays [min, max] even when the last value falls
	 * short of max.
	 */
	public static Column makeIter(String id, Format f, Column weightColumn, double min, double max, double step, String source)
	{
		Column c = Column.makeNumber(id, null, f, weightColumn, source);
		c.setInterval(new double[] { min, max });

		int num = (int) ((max - min) / step) + 1;

		double[] d = new double[num];
		for (int i = 0; i < num; i++)
		{
			d[i] = min + (i * step);
		}
		c.setValues(d);
		return c;
	}

	/**
	 * Values run from 1 to numLevels. A categorical column gets labels "1" to numLevels, so value
	 * v names label v, and a numeric one gets the interval [1, numLevels].
	 */
	public static Column makeCount(String id, Format f, Column weightColumn, int numLevels, boolean categorical, String source)
	{
		Column c;
		if (categorical)
		{
			c = makeString(id, null, f, weightColumn, source);
		}
		else
		{
			c = makeNumber(id, null, f, null, source);
		}

		double[] d = new double[numLevels];
		for (int i = 0; i < numLevels; i++)
		{
			d[i] = i + 1;
		}
		c.setValues(d);

		if (categorical)
		{
			String[] s = new String[numLevels];
			for (int i = 0; i < numLevels; i++)
			{
				s[i] = Integer.toString(i + 1);
			}
			c.setLabels(s);
		}
		else
		{
			c.setInterval(new double[] { 1, numLevels });
		}

		return c;
	}

	/**
	 * Marks the 1-based positions in selected and skips positions outside 1..size. In a
	 * categorical column, unselected rows hold 1 (label "0") and selected rows hold 2 (label "1");
	 * in a numeric column they hold 0 and 1. For size 3 and selected {2, 5}, the categorical
	 * values are 1, 2, 1.
	 */
	public static Column makeZeroOne(String id, Format f, Column weightColumn, int[] selected, int size, boolean categorical, String source)
	{
		Column c;
		if (categorical)
		{
			c = makeString(id, null, f, weightColumn, source);
		}
		else
		{
			c = makeNumber(id, null, f, null, source);
		}

		double v[] = new double[size];
		if (categorical)
		{
			Arrays.fill(v, 1);
		}

		for (int i : selected)
		{
			if ((i < 1) || (i > size))
			{
				continue;
			}
			v[i - 1] = categorical ? 2 : 1;
		}
		c.setValues(v);
		if (categorical)
		{
			c.setLabels(new String[] { "0", "1" });
		}
		else
		{
			c.setInterval(new double[] { 0, 1 });
		}
		return c;
	}

	public static Column makeConstant(String id, double value, int size, Format f, Column weightColumn, String source)
	{
		Column c = makeNumber(id, null, f, weightColumn, source);

		c.setInterval(new double[] { value, value });

		double[] d = new double[size];
		Arrays.fill(d, value);
		c.setValues(d);

		c.setInterval(new double[] { value, value });
		return c;
	}

	public static Column makeRandomUniform(String id, Format f, Column weightColumn, int size, String source)
	{
		Column c = makeNumber(id, null, f, weightColumn, source);
		c.setInterval(new double[] { 0, 1 });

		Random r = new Random(SEED);
		double[] d = new double[size];

		for (int i = 0; i < size; i++)
		{
			d[i] = r.nextDouble();
		}
		c.setValues(d);
		return c;
	}

	/**
	 * Gaussian draws have no fixed range, so the interval is taken from the actual min and max of
	 * the draws.
	 */
	public static Column makeRandomGaussian(String id, Format f, int size, String source)
	{
		Column c = makeNumber(id, null, f, null, source);

		Random r = new Random(SEED);
		double[] d = new double[size];

		for (int i = 0; i < size; i++)
		{
			d[i] = r.nextGaussian();
		}
		double[] interval = new double[] { SMath.min(d), SMath.max(d) };
		c.setInterval(interval);
		c.setValues(d);
		return c;
	}

	/**
	 * Builds indexing cases covering every row and resolves the domain. If the domain's first
	 * dimension disagrees with the column about being categorical, for example a numeric column
	 * given a categorical domain, it throws IncompatibleDomainException. The data array is encoded
	 * against that domain's category list.
	 */
	public static VarSet createSimpleVarSet(Column c, Domain d, Purpose purpose, SourceInfo sourceInfo)
		throws IncompatibleDomainException
	{
		SimpleCases cases = Cases.makeIndexing(c.getValues().length);
		d = fixDomain(c, d, sourceInfo);
		if (c.isCategorical() != d.getDimensionDomain(0).isCategorical())
		{
			throw new IncompatibleDomainException(
				c.getId(), "domain",
				c.isCategorical(),
				d.getDimensionDomain(0).isCategorical());
		}
		DataArray[] dataArray =
			new DataArray[] { c.makeDataArray(d.getDimensionDomain(0).getCategories()) };
		List<DimensionData> dimensions =
			Collections.singletonList(DimensionData.makeSimpleDimensionData(c.getId(), purpose));
		return new VarSet(d, cases, dataArray, new VarSetInfo(dimensions, sourceInfo));
	}

	/**
	 * Missing rows come from the source info when there is one. A null domain is built from the
	 * column itself; otherwise the supplied domain is completed by the subclass.
	 */
	private static Domain fixDomain(Column c, Domain d, SourceInfo sourceInfo)
	{
		Set<Integer> missingValues = sourceInfo != null ? sourceInfo.getMissingRows() : null;

		if (d == null)
		{
			return c.createDefaultDomain(missingValues);
		}

		return c.getCompleteDomain(d, missingValues);
	}

	// Instance variables
	private final String id;

	private final Format format;

	private final String source;

	/**
	 * Only grows, through removeCategories.
	 */
	private final Collection<String> removedCategories = new LinkedList<String>();
	/**
	 * Numeric bounds as [min, max].
	 */
	double[] interval;
	String[] labels; // Category labels; a value v refers to labels[v - 1]
	/**
	 * One entry per row; NaN marks a missing cell.
	 */
	double[] values;
	private Column weight;

	Column(String id, Format f, Column weightColumn, String source)
	{
		this.id = id;
		this.format = f;
		this.weight = weightColumn;
		this.source = source;
	}

	public abstract double getValue(Row row, String columnName) throws VisualizationException;

	public abstract String[] getValuesAsStrings();

	/**
	 * Determines if the column should create a categorical domain or not.
	 */
	public abstract boolean isCategorical();

	public final Format getFormat()
	{
		return this.format;
	}

	public final String getId()
	{
		return this.id;
	}

	public final double[] getInterval()
	{
		return this.interval;
	}

	public void setInterval(double[] interval)
	{
		this.interval = interval;
	}

	public final String[] getLabels()
	{
		return this.labels;
	}

	public void setLabels(String[] labels)
	{
		this.labels = labels;
	}

	public final Collection<String> getRemovedCategories()
	{
		return removedCategories;
	}

	public String getSource()
	{
		return source;
	}

	public final double[] getValues()
	{
		return this.values;
	}

	public void setValues(double[] values)
	{
		this.values = values;
	}

	public final Column getWeight()
	{
		return this.weight;
	}

	public final void setWeight(Column weight)
	{
		this.weight = weight;
	}

	/**
	 * Appends to the accumulated list, which is a LinkedList and so keeps any duplicates.
	 */
	public final void removeCategories(Collection<String> restricted)
	{
		removedCategories.addAll(restricted);
	}

	protected abstract Domain createDefaultDomain(Set<Integer> missingValues);

	protected abstract Domain getCompleteDomain(Domain d, Set<Integer> missingValues);

	protected abstract DataArray makeDataArray(Collection<String> s);
}
