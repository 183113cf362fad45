package com.qualara.vis.swing;

import com.qualara.vis.util.Copyright;

import javax.swing.plaf.ComponentUI;

/**
 * Base user interface for the {@link JVisualization} component.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Chart Designer\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public abstract class VisualizationUI extends ComponentUI {

}
