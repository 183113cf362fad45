/*
 * Serves an in-memory table of column arrays, each a double[], int[] or String[], addressed by
 * column name. The constructor validates the array kinds, maps each name to the data slot at the
 * same position and takes the row count from the first column. iterator hands out one ArrayRow per
 * index, and each row reads its cell from the shared data on demand, converting between numbers
 * and strings. The spec-based constructor also supplies labels and multiple-response components,
 * which the inherited type inference uses to force set columns.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.EmbeddedMultipleResponseInfoSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")//$NON-NLS-1$
class EmbeddedSource 
extends AbstractInformativeSource
{
	private final String names[];
	private final Map<String, Integer> nameToIndex;
	private final int length;
	private Object data[]; /* Either: double[], int[], String[] */
	private String[] labels, labelColumns;
	private String[][] multipleResponse;

	/**
	 * Labels and multiple-response info are applied after the main constructor, so names is set
	 * when extractMRInfo resolves targets.
	 */
	EmbeddedSource(EmbeddedSourceSpecification spec)
	{
		this(spec.getId(), spec.getNames(), spec.getData());
		labels = spec.getVariableLabels();
		labelColumns = spec.getLabelColumns();
		this.multipleResponse = extractMRInfo(spec
		        .getMultipleResponseInfo());
	}

	EmbeddedSource(String ID, String[] names, Object data[])
	{
		super(ID);
		this.names = names;
		this.data = data;
		// Missing names or data gives an empty source with no name map.
		if (data == null || names == null)
		{
			this.length = 0;
			this.nameToIndex = null;
		}
		else
		{
			// validate data types
			for (int i = 0; i < data.length; i++)
			{
				Object e = data[i];
				if (!(e instanceof String[]) && !(e instanceof double[])
				        && !(e instanceof int[]))
					throw new IllegalArgumentException(
					        "Embedded Source found illegal array object at column " //$NON-NLS-1$
					                + i);
			}
			// Setup name to column (data) index mapping.
			nameToIndex = new HashMap<String, Integer>(names.length);
			// names[i] is paired with data[i]; a repeated name maps to its last position. The row
			// count below comes from the first column alone, and other column lengths are not
			// compared.
			for (int i = 0; i < names.length; i++)
			{
				nameToIndex.put(names[i], i);
			}
			// Determine data source length
			
			if (data.length == 0)
				length = 0;
			else if (data[0] instanceof String[])
				length = ((String[]) data[0]).length;
			else if (data[0] instanceof int[])
				length = ((int[]) data[0]).length;
			else
				length = ((double[]) data[0]).length;
		}
	}

	/**
	 * Returns an array parallel to names, holding each multiple-response variable's components at
	 * its target column and null elsewhere, or null when no info is given. A target that is
	 * unknown or used twice throws SpecificationException; two entries for "q1" fail on the
	 * second.
	 */
	private String[][] extractMRInfo(
	        EmbeddedMultipleResponseInfoSpecification[] MR)
	{
		String[][] MRComponents = null;
		if (MR != null && MR.length != 0)
		{
			MRComponents = new String[names.length][];
			for (int i = 0; i < MR.length; i++)
			{
				int t = -1;
				for (int j = 0; j < names.length; j++)
				{
					if (names[j].equals(MR[i].getTarget()))
					{
						t = j;
						break;
					}
				}
				if (t == -1)
					throw new SpecificationException(
					        "Embedded source multiple response column target cannot be found: " //$NON-NLS-1$
					                + MR[i].getTarget());
				if (MRComponents[t] != null)
					throw new SpecificationException(
					        "Duplicate embedded source multiple response target: " //$NON-NLS-1$
					                + MR[i].getTarget());
				MRComponents[t] = MR[i].getComponents();
			}
		}
		return MRComponents;
	}

	public String[] getVariables()
	{
		return names;
	}
	public String getName()
	{
	    return getID();
    }

	public String[] getColumnLabels()
	{
		return labelColumns == null ? super.getColumnLabels()
		        : labelColumns;
	}

	public String[] getVariableLabels()
	{
		return labels == null ? super.getVariableLabels() : labels;
	}

	/**
	 * The columns argument is ignored, and every row exposes all columns.
	 */
	public Iterator<? extends Row> iterator(Collection columns)
	        throws VisualizationException
	{
		return new ArraysIterator();
	}

	public int size()
	{
		return length;
	}

	/**
	 * Drops the column arrays, while size() still reports the original length.
	 */
	public void freeContents()
	{
		data = null;
	}

	/**
	 * A view of one row index that stores no values and reads data at call time.
	 */
	class ArrayRow implements Row
	{
		private int row;
		/**
		 * Set during type inference so that string cells report non-numeric without being parsed.
		 */
		private boolean forCheckType = false;

		ArrayRow(int row)
		{
			this.row = row;
		}

		public double getDouble(String name) throws VisualizationException
		{
			Integer ind = nameToIndex.get(name);
			if (ind == null)
				throw new UnknownColumnException(name,
				        EmbeddedSource.this.getID());
			Object array = data[ind.intValue()];
			if (array instanceof double[])
				return ((double[]) array)[row];
			if (array instanceof int[])
				return ((int[]) array)[row];
			if (array instanceof String[])
			{
				String src = ((String[]) array)[row];
				// Null or empty text is a missing value (NaN), which checkRowTypes skips; any
				// other text throws in check mode or is parsed, with a parse failure wrapped as
				// DataNotNumericException.
				if (src == null || src.length() == 0)
					return Double.NaN;
				if (forCheckType)
				    throw new DataNotNumericException(name, null);
				else
					try
					{
						return StringUtilities.parseDouble(src);
					} catch (NumberFormatException nfe)
					{
						throw new DataNotNumericException(name, nfe);
					}
			}
			return Double.NaN;
		}

		public void setForCheckType(boolean b)
        {
			forCheckType = b;
        }
		public String getString(String name) throws VisualizationException
		{
			Integer ind = nameToIndex.get(name);
			if (ind == null)
				throw new UnknownColumnException(name,
				        EmbeddedSource.this.getID());
			Object array = data[ind.intValue()];
			if (array instanceof double[])
			{
				double d = ((double[]) array)[row];
				// A NaN double is returned as null so it counts as missing, while int cells have
				// no missing marker.
				if (Double.isNaN(d))
					return null;
				return EmbeddedSource.this.getStringValue(d);
			}

			if (array instanceof int[])
			{
				int d = ((int[]) array)[row];
				return Integer.toString(d);
			}

			// must be string array
			return ((String[]) array)[row];
		}
	}
	/**
	 * Double.toString(3.0) gives "3.0", returned as "3"; "2.5" and "1.0E10" are returned unchanged
	 * because they do not end in ".0".
	 */
	private String getStringValue(double d)
	{
		String dStr = Double.toString(d);

		if (dStr.endsWith(".0")) //$NON-NLS-1$
		{
			return dStr.substring(0, dStr.length() - 2);
		}
		else
		{
			return dStr;
		}
	}

	/**
	 * Walks indices 0 to length-1, building a new row object on each next(); remove is
	 * unsupported.
	 */
	private class ArraysIterator implements Iterator<Row>
	{
		private int n = 0;

		public final boolean hasNext()
		{
			return n < length;
		}

		public final Row next()
		{
			return new ArrayRow(n++);
		}

		public final void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Parallel to getVariables as built by extractMRInfo, or null when no multiple-response info
	 * was given.
	 */
	public String[][] getMultipleResponseComponents()
	{
		return multipleResponse;
	}
}
