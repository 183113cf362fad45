/*
 * Read-only view of a finished build, pairing the rendered image with hit information that
 * describes regions of that image.
 */
package com.qualara.vis.component;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.util.Copyright;

import java.awt.Image;
import java.util.Collection;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Designer\r\n\r\n© Copyright Example Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public interface BuildResult {

    public Image getImage();

    /**
     * The flag selects a complete or a reduced collection of hit entries; what the reduced form
     * omits is up to the implementer.
     */
    public Collection<HitInfo> getHitInfo(boolean completeInfo);
}
