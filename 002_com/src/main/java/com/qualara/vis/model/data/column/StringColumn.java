/*
 * Categorical column that codes each distinct cell text as a 1-based double, in order of first
 * appearance, kept in a two-way map. setValues rebuilds labels from that map, so value v names
 * labels[v - 1]. The labels feed the default domain, which is sorted and can be limited to
 * non-missing rows, and makeDataArray recodes the values into the order of a requested category
 * list.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.TwoWayMap;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@Copyright(
        "\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor" + "\r\n\r\n" +
        "Example Vendor Products: Visualization Platform" + "\r\n\r\n" +
        "(C) Copyright Example Vendor Inc. 2003, 2011" +
        "\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc." +
        "\r\n\r\n")
public class StringColumn extends Column
{

	/* Maps each index value to its string and back. */
	private final TwoWayMap strings = new TwoWayMap();

	public StringColumn(String id, Format f, Column weight, String source)
	{
		super(id, f, weight, source);
	}

	@Override
	public double getValue(Row row, String columnName) throws VisualizationException
	{
		// A null cell gives NaN and adds no category, but an empty string is stored as a category.
		// Normalizing before the lookup lets a subclass's rewrite decide which texts count as the
		// same.
		String value = row.getString(columnName);

		if (value == null)
			return Double.NaN;

		// Cells are normalized as they come (a file source trims its own cells). Null cells are
		// missing.
		value = normalize(value);

		Double d = storeStringValue(value);
		return d;
	}

	/**
	 * Reading "b", "a", "b" gives 1, 2, 1, because a repeated text returns its existing index.
	 */
	public Double storeStringValue(String value)
	{
		Double d = (Double) strings.inverseGet(value);
		if (d == null)
		{
			// We index from 1.
			d = new Double(1 + strings.size());
			strings.put(d, value);
		}
		return d;
	}

    String normalize(String value) throws VisualizationException
	{
		return value;
	}

	@Override
	public void setValues(double[] values)
	{
		super.setValues(values);

		// Labels come from the string table, not from values, so there is one label per distinct
		// text seen.
		String[] labels = new String[strings.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = (String) strings.get(new Double(i + 1));

		setLabels(labels);
	}

	@Override
	public boolean isCategorical()
	{
		return true;
	}

	@Override
	public String[] getValuesAsStrings()
	{
		String[] res = new String[values.length];
		// Rows holding NaN stay null.
		for (int i = 0; i < res.length; i++)
			if (!Double.isNaN(values[i]))
				res[i] = labels[(int) values[i] - 1];
		return res;
	}

	@Override
	public Domain createDefaultDomain(Set<Integer> missingValues)
	{
		return Domains.categorical(getExistingCategories(missingValues));
	}

	/**
	 * Sorted by StringComparator.ASCENDING. With missing rows, only the labels of rows whose
	 * 0-based index is not in the set are kept; otherwise every label is kept.
	 */
	private TreeSet<String> getExistingCategories(Set<Integer> missingValues)
	{
		TreeSet<String> set = new TreeSet<String>(StringComparator.ASCENDING);

		if (missingValues != null && !missingValues.isEmpty())
		{
			for (int i = 0; i < values.length; i++)
				if (!missingValues.contains(i))
				{
					double value = values[i];
					String label = labels[(int) (value - 1)];
					set.add(label);
				}
		}
		else
		{
			set.addAll(Arrays.asList(labels));
		}

		return set;
	}

	@Override
	public DataArray makeDataArray(Collection<String> s)
	{

		// Requested categories come first, then any label not among them, each with a 0-based
		// position. Labels ["b", "a"] with s ["a", "c"] give a→0, c→1, b→2. Value 1 (b) then
		// becomes 3, value 2 (a) becomes 1, and the categories passed on are a, c, b.
		LinkedHashMap<String, Integer> map = makeMap(s, labels);

		int[] valueMap = makeValueMap(labels, map);

		double value[] = new double[values.length];

		for (int i = 0; i < values.length; i++)
		{
			if (Double.isNaN(values[i]))
			{
				value[i] = Double.NaN;

			}
			else
			{
				int intVal = (int) values[i] - 1;
				// A value below 1 is treated as the first label.
				if (intVal < 0)
				{
					intVal = 0;
				}
				value[i] = valueMap[intVal] + 1;
			}
		}

		Set<String> keySet = map.keySet();
		String[] a = keySet.toArray(new String[keySet.size()]);

		return DataArrays.createStringArray(value, a, this.getFormat());

	}

	private int[] makeValueMap(String[] counted, Map<String, Integer> domain)
	{
		int[] valueMap = new int[counted.length];

		for (int i = 0; i < valueMap.length; i++)
		{
			Integer index = domain.get(counted[i]);
			valueMap[i] = (index == null) ? -1 : index;
		}
		return valueMap;
	}

	private LinkedHashMap<String, Integer> makeMap(Collection<String> s, String[] labels)
	{
		LinkedHashMap<String, Integer> RA = new LinkedHashMap<String, Integer>();
		int count = 0;

		for (String str : s)
		{
			RA.put(str, count++);
		}
		for (String str : labels)
		{
			if (!RA.containsKey(str))
			{
				RA.put(str, count++);
			}
		}
		return RA;
	}

	@Override
	public Domain getCompleteDomain(Domain d, Set<Integer> missingValues)
	{
		// Without missing rows the domain is returned as given. Otherwise its categories are
		// filtered, in domain order, to those that occur in non-missing rows.
		if (missingValues == null || missingValues.isEmpty())
			return d;

		List<String> categories = d.getDimensionDomain(0).getCategories();

		categories.retainAll(new ArrayList<String>(getExistingCategories(missingValues)));

		return Domains.categorical(categories);
	}
}
