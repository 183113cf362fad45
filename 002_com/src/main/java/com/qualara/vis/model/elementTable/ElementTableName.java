/*
 * Wraps a list of name parts, which format joins into one formatted string with the separator (";"
 * unless changed) between consecutive parts. Equality and hash combine the part list and the
 * separator.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.Formatable;

import java.util.LinkedList;
import java.util.List;

public class ElementTableName implements Formatable {

	private final List names;
	private String separator = ";";

	public ElementTableName(List names) {
		this.names = names;
	}

	/**
	 * A null part is returned as an empty string; any other part through its toString.
	 */
	String getPart(int i) {
		Object o = names.get(i);
		return o == null ? "" : o.toString();
	}

	/**
	 * Every part is cast to AString and formatted. For three parts a, b, c with ";", the
	 * concatenated pieces are a, ";", b, ";", c, and an empty list gives the concatenation of no
	 * pieces.
	 */
	public AString format(Format format) {
		List result = new LinkedList();
		boolean first = true;
		for(int i = 0; i < names.size(); i++) {
			if(!first)
				result.add(separator);
			AString string = (AString)names.get(i);
			result.add(format.format(string));
			first = false;
		}
		return AString.concat(result, null);
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String toString() {
		return "Name: " + names.toString();
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ElementTableName)) return false;

		final ElementTableName elementTableName = (ElementTableName) o;

		if (names != null ? !names.equals(elementTableName.names) : elementTableName.names != null)
			return false;
		if (separator != null ? !separator.equals(elementTableName.separator) : elementTableName.separator != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (names != null ? names.hashCode() : 0);
		result = 29 * result + (separator != null ? separator.hashCode() : 0);
		return result;
	}
}
