package com.qualara.vis.accelerator.name;

import com.qualara.vis.util.Copyright;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ancestor class for the other <code>com.qualara.vis.accelerator.name</code>
 * classes.
 *
 * @see NameHandler
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class Name {

	private final String id;

	/**
	 * Greedy match: group 1 is the text after the last dot, i.e. the simple class name.
	 */
	private static final Pattern lastPart = Pattern.compile(".*\\.(.*)");

	/**
	 * Creates a new <code>Name</code> with ID <code>id</code>.
	 *
	 * @throws NullPointerException if <code>id</code> is <code>null</code>
	 */
	Name(String id) {
		if (id == null) {
			throw new NullPointerException("\"id\" is null");
			}
		this.id = id;
		}

	/**
	 * Returns ID string.
	 */
	public final String getId() {
		return id;
		}

	public final int hashCode() {
		// Mixing in the class keeps hashes consistent with equals, which also compares classes.
		return id.hashCode() * 3 + getClass().hashCode();
		}

	public final boolean equals(Object o) {
		if (!(o instanceof Name)) {
			return false;
			}
		Name that = (Name) o;
		// Exact class comparison, so two different subclasses are never equal even when their IDs
		// match.
		if (!this.getClass().equals(that.getClass())) {
			return false;
			}
		return this.id.equals(that.id);
		}

	public final String toString() {
		String className = getClass().toString();
		Matcher m = lastPart.matcher(className);
		// The 'class ' prefix of Class.toString() has no impact on the
		//	regex match on `lastPart`
		final boolean matches = m.matches();
		assert matches;
		// For example, class "com.qualara.vis.accelerator.name.SourceName" with id "s1" prints
		// "s1[SourceName]".
		String lastPart = m.group(1);
		return id + "[" + lastPart + "]";
		}

	}
