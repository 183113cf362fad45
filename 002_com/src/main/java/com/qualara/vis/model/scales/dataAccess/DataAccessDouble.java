package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

public class DataAccessDouble extends DataAccess
{
	
	public DataAccessDouble(Range baseRange,
							 Range dataRange,
							 Format formatSpecification)
	{
		super(baseRange,dataRange,formatSpecification);
	}

	public String toString()
	{
		return "numeric non-date";
	}
	
	private boolean isEmpty()
	{
		// Emptiness is tested by reference to the shared empty range, so an equal but distinct
		// empty range does not count.
		return baseRange == Range.EMPTY && dataRange == Range.EMPTY;
	}

	/**
	* Numeric data is never categorical.
	* @return false
	*/
	public boolean isCategorical()
	{
		return false;
	}

	/**
	 * Parse a string into a Double. 
	 *
	 * @param value the value, as a string.
	 * @return the text as a Double, or NaN if it is illegible.
	 */
	public double toDouble(String value)
	{
		if (value == null)
		{
			return Double.NaN;
		}
		try
		{
			// Text is parsed as a plain Java double and ignores the format.
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			// Unparseable text is logged and read as NaN rather than throwing.
			Log.warning("DoubleDataAccess", "stringToDouble",
				"Could not convert '" + value + "' to a double");
			return Double.NaN;
		}
	}	
	


	/**
	 * Returns the range expanded according to the mapping methods.
	 *
	 * @param pRange the range to expand.
	 * @param minTupleDef the method which defines minimum.
	 * @param maxTupleDef the method which defines maximum.
	 * @return a new range.
	 */
	public Range makeNiceRange(NiceRange pRange, NiceRange.MappingMethod minTupleDef,
		NiceRange.MappingMethod maxTupleDef)
	{
		return pRange.expand(minTupleDef, maxTupleDef);
	}

	/**
	 * Merges two DataAccesses. If either one is empty, the other is returned.
	 *
	 * @param dataAccess the other DataAccess to merge in.
	 * @return the merged DataAccess.
	 */
	public DataAccess merge(DataAccess dataAccess) throws VisualizationException
	{
		if (dataAccess instanceof DataAccessDouble)
		{
			DataAccessDouble numericAccess = (DataAccessDouble)dataAccess;
			
			// An empty side is dropped and the other access is returned as it stands, without
			// merging the formats.
			if (numericAccess.isEmpty())
			{
				return this;
			}
			else if (isEmpty())
			{
				return numericAccess;
			}
			
			Range newRange = baseRange.union((numericAccess).baseRange);
			Range newUseable;
			if (dataRange == null)
			{
				newUseable = (numericAccess).dataRange;
			}
			else if ((numericAccess).dataRange == null)
			{
				newUseable = dataRange;
			}
			else
			{
				newUseable = dataRange.union((numericAccess).dataRange);
			}
			return
				new DataAccessDouble(
					newRange,
					newUseable,
					Format.merge(format, dataAccess.format));
		}
		else
		{
			// A numeric access can be merged only with another numeric access, which includes date
			// accesses.
			throw new ScaleMergeException();
		}
	}

	

}
