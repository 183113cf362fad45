package com.qualara.vis.accelerator.metadata;

import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.util.Copyright;

/**
 * Metadata for sampled output.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class SampledMetaData
	extends MetaData {

	/**
	 * Creates a new metadata instance that describes an output
	 * bound to <code>source</code>.
	 */
	public SampledMetaData(SourceName source) {
		// Adds no state, so equals and hashCode come from MetaData alone: two sampled instances
		// are equal when their sources are equal.
		super(source);
		}

	public String toString() {
		return "Sampled(" + getOutputSource() + ")";
		}

	}
