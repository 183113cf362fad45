package com.qualara.vis.accelerator.name;

import com.qualara.vis.util.Copyright;

/**
 * Identifies a {@link com.qualara.vis.accelerator.Source}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class SourceName
	extends Name {

	/**
		* Creates a new <code>SourceName</code> with ID <code>id</code>.
		*
		* @throws NullPointerException if <code>id</code> is <code>null</code>
		*/
	public SourceName(String id) {
		// Equality and hashing come from Name and depend on both the class and the ID.
		super(id);
		}

	}
