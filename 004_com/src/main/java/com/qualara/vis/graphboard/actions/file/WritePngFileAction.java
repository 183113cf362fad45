/*
 * Configures the base image export for PNG at normal resolution, titled from the "writePng" key;
 * actionPerformed only delegates to the base chooser-and-write flow.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

public class WritePngFileAction extends WriteImageFileAction{

    public WritePngFileAction(Graphboard graphboard){
	    super(ActionInternationalization.getLocalizedMessage("writePng"), graphboard,  ImageFileType.PNG, Boolean.FALSE, "png");
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	}

}
