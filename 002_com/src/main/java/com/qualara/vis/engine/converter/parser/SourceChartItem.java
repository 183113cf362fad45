package com.qualara.vis.engine.converter.parser;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * A ChartItem that knows about rows in ChartXML, and so is a good place to
 * implement the Source interface
 */
public class SourceChartItem extends ChartItem {

	/**
	 * List of char[], each row's values separated by '\0'
	 */
	private List rows = null;
	private Map nameToIndex = new HashMap();

	private char[][] currentRow; // Hold a row while building up in memory
	private String currentName; // Used to remember name between start and finish
	// Tags
	private StringBuffer currentContent = new StringBuffer(); // Used in
	// when adding
	// to a datavalue

	public SourceChartItem(String qName, ChartItem parent) {
		super(qName, parent);
	}

	public SourceChartItem(String qName, ChartItem parent, List data, Map nameToIndex) {
		super(qName, parent);

		// Fix the various, and sundry representations of missing data
		rows = new ArrayList(data.size());
		for (Iterator iter = data.iterator(); iter.hasNext();) {
			Object[] rowObj = (Object[]) iter.next();
			char[][] split = new char[rowObj.length][];
			for (int i = 0; i < split.length; i++) {
				if (rowObj[i] != null) {
					// Null values become empty arrays, so missing data reads back as null from
					// getString.
					split[i] = rowObj[i].toString().toCharArray();
				} else {
					split[i] = new char[0];
				}
			}
			rows.add(convertToSingleArray(split));
		}

		this.nameToIndex = nameToIndex;
	}

	public Source getSource() {

		if (rows == null) {
			throw new IllegalStateException("Cannot get a source after disposing of the source data");
		}
		if (rows.size() > 0) {
			// Rows are shared with the returned Source, not copied; freeContents on it clears them
			// here too.
			return new ListofArraysSource(getId());
		}
		return null;
	}

	public void startElement(String qName, Attributes attr) {
		if (qName.equals("row")) {
			// A new row starts with one empty value per known variable, so unset values read as
			// missing.
			currentRow = new char[nameToIndex.size()][0];
		} else {
			assert (qName.equals("dataValue"));
			currentContent.setLength(0);
			currentName = attr.getValue("name");
			if (currentName == null) {
				// Each dataValue must carry a name, since the name alone picks its column.
				throw new RuntimeException("No name for a datavalue");
			}
		}
	}

	public void endElement(String qName) {
		if (qName.equals("dataValue")) {
			Integer index = (Integer) nameToIndex.get(currentName);
			if (index == null) {
				addNewVariable(currentName);
				// Note: the index should be exactly what we just added
				copyContentToRow(currentRow.length - 1);
			} else {
				copyContentToRow(index.intValue());
			}
			currentContent.setLength(0);
		} else {
			assert (qName.equals("row"));

			if (rows == null) {
				rows = new Vector(100, 500);
			}
			rows.add(convertToSingleArray(currentRow));
			// Logs every 5000th row, e.g. at 5000, 10000, 15000.
			if ((rows.size() % 5000) == 0) {
				// Only log the 5,000s
				Log.finest("ChartItem", "endElement", "Added row " + rows.size());
			}
		}
	}

	/**
	 * Folds an array of char arrays into a single char array, separating the
	 * parts by '\0'
	 */
	private char[] convertToSingleArray(char[][] from) {
		// Special case
		if (from.length == 0) {
			return new char[0];
		}

		int total = 0;
		for (int i = 0; i < from.length; i++) {
			total += from[i].length;
		}

		// One separator between each pair of values
		char[] toChars = new char[total + from.length - 1];
		int index = 0;

		for (int i = 0; i < from.length; i++) {
			int fromChars = from[i].length;
			System.arraycopy(from[i], 0, toChars, index, fromChars);
			index += fromChars + 1;
		}
		return toChars;
	}

	/**
	 * Copies the construction of a datavalue into the row in the appropriate
	 * array
	 */
	private void copyContentToRow(int index) {
		currentRow[index] = new char[currentContent.length()];
		currentContent.getChars(0, currentContent.length(), currentRow[index], 0);
	}

	/**
	 * For the usual text content
	 */
	public void addContent(char[] ch, int start, int length) {

		// All text inside the source, including whitespace between rows, is added here;
		// startElement clears it for each dataValue.
		currentContent.append(ch, start, length);
	}

	/**
	 * Called when the source is finalized
	 */
	public void setContent(String content) {
		// Source content is never stored; rows hold the data, so this only logs.
		Log.finer("ChartItem", "setContent", "Finalized Vector of Rows");
	}

	/**
	 * Adds a new variable to every stored row and to the current row, not
	 * particularly efficient
	 */
	private void addNewVariable(String name) {

		if (rows != null) {
			Vector rows2 = new Vector();
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				char[] row = (char[]) iter.next();
				// Adding one zero char appends an empty final value, so earlier rows read the new
				// variable as missing.
				char[] newRow = expand(row);
				rows2.add(newRow);
				iter.remove();
			}
			rows = rows2;
		}
		currentRow = expand(currentRow);

		// Now add to lookup table
		nameToIndex.put(name, new Integer(nameToIndex.size()));
	}

	private char[][] expand(char[][] orig) {
		// The new last slot is null until filled; if a row ends without setting it,
		// convertToSingleArray fails on it.
		char[][] rval = new char[orig.length + 1][];
		for (int i = 0; i < orig.length; i++) {
			rval[i] = orig[i];
		}
		return rval;
	}

	private char[] expand(char[] orig) {
		char[] rval = new char[orig.length + 1];
		System.arraycopy(orig, 0, rval, 0, orig.length);
		return rval;
	}

	/***************************************************************************
	 * 
	 * A class that understands the representation of rows above. This gets
	 * plugged into a row to wrap it.
	 * 
	 * 
	 */
	private class ArrayRow implements Row {
		private final char[] row;

		ArrayRow(char[] row) {
			this.row = row;
		}

		public double getDouble(String name) throws VisualizationException {
			String ret = getString(name);

			if (ret == null || ret.length() == 0) {
				return Double.NaN;
			}
			try {
				return Double.parseDouble(ret);
			} catch (Exception e) {
				throw new DataNotNumericException(name, e);
			}
		}

		public String getString(String name) throws VisualizationException {
			Integer index = (Integer) nameToIndex.get(name);

			if (index == null) {
				return null;
			}

			int rval = index.intValue();

			// Walk the '\0' separators to find the requested value
			int counter = 0;
			int beginchar = 0;
			for (int i = 0; i < row.length; i++) {
				switch (row[i]) {
				// Value k begins after the k-th '\0'. Value 0 keeps beginchar at 0 and ends at the
				// first separator.
				case (0):
					counter++;
					if (counter == rval) {
						beginchar = i + 1;
					} else if (counter == rval + 1) {
						// Empty values are returned as null, not "".
						if (beginchar == i) {
							return null;
						} else {
							return new String(row, beginchar, i - beginchar);
						}
					}
					break;
				default:
				}
			}
			// The last value has no trailing separator, so it runs to the end of the array; an
			// index beyond the row's value count also lands here.
			if (beginchar == row.length) {
				return null;
			} else {
				// Last element is a special case
				return new String(row, beginchar, row.length - beginchar);
			}
		}
	}

	private class ListofArraysSource implements Source {

		private final String id;

		private ListofArraysSource(String id) {
			this.id = id;
		}

		public Iterator iterator(Collection vars) throws VisualizationException {
			// Iterates the live list; freeContents or added rows during iteration affect it. The
			// vars argument is not used.
			return new ListofArraysIterator(rows.iterator());

		}

		public String getID() {
			return id;
		}

		public int size() {
			return rows.size();
		}

		public void freeContents() {
			rows = null;
		}

		public String[] getVariables() {
			return getNames();
		}

		public VariableType[] getType() {
			return null;
		}

		public String[] getDateInputFormats() {
			return null;
		}

		public String getName() {
			return id;
		}

		public FormatSpecification[] getOutputFormats() {
			return null;
		}

		public String[] getVariableLabels() {
			return null;
		}

		public String[] getColumnLabels() {
			return null;
		}

		public String[][] getMultipleResponseComponents() {
			return null;
		}
	}

	private class ListofArraysIterator implements Iterator {
		private Iterator target;

		ListofArraysIterator(Iterator target) {
			this.target = target;
		}

		public final boolean hasNext() {
			return target.hasNext();
		}

		public final Object next() {
			return new ArrayRow((char[]) target.next());
		}

		public final void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public String[] getNames() {
		Collection c = nameToIndex.keySet();
		// Order follows the HashMap, not column index.
		return (String[]) c.toArray(new String[c.size()]);
	}

	public boolean isEmbedded() {
		return rows != null;
	}

}
