/*
 * Mutable holder for three native handle values; GDIPGraphics passes an empty instance to
 * NewEMFGraphics and afterwards reads the emf and stream handles back out of it.
 */
package com.qualara.vis.processors.emf.gdip.paras;

import com.qualara.vis.util.Copyright;

/**
 * This class represents the handle of emf graphics.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class EmfGraphics{
    public long graphicsHandle;
    public long emfHandle;
    public long streamHandle;
}
