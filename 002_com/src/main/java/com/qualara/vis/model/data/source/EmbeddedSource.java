package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A simple source for embedding into a data specification
 * The data is in the specification in the form of columns.
 * A column can contain either double, int or String values.
 * When a double value is asked for from a String column, it will be 
 * converted to a double from the string.
 */
class EmbeddedSource extends AbstractInformativeSource
{

	private final String[] names;
	/**
	 * Maps each column name to its position in the data array. It is null when names or data are
	 * null, so row lookups then fail.
	 */
	private final Map nameToIndex;
	private final int length;
	private final Format numberFormatter;
	private Object[] data;

	EmbeddedSource(EmbeddedSourceSpecification specification)
	{
		this(specification.getId(), specification.getNames(), specification.getData());
	}

	/**
	 * Constructor
	 * @param id
	 * @param names
	 * @param data
	 */
	EmbeddedSource(String id, String[] names, Object[] data)
	{
		super(id);
		// US locale with grouping off gives plain numeric strings: 1234.5 formats as "1234.5",
		// never "1,234.5".
		this.numberFormatter = new Format(Locale.US);
		this.names = names;
		this.data = data;
		this.numberFormatter.setUseGrouping(false);
		if (data != null && names != null) {
			
			//Check that we have columns and that they are all the right type
			for (int i = 0; i < data.length; i++) {
				// Only String[], double[] and int[] columns are accepted. Anything else is
				// rejected here rather than failing later in a row cast.
				if (!(data[i] instanceof String[]) && !(data[i] instanceof double[]) && !(data[i] instanceof int []))
				{
					throw new IllegalArgumentException("Embedded Source found illegal array object at column " + i);
				}
			}

			nameToIndex = new HashMap(names.length);
			for (int i = 0; i < names.length; i++) {
				// If a name is repeated, the later index wins.
				nameToIndex.put(names[i], new Integer(i));
			}
			// The row count is taken from the first column alone. Other columns are assumed to be
			// at least as long; a shorter one throws when its missing rows are read.
			if (data.length == 0)
				length = 0;
			else
				if (data[0] instanceof String[])
					length = ((String[]) data[0]).length;
				else if (data[0] instanceof int[])
					length = ((int[]) data[0]).length;
				else
					length = ((double[]) data[0]).length;
		} else {
			length = 0;
			nameToIndex = null;
		}
	}



	public String[] getVariables()
	{
		return names;
	}

	public String getName()
	{
		return getID();
	}

	/**
	 * @see com.qualara.vis.Source#iterator(java.util.Collection)
	 */
	public Iterator iterator(Collection variables) throws VisualizationException
	{
		return new ArraysIterator();
	}

	/**
	 * @see com.qualara.vis.Source#size()
	 */
	public int size()
	{
		return length;
	}

	public void freeContents()
	{
		// After this, rows created from this source fail when read, because the data array is
		// gone.
		data = null;
	}


	/**
	 * A Row implementation that is backed by the column arrays
	 */
	class ArrayRow implements Row
	{
		private int row;
		/**
		 * Set only while types are being inferred; then a non-empty string cell answers getDouble
		 * as non-numeric instead of being parsed.
		 */
		private boolean forCheckType = false;

		ArrayRow(int row)
		{
			this.row = row;
		}

		public void setForCheckType(boolean b)
		{
			forCheckType = b;
		}

		/**
		 * @see com.qualara.vis.Row#getDouble(java.lang.String)
		 */
		public double getDouble(String varName) throws VisualizationException
		{
			Integer v = (Integer) nameToIndex.get(varName);
			if (v == null)
			{
				throw new UnknownColumnException(varName, getID());
			}
			Object data = EmbeddedSource.this.data[v.intValue()];
			if (data instanceof double[])
			{
				return ((double[]) data)[row];
			}
			else if (data instanceof int[])
				{
				// An int value widens exactly to a double. For example, -99 reads as -99.0, not as
				// missing.
				return ((int[]) data)[row];
				}
			else
			{
				String s = ((String[]) data)[row];
				// A null or empty string reads as NaN (missing), not as an error. Non-numeric text
				// throws instead.
				if (s == null || s.length() == 0) {
					return Double.NaN;
				}
				else if (forCheckType)
				{
					throw new DataNotNumericException(varName, null);
				}
				else
				{
					try
					{
						return Double.parseDouble(s);
					}
					catch (NumberFormatException e)
					{
						throw new DataNotNumericException(varName, e);
					}
				}
			}
		}

		/**
		 * @see com.qualara.vis.Row#getString(java.lang.String)
		 */
		public String getString(String varName) throws VisualizationException
		{
			Integer v = (Integer) nameToIndex.get(varName);
			if (v == null)
			{
				throw new UnknownColumnException(varName, getID());
			}
			Object data = EmbeddedSource.this.data[v.intValue()];
			if (data instanceof double[]) {
				double val = ((double[]) data)[row];
				// NaN is returned as null, the same missing marker that string columns use.
				if (Double.isNaN(val)) {
					return null; //no need to do the formatting
				}
				else
				{
					return numberFormatter.format(val).toString();
				}
			}
			else if (data instanceof int[])
			{
				int val = ((int[]) data)[row];
				return Integer.toString(val);
			}
			else
			{
				return ((String[]) data)[row];
			}
		}
	}

	/**
	 * An Iterator for iterating over the column arrays
	 */
	private class ArraysIterator implements Iterator {
		int n = 0;

		public final boolean hasNext() {
			return n < length;
		}

		public final Object next() {
			return new ArrayRow(n++);
		}

		public final void remove() {
			throw new UnsupportedOperationException();
		}

	}

}
