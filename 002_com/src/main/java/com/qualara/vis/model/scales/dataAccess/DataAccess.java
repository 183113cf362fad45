package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * An abstract class which encapsulates various data type objects.
 */
public abstract class DataAccess
{
	/**
	 * The range of values used by the data source. 
	 */
	protected Range baseRange;
	/**
	 * The range of values used in the definition of the data source. This is the
	 * same as the baseRange for data sources which have nothing special reserved.
	 */
	protected Range dataRange;
	
	/**
	 * The formatting specification associated with the data source.
	 */
	protected final Format format;


	
	public static DataAccess makeCellScaleDataAccess(Cell cell)
	{
		return new DataAccessCell(cell);
	}
	
	
	
	// -----------------------------------------------------------------------
	// Factory methods
	// -----------------------------------------------------------------------

	/**
	 * Creates the numeric representation of the data.
	 *
	 * @param baseRange the range which a function would reserve for you. This is data.
	 * @param dataRange the range that you actually want to define. This is data.
	 * @param formatSpecification the formatting specification.
	 */
	public static DataAccess makeDouble(Range baseRange, Range dataRange, Format formatSpecification)
	{
		return new DataAccessDouble(baseRange,dataRange,formatSpecification);
	}

	/**
	 * Creates the numeric representation of the data.
	 *
	 * @param baseRange the range which a function would reserve for you. This is data.
	 * @param dataRange the range that you actually want to define. This is data.
	 * @param formatSpecification the formatting specification.
	 */
	public static DataAccess makeNumericScaleDataAccess(Range baseRange, Range dataRange, Format formatSpecification)
	{
		return new DataAccessDouble(baseRange,dataRange,formatSpecification);
	}

	/**
	 * Creates the categorical representation of the data.
	 */
	public static DataAccess makeCategoricalScaleDataAccess(Collection<String> values, Format formatSpecification)
	{
		// The first value is parsed with the format before the access is built; a parse failure is
		// ignored and does not stop creation.
		setAccess(values, formatSpecification);
		return new DataAccessString(values, formatSpecification);
	}

	/**
	 * Only the first element is tried, and only when the collection is non-empty; any exception,
	 * including a non-String element, is swallowed.
	 */
	private static void setAccess(Collection values, Format formatSpecification)
	{
		try
		{
			if (!values.isEmpty())
			{
				formatSpecification.toDouble(
					(String)values.iterator().next());
			}
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}

	/**
	 * Creates the categorical representation of the data, keeping only the
	 * categories whose 1-based index is in the restrictions, if any.
	 */
	public static DataAccess makeCategoricalScaleDataAccess(List<String> values, Format formatSpecification,
														 Set<Double> restrictions)
	{
		setAccess(values, formatSpecification);
		// A null restriction set keeps every category, while an empty set keeps none and yields an
		// empty range.
		if (restrictions == null)
		{
			return new DataAccessString(values, formatSpecification);
		}
		else
		{
			// Restrictions are 1-based category positions given as doubles; intValue truncates, so
			// 2.7 keeps the second category.
			IntList intRestrictions = new IntList(restrictions.size());
			for (Double restriction : restrictions)
			{
				intRestrictions.add(restriction.intValue());
			}
			return new DataAccessString(values, formatSpecification, intRestrictions);
		}
	}

	/**
	 * Creates a date representation of a data.
	 *
	 * @param baseRange the range which a function would reserve for you. This is data. (i.e., Double)
	 * @param dataRange the range that you actually want to define. This is data.
	 * @param formatSpecification the formatting specification.
	 */
	public static DataAccess makeDateScaleDataAccess(Range baseRange, Range dataRange, Format formatSpecification)
	{
		return new DataAccessDate(baseRange,dataRange,formatSpecification);
	}
	

	
	/**
	 * Constructs a DataAccess object. Call this constructor only from
	 * a subclass.
	 *
	 * @param baseRange the range which a function would reserve for you. This is data. (i.e. a double)
	 * @param dataRange the range that you actually want to define. This is data.
	 * @param formatSpecification the formatting specification.
	 */
	protected DataAccess(Range baseRange, Range dataRange, Format formatSpecification)
	{
		this.baseRange = baseRange;
		this.dataRange = dataRange;
		this.format = formatSpecification;
		// The format is told the base range here, so a null format is allowed at construction, but
		// getLabel will then fail.
		if (formatSpecification != null)
		{
			formatSpecification.setRange(baseRange);
		}
	}
	
	/**
	 * @return The range of values used by the data source. All of these values have
	 * double equivalents.
	 */
	public final Range getBaseRange() {return baseRange;}
	
	/**
	 * @return The range of values used in the definition of the data source. This is the
	 * same as the baseRange for data sources which have nothing special reserved.
	 */
	public final Range getDataRange() {return dataRange;}
	
	/**
	 * @return The formatting specification associated with the data source.
	 */
	public final Format getFormat() {return format;}


	/**
	 * Expands the data range of the DataAccess - referred to in the code as the
	 * usable range - to include the input range, if it falls outside of it.
	 */
	public void expandDataRange(Range inputRange)
	{
		// Both ranges grow by the same input, so a base range that contained the data range still
		// does after this call.
		dataRange = dataRange.union(inputRange);
		baseRange = baseRange.union(inputRange);
	}

	/**
	 * Returns a canonical string for the value, or null if the value is NaN.
	 */
	public String getCanonicalLabel(double doubleValue)
	{
		// NaN has no label; other values use the plain Java double text, so 1 becomes "1.0".
		if (Double.isNaN(doubleValue))
		{
			return null;
		}
		return Double.toString(doubleValue);
	}

	/**
	 * The default origin for this scale, or null if there is none.
	 */
	public Double getDefaultOrigin()
	{
		// Zero is the default origin; subclasses with no natural origin return null instead.
		return 0.0;
	}

	/**
	 * Gets the formatted label for the value.
	 */
	public final String getLabel(String id)
	{
		return (format.format(id)).toString();
	}

	/**
	 * Gets the formatted label for the value.
	 */
	public final String getLabel(double doubleValue)
	{
		return (format.format(doubleValue)).toString();
	}
	
	/**
	 * Returns true if every data item in the DataAccess is a Date value.
	 * @return true, if date, false otherwise
	 */
	public boolean isDate()
	{
		return false;
	}

	/**
	 * Parse a string into a Double. 
	 *
	 * @param value the value, as a string.
	 * @return the text as a Double, or NaN if it is illegible.
	 */
	public abstract double toDouble(String value);
	
	/**
	 * Does this data access object hold categorical data?
	 *
	 * @return true if this is categorical data.
	 */
	public abstract boolean isCategorical();
	
	
	/**
	 * Returns a range expanded according to the given mapping methods.
	 *
	 * @param range the range to expand.
	 * @param minTupleDef the method which defines minimum.
	 * @param maxTupleDef the method which defines maximum.
	 * @return a new range.
	 */
	public abstract Range makeNiceRange(
		NiceRange range, NiceRange.MappingMethod minTupleDef, NiceRange.MappingMethod maxTupleDef);


	
	/**
	 * Merges two DataAccesses.
	 *
	 * @param dataAccess the other DataAccess to merge in.
	 * @return the merged DataAccess.
	 * @throws VisualizationException when the two cannot be merged.
	 */
	public abstract DataAccess merge(DataAccess dataAccess) throws VisualizationException;


	/**
	 * Lets the data access adjust the ticks of a scale. By default the ticks
	 * are returned unchanged.
	 *
	 * @return a list of Tick objects.
	 */
	public List<Tick> modifyTicks(List<Tick> ticks, Format format, Scale scale)
	{
		// The default leaves the tick list untouched and returns the same instance.
		return ticks;
	}

	/**
	* A preferred minor tick count. If it is null, then the default minor tick count
	* is used.
	*/
	public Integer getPreferredMinorTickCount(List ticks)
	{
		return null;
	}
}
