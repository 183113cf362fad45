package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Each distinct (non-repeating) string receives a number from 1 up to the number of strings.
 *
 * A string that is not a category has the double value Double.NaN.
 */
class DataAccessString extends DataAccess
{
	
	private final HashMap<String, Integer> categoriesMap;

	private final String[] values;

	DataAccessString(Collection<String> values, Format formatSpecification)
	{
		// Categories are numbered from 1, so n categories span 1 to n, and none gives the empty
		// range.
		super(makeRange(values.size()), makeRange(values.size()), formatSpecification);
		this.values = values.toArray(
			new String[values.size()]);
		this.categoriesMap = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < this.values.length; i++)
		{
			// A repeated string keeps its first map position but takes the number of its last
			// occurrence, while the values array keeps both copies.
			this.categoriesMap.put(this.values[i], i + 1);
		}


	}

	DataAccessString(
		Collection<String> values,
		Format formatSpecification,
		IntList restrictions)
	{
		super(makeRange(restrictions.size()), makeRange(restrictions.size()), formatSpecification);
		this.values = new String[restrictions.size()];
		this.categoriesMap = new LinkedHashMap<String, Integer>();
		int n = 0;
		String[] strings = values.toArray(
			new String[values.size()]);
		for (int i = 0; i < strings.length; i++)
		{
			if (restrictions.contains(i + 1))
			{
				// Kept categories are renumbered from 1 in their original order, so restrictions
				// {2, 4} give numbers 1 and 2.
				this.categoriesMap.put(strings[i], n + 1);
				this.values[n] = strings[i];
				n++;
			}
		}
	}

	public String toString()
	{
		return "categorical non-date";
	}
  /**
	* String data is always categorical.
	* @return true
	*/
	public boolean isCategorical()
	{
		return true;
	}
	
	/**
	 * Parse a string into a Double. 
	 *
	 * @param value the value, as a string.
	 * @return the category number as a Double, or NaN if it is not a category.
	 */
	public double toDouble(String value)
	{
		Integer v = categoriesMap.get(value);
		return v == null ? Double.NaN : v.doubleValue();
	}
	
	
	/**
	 * Returns a range widened by half a category at each end set to nice.
	 *
	 * @param range the range to expand.
	 * @param minTupleDef the method which defines minimum.
	 * @param maxTupleDef the method which defines maximum.
	 * @return a new range.
	 */
	public Range makeNiceRange(
		NiceRange range,
		NiceRange.MappingMethod minTupleDef,
		NiceRange.MappingMethod maxTupleDef)
	{
		double min = range.getMin();
		double max = range.getMax();
		if (minTupleDef == NiceRange.NICE)
		{
			// Half a category is added at each nice end so the outer bars are not cut; 1 to 3
			// becomes 0.5 to 3.5.
			min -= 0.5;
		}
		if (maxTupleDef == NiceRange.NICE)
		{
			max += 0.5;
		}
		return new Range(min, max);
	}
	/**
	 * Merges two DataAccesses, keeping the distinct categories of both in order.
	 *
	 * @param dataAccess the other DataAccess to merge in.
	 * @return a new merged DataAccessString.
	 */
	public DataAccess merge(DataAccess dataAccess) throws VisualizationException
	{
		if (dataAccess instanceof DataAccessString)
		{
			DataAccessString otherDataAccess = (DataAccessString)dataAccess;
			// A linked set keeps this access's categories first, then the other's new ones, in
			// order and without repeats.
			LinkedHashSet<String> allValues = new LinkedHashSet<String>();
			for (String value: values)
			{
				allValues.add(value);
			}
			for (String value: otherDataAccess.values)
			{
				allValues.add(value);
			}
			return new DataAccessString(allValues, Format.merge(format, dataAccess.format));
		}
		else
		{
			throw new ScaleMergeException();
		}
	}

	private static Range makeRange(int rawNumberOfCategories)
	{
		if (rawNumberOfCategories == 0)
		{
			return Range.EMPTY;
		}
		return new Range(1, rawNumberOfCategories);
	}



	public List<Tick> modifyTicks(List<Tick> ticks, Format format, Scale scale)
	{
		List<Tick> tickList = new ArrayList<Tick>(values.length + 2);

		if (format == null)
		{
			format = this.format;
		}
		int at = 0;
		// An unlabelled tick at position 0 and another after the last category pad both ends of
		// the axis.
		Tick tick = new Tick("", scale.toCanonicalCoordinates(at), null, at);
		tickList.add(tick);
		at++;
		for (String value: values)
		{
			tick = new Tick(value, scale.toCanonicalCoordinates(at), format.format(value), at);
			tickList.add(tick);
			at++;
		}
		tick = new Tick("", scale.toCanonicalCoordinates(at), null, at);
		tickList.add(tick);
		return tickList;
	}

	
	public String getCanonicalLabel(double doubleValue)
	{
		// The value is shifted down by half before truncation, so category 1 spans 0.5 up to just
		// under 1.5 and maps to index 0.
		int index = (int)(doubleValue - 0.5);
		if (index < 0 || index >= values.length)
		{
			return null;
		}
		return values[index];
	}
}
