package com.qualara.vis.accelerator.metadata;

import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.util.Copyright;

/**
 * Describes a {@link BoundOutput}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class MetaData {

	private final SourceName outputSource;

	/**
	 * Creates a new metadata instance describing an output bound to
	 * <code>outputSource</code>.
	 */
	MetaData(SourceName outputSource) {
		// Not checked for null here; a null source makes equals and hashCode throw
		// NullPointerException.
		this.outputSource = outputSource;
		}

	/**
	 * Returns the identifier for the {@link Source} for the output.
	 */
	public final SourceName getOutputSource() {
		return outputSource;
		}

	/**
	 * Returns a human-readable string representation of this instance.
	 */
	public abstract String toString();

	/**
	 * Returns true if <code>o</code> is a <code>MetaData</code> instance
	 * and their <code>outputSource</code> members are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof MetaData)) {
			return false;
			}
		MetaData that = (MetaData) o;
		// Equality rests only on the output source; subclasses add their own state on top of this.
		return this.outputSource.equals(that.outputSource);
		}

	public int hashCode() {
		// Depends only on outputSource, consistent with equals.
		return 197 + outputSource.hashCode() * 3;
		}

	}
