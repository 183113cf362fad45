/*
 * Holds one value-map entry as two attributes: a "from" array of input values and the single "to"
 * value they map onto. Both are stored and read back through the inherited attribute accessors,
 * keyed by the two constants.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Maps a set of values to a single value.
 */
public class ValueMapEntrySpecification extends AbstractSpecification {

	private static final String FROM = "from";
	private static final String TO = "to";

	public ValueMapEntrySpecification() {
		super();
	}

	public ValueMapEntrySpecification(String[] from, String to) {
		super();
		setFrom(from);
		setTo(to);
	}

	public void setFrom(String[] from) {
		setAttribute(FROM, from);
	}

	public String[] getFrom() {
		return getAttributeAsStringArray(FROM);
	}

	public void setTo(String to) {
		setAttribute(TO, to);
	}

	public String getTo() {
		return getAttributeAsString(TO);
	}
}
