package com.qualara.vis.accelerator.metadata;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Describes an output that has been binned over one or more {@link Dimension}s.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class BinMetaData
	extends MetaData {

	private final SortedSet<? extends Dimension> dimensions;

	/**
	 * Creates a new metadata instance that describes an output
	 * bound to <code>outputSource</code> and binned over <code>dimensions</code>.
	 *
	 * @throws IllegalArgumentException if <code>dimensions</code> is empty
	 * @throws NullPointerException if <code>dimensions</code> is <code>null</code>
	 */
	BinMetaData(SourceName outputSource,
		    Collection<? extends Dimension> dimensions) {

		super(outputSource);
		if (dimensions == null) {
			throw new NullPointerException("\"dimensions\" is null");
			}
		if (dimensions.isEmpty()) {
			throw new IllegalArgumentException("\"dimensions\" is empty");
			}
		// The TreeSet copy sorts by the dimensions' natural ordering and drops duplicates, and
		// wrapping it means later changes to the caller's collection cannot reach this instance.
		this.dimensions = Collections
			.unmodifiableSortedSet(new TreeSet<Dimension>(dimensions));
		// A smaller copy means the input held dimensions that compare as equal; this is checked
		// only when assertions are enabled.
		assert dimensions.size() == this.dimensions.size() :
			"Duplicate dimensions: " + dimensions;
		}

	/**
	 * Returns the dimensions over which the output is binned.
	 */
	public final SortedSet<? extends Dimension> getDimensions() {
		return dimensions;
		}

	/**
	 * Returns <code>true</code> if <code>o</code> is an instance of this class
	 * with the same state as this instance.
	 */
	public boolean equals(Object o) {
		// The superclass check compares output sources and rejects anything that is not MetaData
		// before the cast below.
		if (!super.equals(o)) {
			return false;
			}
		if (!(o instanceof BinMetaData)) {
			return false;
			}
		BinMetaData that = (BinMetaData) o;
		return this.dimensions.equals(that.dimensions);
		}

	public int hashCode() {
		// Combines the superclass hash with the dimension set, so instances that are equal here
		// hash alike.
		return super.hashCode() * 7 + dimensions.hashCode() * 3 + 71;
		}

	}
