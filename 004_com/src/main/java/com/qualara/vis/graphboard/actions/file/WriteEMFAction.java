/*
 * Exports the current visualization as an EMF vector file, replacing the raster path of the base
 * image action. The constructor passes the EMF type and a high-resolution flag to the base, which
 * registers the listener and disables the action. It then calls modelChanged(null) so the enabled
 * state matches the model's validity from the start. writeImageFile adds the suffix, remembers the
 * folder and confirms any overwrite. It then sizes the output with the on-screen component's font
 * render context and runs an EMFProcessor over the visualization.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.processors.EMFProcessor;

import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

public class WriteEMFAction extends WriteImageFileAction{
    public WriteEMFAction(Graphboard graphboard){
	    // The true flag is read only by the base writeImageFile, which this class overrides.
	    super(ActionInternationalization.getLocalizedMessage("writeEMF"), graphboard,  ImageFileType.EMF, Boolean.TRUE, "emf");

        // need to manually trigger this, to hide if the specification is currently invalid
        modelChanged(null);
	}
	
	/**
	 * Replaces the base rule, which only ever enables: every event here re-evaluates validity, so
	 * the action can also be disabled. The event is never read, which is why the constructor can
	 * pass null.
	 */
	@Override
	public void modelChanged(NviznModelEvent e){
		setEnabled(graphboard.getModel().isValid());
	}
	
	@Override
	public void writeImageFile(File newFile) throws IOException, VisualizationException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException{
		// sort out automatic file extensions
        if (newFile!=null){
            // A name without "." plus the type's string form gets it appended; a name already
            // ending with it is kept unchanged.
            if (!newFile.getName().endsWith("."+ImageFileType.EMF)) newFile=new File(newFile.getParent(), newFile.getName()+"."+ImageFileType.EMF);
            // Stores the folder rather than the file, so the next image export chooser opens
            // there.
            GraphboardPreferences.putFile("export", newFile.getParentFile());
        }
        
        if (newFile==null) return;
        
        if (newFile.exists()){
            int result=JOptionPane.showConfirmDialog(graphboard, ActionInternationalization.getLocalizedMessage("overwrite", new Object[]{newFile.getName()}), ActionInternationalization.getLocalizedMessage("confirm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Closing the dialog returns CLOSED_OPTION, which is treated like CANCEL_OPTION.
            if (result!=JOptionPane.OK_OPTION) return;
        }

        
		Visualization vis=graphboard.getVisualizationComponent().getVisualization();		
		// Uses the component's own render context, so text metrics match what is shown on screen.
		FontRenderContext frc=graphboard.getVisualizationComponent().getFontRenderContext();
		int wid=vis.getOutputWidth(frc);
		int hei=vis.getOutputHeight(frc);
		// The rectangle sits at 0,0 with the measured size; for example, 640 by 480 gives a
		// 640×480 page written to the absolute path.
		EMFProcessor emf=new EMFProcessor(new Rectangle(wid,hei), newFile.getAbsolutePath(), true);
		vis.runProcessor(emf);
	}
}
