/*
 * Base for native GDI+ wrappers: a subclass keeps its native object in handle, and zero means none
 * is held, which isDisposed reports.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class GDIPResource {
	protected long handle;

	public abstract void dispose();

	public boolean isDisposed() {
		return handle == 0;
	}

	public long getHandle() {
		return handle;
	}

}
