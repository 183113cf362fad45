package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collection;
import java.util.Iterator;

/**
 * A <code>Source</code> is a descriptor for a logical data unit.
 * Each <code>Source</code> contains a fixed number of <code>Row</code>s, each of
 * which have values for the same set of variables.
 *
 * @see Row
 * @see com.qualara.vis.model.data.source.SourceVector
 */
public interface Source {

	/**
     * Returns an <code>Iterator</code> that accesses all <code>Row</code>'s in
     * this <code>Source</code>.
	 * @param required  An optional list of variables that this visualization
     *                  needs. Providing a <code>null</code> or empty list will
     *                  result in all rows being accessible.
	 * @return An iterator for the <code>Row</code>'s of this <code>Source</code>.
	 * @throws VisualizationException If the data cannot be retrieved.
	 */
	public Iterator<? extends Row> iterator(Collection<String> required) throws VisualizationException;

	/**
     * Returns an identifier that can be used to correlate data based upon how
     * it was intended to be used. That is, a source with the same ID as another
     * source containing a superset of fields can be assumed to have been
     * derived from the other source.
	 */
	public String getID();

	/**
	 * How many rows are available through the Iterator returned by {@link #iterator(Collection)}
	 * @return the number of rows to expect from the iterator
	 */
	public int size() throws VisualizationException;

    /**
     * Resets the contents of the <code>Source</code>, allowing any resources
     * held to be released to the GC. <code>iterator()</code> should no longer
     * be called, and <code>size()</code> should always return <code>-1</code>.
     * This only applies to the internally-created <code>Source</code> instances
     * held within a <code>Visualization</code> instance.
     * <p>
     * Sources marked as persistent should not have their contents freed.
     */
    public void freeContents();

	/**
	 * The per-variable arrays below are not tied together by any check here, so a caller indexing
	 * them in parallel relies on each implementation keeping them the same length and order.
	 */
	public String[] getVariables();
	public VariableType[] getType();
    public String[] getDateInputFormats();
    public String getName();
	public FormatSpecification[] getOutputFormats();
	public String[] getVariableLabels();
	public String[] getColumnLabels();
	/**
	 * Each inner array lists the component variables of one multiple-response set, so the outer
	 * array is not one entry per variable.
	 */
	public String[][] getMultipleResponseComponents();

}
