package com.qualara.vis.processors.emf.gdip.paras;

import com.qualara.vis.util.Copyright;

/**
 * This class is a simple point class for arc and bezier path.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class PointF{
    /**
     * Plain mutable coordinates in float precision, with no validation or copying.
     */
    public float X;
    public float Y;
}
