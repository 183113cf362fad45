/*
 * Receives selection changes as MapSelectionChangeEvents; instances are registered on a
 * MapSelectionModel through addSelectionListener.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface MapSelectionListener
{

    public void selectionChanged(MapSelectionChangeEvent e);

}
