/*
 * Holds a small table inline in the specification as a parallel pair of arrays: column names and
 * columns. Each column is a String[], int[] or double[], and all columns share one length.
 * setData, setNames, addColumn and removeColumn keep the two arrays parallel and equal in length.
 * isSameLength lets either side be null, so names and data can arrive in either order. When
 * written, addChildren emits a "names" element, a "types" element and one "row" element per row,
 * each joined with ';'; when read, handleChild takes the names and makeFromXml rebuilds the typed
 * columns from types and rows. In double columns, NaN is written as a null cell, and a null or
 * blank cell is read back as NaN.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EmbeddedSourceSpecification extends DataSpecification
{
	/**
	 * One delimiter serves names, types and row cells, so a String cell or name must not contain
	 * ';' if it is to split back into the same parts.
	 */
	private static final char DELIMITER = ';';
	private static final String STRING = "string";
	private static final String DOUBLE = "double";
	private static final String INT = "int";

	/** An array of String[], int[], or double[] per column */
	private Object[] data;
	/**
	 * Parallel to data: names[i] labels data[i]. Either array may be null, and when both are set
	 * their lengths match.
	 */
	private String[] names;

	public EmbeddedSourceSpecification()
	{
		super();
	}

	/**
	 * @param columns Object[] of String[], int[], or double[]
	 */
	public EmbeddedSourceSpecification(final String[] names, final Object[] columns)
		throws SpecificationException
	{
		super();
		// Data is set before names, so setNames already sees the columns and checks the name count
		// against them.
		setData(columns);
		setNames(names);
	}

	/**
	 * @return Object[] of String[], int[], or double[]
	 */
	public Object [] getData()
	{
		return data;
	}

	public final void setData(final Object[] data)
		throws SpecificationException
	{
		if(data == null)
			this.data = null;
		else
		{
			// Length is checked before type. With two or more columns, getLength throws
			// SpecificationException itself on an unsupported column. A single column skips that
			// loop, and a bad one is then caught by areColumnsValid.
			if(!isColumnsSameLength(data))
				throw new SpecificationException("All columns must be the same length");
			if(!areColumnsValid(data))
				throw new SpecificationException("The data arrays must be valid types");
			// With names already set, the number of columns cannot change here. Changing the
			// column count needs setNames(null) first, or addColumn and removeColumn.
			if((names != null) && !isSameLength(names, data))
				throw new SpecificationException("The data array and names array must be of the same length");

			// defensive mutable structure copy; shallow copy of each member is OK
			this.data = data.clone();
		}
	}

	private boolean areColumnsValid(Object[] data)
	{
		// Every entry must be one of the three array types; an empty data array passes because the
		// loop never runs.
		for(Object item: data)
		{
			if(item instanceof String[] == false && item instanceof double[] == false && item instanceof int[] == false)
				return false;
		}

		return true;
	}

	/**
	 * Of all the columns, check if they are the same length. If any of the columns are shorter or longer, return false.
	 * 
	 * @param data the columns
	 * @return true if all the same lengths, false otherwise
	 */
	private boolean isColumnsSameLength(Object[] data)
	{
		// Zero or one column cannot disagree. For example, columns of lengths 3 and 2 return false
		// at i=1.
		if(data.length <= 1)
			return true;

		int allLen = getLength(data[0]);

		for(int i=1; i<data.length; i++)
		{
			if(allLen != getLength(data[i]))
				return false;
		}

		return true;
	}

	/**
	 * @return String[] whose indices match {@link   #data}
	 */
	/**
	 * @return the labels of the variables, in the order of the names, or null
	 */
	public String [] getVariableLabels()
	{
		return getAttributeAsStringArray("variableLabels");
	}

	/**
	 * @return the names of the columns holding the labels of the categories of each variable, in
	 * the order of the names, or null
	 */
	public String [] getLabelColumns()
	{
		return getAttributeAsStringArray("labelColumns");
	}

	public String [] getNames()
	{
		return names;
	}

	public final void setNames(final String[] names)
		throws SpecificationException
	{
		if(names == null)
			this.names = names;
		else
		{
			// Checks run in order: null entries first, then duplicates, then the count against the
			// columns. So a null name is reported even when duplicates also exist.
			if(isMemberNull(names))
				throw new SpecificationException("Null ID in embedded source specification");
			if(isMemberDuplicateEntry(names))
				throw new SpecificationException("Duplicate ID " + getFirstDuplicateEntry(names));
			if(data != null && !isSameLength(names, data))
				throw new SpecificationException("The data array and names array must be of the same length");

			// defensive mutable structure copy; shallow copy of each member is OK
			this.names = names.clone();
		}
	}

	private boolean isMemberDuplicateEntry(Object[] array)
	{
		// Each pair is compared once with equals (j below i), so the cost grows with the square of
		// the name count.
		for(int i=0; i<array.length; i++)
			for(int j=0; j<i; j++)
				if(array[i].equals(array[j]))
					return true;
		return false;
	}

	private Object getFirstDuplicateEntry(Object[] array)
	{
		// Returns the name at the first index that repeats an earlier one. For {a, b, b, a} the
		// loop stops at index 2 and returns b.
		for(int i=0; i<array.length; i++)
			for(int j=0; j<i; j++)
				if(array[i].equals(array[j]))
					return array[i];
		return null;
	}

	private boolean isMemberNull(Object[] array)
	{
		for(Object item: array)
		{
			if(item == null)
				return true;
		}
		return false;
	}

	private boolean isSameLength(final String[] names, final Object[] data)
	{
		// A null on either side counts as a match, so lengths are only compared once both arrays
		// are present.
		return
			((data == null) || (names == null) || (data.length == names.length));
	}

	protected void addChildren(final Element element, final Document document)
	{
		super.addChildren(element, document);

		Element namesElement = document.createElement("names");
		// The names element is written even when names is null; it then has no text child, which
		// handleChild treats as nothing to read.
		if(names != null)
		{
			String value = StringUtilities.fromArray(names, DELIMITER);
			namesElement.appendChild(document.createTextNode(value));
		}
		element.appendChild(namesElement);

		Element typesElement = document.createElement("types");
		// The types element is always written, so makeFromXml can look it up by tag name. Its text
		// lists one type per column, in column order.
		typesElement.appendChild(document.createTextNode(makeTypesString()));
		element.appendChild(typesElement);

		// Rows are built row by row: cell i of every column is gathered into temp and joined. For
		// example, columns {"x","y"} and {1,2} give rows "x;1" and "y;2". The row count comes from
		// the first column, relying on all columns having equal length.
		if(data != null && data.length > 0)
		{
			String[] temp = new String[data.length];
			int N = getLength(data[0]);
			for(int i=0; i<N; i++)
			{
				for(int j=0; j<temp.length; j++)
					temp[j] = getStringValue(data[j], i);

				Element row = document.createElement("row");
				row.appendChild(document.createTextNode(StringUtilities.fromArray(temp, DELIMITER)));
				element.appendChild(row);
			}
		}
	}

	private String makeTypesString()
	{
		// Null data gives a null string. Otherwise there is one type word per column: a String[]
		// column then a double[] column give "string;double".
		if(data == null)
			return null;

		String[] types = new String[data.length];

		for(int i=0; i<data.length; i++)
		{
			if(data[i] instanceof String[])
				types[i] = STRING;
			else if(data[i] instanceof double[])
				types[i] = DOUBLE;
			else if(data[i] instanceof int[])
				types[i] = INT;
			else
				throw new SpecificationException("All columns must be String[], int[], or double[]");
		}

		return StringUtilities.fromArray(types, DELIMITER);
	}

	private int getLength(Object o)
	{
		int len;
		// Throws SpecificationException for any object that is not one of the three array types;
		// callers rely on this to reject unsupported columns.
		if(o instanceof String[])
			len = ((String[])o).length;
		else if(o instanceof double[])
			len = ((double[])o).length;
		else if(o instanceof int[])
			len = ((int[])o).length;
		else
			throw new SpecificationException("All columns must be String[], int[], or double[]");

		return len;
	}

	private String getStringValue(Object o, int i)
	{
		if(o instanceof String[])
			return ((String[])o)[i];
		else if(o instanceof double[])
		{
			double v = ((double[])o)[i];
			// NaN marks a missing double and becomes a null cell. makeFromXml turns a null or
			// blank cell back into NaN, and other doubles use Double.toString.
			if(Double.isNaN(v))
				return null;

			return Double.toString(v);
		}
		else if(o instanceof int[])
			return Integer.toString(((int[])o)[i]);
		else
			throw new SpecificationException("All columns must be String[], int[], or double[]");
	}

	public void addColumn(String name, Object column)
	{
		if(name == null)
			throw new IllegalArgumentException("name must be non-null.");
		if(column == null)
			throw new IllegalArgumentException("column must be non-null.");

		// The first column starts both arrays, and its length becomes the row count that later
		// columns must match.
		if(data == null)
		{
			data = new Object[] { column };
			names = new String[] { name };
		}
		else
		{
			// An empty data array skips the length check. columnExists reads names, so names must
			// be set whenever data is.
			if((data.length > 0) && (getLength(column) != getLength(data[0])))
				throw new IllegalArgumentException("column must be of the same length as the existing columns.");
			if(columnExists(name))
				throw new IllegalArgumentException("The new column name must not already exist in the source.");

			// defensive mutable structure copy; shallow copy of each member is OK
			String[] newNames = new String[names.length+1];
			System.arraycopy(names, 0, newNames, 0, names.length);
			newNames[newNames.length-1] = name;

			// defensive mutable structure copy; shallow copy of each member is OK
			Object[] newData = new Object[data.length+1];
			System.arraycopy(data, 0, newData, 0, data.length);
			newData[newData.length-1] = column;

			// Both fields are replaced together at the end, after all checks have passed, so a
			// rejected column leaves the source as it was.
			this.names = newNames;
			this.data = newData;
		}
	}

	public AbstractSpecification clone(boolean sameID)
	{
		EmbeddedSourceSpecification source = (EmbeddedSourceSpecification)super.clone(sameID);

		// Each column is copied, so the clone does not share cell arrays with the original. Null
		// data or names are left as they are.
		if(data != null)
		{
			source.data = new Object[data.length];
			for(int i=0; i<data.length; i++)
			{
				if(data[i] instanceof String[])
					source.data[i] = ((String[])data[i]).clone();
				else if(data[i] instanceof double[])
					source.data[i] = ((double[])data[i]).clone();
				else if(data[i] instanceof int[])
					source.data[i] = ((int[])data[i]).clone();
				else
					throw new SpecificationException("All columns must be String[], int[], or double[]");
			}
		}

		if(names != null)
			source.names = names.clone();

		return source;
	}

	protected boolean handleChild( Element subElement )
	{
		final String nodeName = subElement.getNodeName();

		// Only "names" is read here; an empty names element leaves names unchanged. "row" and
		// "types" return true without work, and other elements go to the parent.
		if( nodeName.equals("names") )
		{
			Node child = subElement.getFirstChild();
			if(child == null)
				return true;

			String content = child.getNodeValue();
			names = StringUtilities.toArray(content, DELIMITER, false);
		}
		else if( nodeName.equals("row") )
		{
			return true; // handled in makeFromXml where we have the envelopping Element e
		}
		else if( nodeName.equals("types") )
		{
			return true; // handled in makeFromXml where we have the envelopping Element e
		}
		else
		{
			return super.handleChild(subElement);
		}

		return true;
	}

	public void makeFromXml(Element e) throws VisualizationSpecificationException
	{
		// The parent reads first, so any names found by handleChild are already in place for the
		// length check against the types below.
		super.makeFromXml(e);

		Element typeElement = (Element)e.getElementsByTagName("types").item(0);
		Node child = typeElement.getFirstChild();
		// A types element with no text ends reading here, leaving data unchanged.
		if(child == null)
			return;

		String typesValue = child.getNodeValue();
		String[] types = StringUtilities.toArray(typesValue, DELIMITER, true);
		if((names != null) && (types.length != names.length))
			throw new IllegalStateException("Types and names length mismatch in XML");

		NodeList rows = e.getElementsByTagName("row");
		final int rowsCount = rows.getLength();

		// One typed array is allocated per column, sized to the number of row elements, and then
		// filled cell by cell.
		data = new Object[types.length];

		for(int i=0; i<types.length; i++)
		{
			if(types[i].equals(INT))
				data[i] = new int[rowsCount];
			else if(types[i].equals(STRING))
				data[i] = new String[rowsCount];
			else if(types[i].equals(DOUBLE))
				data[i] = new double[rowsCount];
			else
				throw new SpecificationException("All column types must be 'string', 'int' or 'double'");
		}

		for(int i=0; i<rowsCount; i++)
		{
			Element row = (Element)rows.item(i);
			// A row holding a single empty cell has no text node; the cell is read as null, like
			// any empty token.
			Node rowText = row.getFirstChild();
			String[] cells = (rowText == null) ? new String[] { null } :
				StringUtilities.toArray(rowText.getNodeValue(), DELIMITER, false);

			// Cells map to columns by index j. Int cells go through Integer.parseInt, which throws
			// NumberFormatException on null or non-numeric text.
			for(int j=0; j<cells.length; j+=1)
			{
				String value = cells[j];
				if(types[j].equals(INT))
					((int[])data[j])[i] = Integer.parseInt(value);
				else if(types[j].equals(STRING))
					((String[])data[j])[i] = value;
				else if(types[j].equals(DOUBLE))
				{
					// Double cells are trimmed, and a null or blank cell becomes NaN, which
					// reverses what getStringValue does when writing.
					if(value != null)
						value = value.trim();
					((double[])data[j])[i] =
						((value == null) || (value.length() == 0)) ?
							Double.NaN :
							Double.parseDouble(value);
				}
				else
					throw new SpecificationException("All column types must be 'string', 'int' or 'double'");
			}
		}
	}

	public void removeColumn(String name)
	{
		// Expects names and data to be set; an unknown name is rejected before any array is built.
		if(name == null)
			throw new IllegalArgumentException("name must be non-null.");
		if(!columnExists(name))
			throw new IllegalArgumentException(name + " must be a column name within the source.");

		String[] newNames = new String[names.length-1];
		Object[] newData = new Object[data.length-1];

		// indexOf finds the first position of the name. Both arrays skip that index together, so
		// they stay parallel: names a;b;c without b give a;c, with the matching columns.
		int index = Arrays.asList(names).indexOf(name);
		int destPosition = 0;

		for(int i=0; i<names.length; i++)
		{
			if(i != index)
			{
				newNames[destPosition] = names[i];
				newData[destPosition] = data[i];
				destPosition+=1;
			}
		}

		this.names = newNames;
		this.data = newData;
	}

	private boolean columnExists(String name)
	{
		// Matches with equals through List.indexOf. Arrays.asList needs a non-null names array.
		return Arrays.asList(names).indexOf(name) >= 0;
	}
}
