/*
 * Configures the generic image-writing action for PNG output with a localized label.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

public class WritePngHighFileAction extends WriteImageFileAction {
	public WritePngHighFileAction(Graphboard graphboard) {
		// Passes the fixed arguments PNG, TRUE and the "pngHigh" key to the base.
		super(
			ActionInternationalization.UiBundle.getString("writePngHigh"), graphboard, ImageFileType.PNG, Boolean.TRUE, "pngHigh"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
