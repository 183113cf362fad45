/*
 * Wraps another source and collapses its rows into one row per distinct combination of key column
 * strings. Each call to iterator reads the whole wrapped source and groups its rows in a
 * LinkedHashMap keyed by an inner row type whose equality uses only the key strings. Each row's
 * numeric values are added to its group's running sums and count. The summed column list is shared
 * state that iterator sets and every inner row reads, so iterator has to run before aggregated
 * rows are built or read. Descriptive metadata comes from the wrapped source unchanged.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.format.FormatSpecification;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A source which takes a source and aggregates due to a certain set of parameters.
 * 
 * This executes the data aggregation, collapsing data with identical values in 
 * the set of given key columns.
 * 
 * For all of the *summed* variables, the numeric value is the sum (NaN values
 * skipped) and the string value is the mean.  A special count variable, also
 * generated, is filled with the count of collapsed rows.  
 *
 */

public class AggregatedSource implements Source {

	private final Source m_wrapped;
	private final String m_generatedCount;
	private final String[] m_keyVariables;
	/**
	 * Replaced on every iterator call; it starts empty so size can build key rows before any
	 * iteration.
	 */
	private String[] m_summedVariables;
	public AggregatedSource(Source toAggregate, String[] keys, 
							String generatedCount)
	{
		m_wrapped = toAggregate;
		m_keyVariables = keys;
		m_generatedCount = generatedCount;
		m_summedVariables = new String[0];
	}
	
	public Iterator iterator(Collection mustInclude)
	throws VisualizationException {
		// Summed columns are the requested ones minus the count column and the keys. For example,
		// requesting CC, a, b and c with keys a and b and count CC sums only c.
		List sumSet = new ArrayList(mustInclude);
		sumSet.remove(m_generatedCount);
		sumSet.removeAll(Arrays.asList(m_keyVariables));
		
		m_summedVariables =  (String[])sumSet.toArray(new String[sumSet.size()]);
				
		Map aggregated = new LinkedHashMap();
		
		// The wrapped source is asked for the key columns as well, because grouping needs them
		// even when the caller did not request them.
		Set wrapSet = new HashSet(mustInclude);
		wrapSet.addAll(Arrays.asList(m_keyVariables));
		Iterator it = m_wrapped.iterator(wrapSet);

		while (it.hasNext()) {
			Row r = (Row)it.next();
			
			AggregatedSourceRow ar = new AggregatedSourceRow(r);
			// A fresh row is built only to probe the map. If a row with the same keys already
			// exists, the probe is dropped and the existing row is reused, so groups keep the
			// order in which their keys first appear.
			AggregatedSourceRow extant = (AggregatedSourceRow)aggregated.get(ar);
			if (extant == null) {
				aggregated.put(ar, ar);
				extant = ar;
			}

			extant.addRow(r);		
		}
		return aggregated.values().iterator();
	}
	
	public int size ()
	throws VisualizationException
	{
		// Counts distinct key combinations by scanning the wrapped source with only the key
		// columns.
		Iterator it = m_wrapped.iterator(Arrays.asList(m_keyVariables));
		Set uniqueKeys = new HashSet();
		while (it.hasNext()) {
			Row r = (Row)it.next();
			uniqueKeys.add(new AggregatedSourceRow(r));
		}
		
		return uniqueKeys.size();
	}
	
	public void freeContents ()
	{
		m_wrapped.freeContents();
	}
	public String getID() {
		return m_wrapped.getID();		
	}

	private final class AggregatedSourceRow implements Row {
		
		private String[] m_keys;
		private double[] m_sums;
		private int m_count;
		
		public int hashCode()
		{
			// Folds the key hashes as hash = 13 * hash + key hash, starting from 7. For keys a and
			// z that gives 13 * (13 * 7 + 97) + 122 = 2566.
			long hash = 7L;
			for (int k = 0; k < m_keys.length; k++) 
				hash = 13L * hash + m_keys[k].hashCode();

			return (int)hash; 
		}
		public boolean equals (Object o)
		{
			if (o instanceof AggregatedSourceRow) {
				AggregatedSourceRow other = (AggregatedSourceRow)o;
				if (other.m_keys.length != m_keys.length)
					return false;
				
				for (int i = 0; i < m_keys.length; i++) 
					if (!m_keys[i].equals(other.m_keys[i]))
						return false;
				
				return true;
			}
			
			return false;
			
		}
		private AggregatedSourceRow (Row from)
		throws VisualizationException
		{
			m_keys = new String[m_keyVariables.length];
			m_sums = new double[m_summedVariables.length];
		
			for (int r = 0; r < m_keyVariables.length; r++) 
				m_keys[r] = from.getString(m_keyVariables[r]);
		}
		
		private void addRow (Row r)
		throws VisualizationException
		{
			for (int i = 0; i < m_summedVariables.length; i++) {
				double val = r.getDouble(m_summedVariables[i]);
				if (!Double.isNaN(val))
					m_sums[i] += val;
			}
			m_count++;
		}
		
		public double getDouble(String varName) throws VisualizationException {
			// The count name is checked before summed and key columns, so it shadows any real
			// column of the same name.
			if (varName.equals(m_generatedCount))
				return m_count;
			
			for (int i = 0; i < m_summedVariables.length; i++) 
				if (m_summedVariables[i].equals(varName))
					return m_sums[i];
		
			for (int i = 0; i < m_keyVariables.length; i++) 
				if (m_keyVariables[i].equals(varName)) {
					try {
						// Keys are held as strings, so a numeric read parses them, and a
						// non-numeric key throws DataNotNumericException.
						return Double.parseDouble(m_keys[i]);
					} catch (NumberFormatException e) {
						throw new DataNotNumericException(varName, e);
					}
				}
			
			throw new UnknownColumnException(varName, getID());
		}
		public String getString(String varName) throws VisualizationException {
			if (varName.equals(m_generatedCount))
				return Integer.toString(m_count);
			
			for (int i = 0; i < m_summedVariables.length; i++) 
				if (m_summedVariables[i].equals(varName)) 
					return Double.toString(m_sums[i] / m_count);
						
			for (int i = 0; i < m_keyVariables.length; i++) {
				if (m_keyVariables[i].equals(varName)) 
					return m_keys[i];
			}

			throw new UnknownColumnException(varName, getID());
		}
	}

	/*
	 * The variables and their descriptions are those of the aggregated source.
	 */

	public String[] getVariables() {
		return m_wrapped.getVariables();
	}

	public VariableType[] getType() {
		return m_wrapped.getType();
	}

	public String[] getDateInputFormats() {
		return m_wrapped.getDateInputFormats();
	}

	public String getName() {
		return m_wrapped.getName();
	}

	public FormatSpecification[] getOutputFormats() {
		return m_wrapped.getOutputFormats();
	}

	public String[] getVariableLabels() {
		return m_wrapped.getVariableLabels();
	}

	public String[] getColumnLabels() {
		return m_wrapped.getColumnLabels();
	}

	public String[][] getMultipleResponseComponents() {
		return m_wrapped.getMultipleResponseComponents();
	}
}
