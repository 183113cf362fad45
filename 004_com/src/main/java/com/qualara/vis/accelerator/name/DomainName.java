package com.qualara.vis.accelerator.name;

import com.qualara.vis.util.Copyright;

/**
 * Identifies a group of {@link com.qualara.vis.specification.SpecificationObject}s
 * with a common domain.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class DomainName
	extends Name {

	/**
	 * Creates a new <code>DomainName</code> with ID <code>id</code>.
	 *
	 * @throws NullPointerException if <code>id</code> is <code>null</code>
	 */
	public DomainName(String id) {
		// Equality also depends on the class, so a DomainName never equals another Name subclass
		// with the same ID.
		super(id);
		}

	}
