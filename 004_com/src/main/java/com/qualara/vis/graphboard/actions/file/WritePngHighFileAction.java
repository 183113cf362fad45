/*
 * Configures the base image export for PNG with the high-resolution flag set, so images are drawn
 * at five times the output size.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

public class WritePngHighFileAction extends WriteImageFileAction{
	public WritePngHighFileAction(Graphboard graphboard){
	    super(ActionInternationalization.getLocalizedMessage("writePngHigh"), graphboard,  ImageFileType.PNG, Boolean.TRUE, "pngHigh");
	}
}
