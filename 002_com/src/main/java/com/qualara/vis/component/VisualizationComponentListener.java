/*
 * Notification contract for a visualization component: its size changed, its specification was
 * edited or wholly replaced, or it finished a refresh.
 */
package com.qualara.vis.component;

import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface VisualizationComponentListener {
    public void sizeChanged();
    /**
     * Only this callback carries data, an event describing the edit; the other three signal an
     * occurrence without arguments.
     */
    public void specificationChanged(SpecificationChangeEvent e);
    public void specificationWasReplaced();
    public void wasRefreshed();
}
