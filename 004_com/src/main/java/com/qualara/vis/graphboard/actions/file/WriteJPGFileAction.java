/*
 * Configures the base image export for JPG at normal resolution, titled from the "writeJpg" key;
 * actionPerformed only delegates to the base chooser-and-write flow.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

public class WriteJPGFileAction extends WriteImageFileAction{

    public WriteJPGFileAction(Graphboard graphboard){
	    super(ActionInternationalization.getLocalizedMessage("writeJpg"), graphboard,  ImageFileType.JPG, Boolean.FALSE, "jpg");
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	}

}
