/*
 * Saves every view of the model viewer as VIZML files in a directory the user picks, and writes
 * nothing if the dialog is not approved. For each ViewInfo it asks the viewer for the
 * visualizations of that view's name. Each visualization's user sources are embedded into its
 * specification, which is then written as UTF-8 XML.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.Visualization;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.view.ViewInfo;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;

public class SaveAllVisualizationAction extends ModelViewerAction {

    /**
     * This Action serializes and saves all of the Visualizations available through
     * the ModelViewer.getViewInfomation().
     * 
     * @param modelViewer
     *            the ModelViewer to which the View which should be saved belongs
     */
    public SaveAllVisualizationAction(ModelViewer modelViewer) {
        super(modelViewer);
    }

    protected void fireAction(ActionEvent e) throws Throwable {
        JFileChooser fileDialog = null;
        fileDialog = new JFileChooser("c://");
        // Only directories can be picked, because one file per visualization is written into the
        // chosen folder.
        fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int status = fileDialog.showSaveDialog(modelViewer.getComponent());
        String path = null;
        if (status == JFileChooser.APPROVE_OPTION) {
            path = fileDialog.getSelectedFile().getAbsolutePath();
            ViewInfo[] viewInfos = modelViewer.getViewInformation();
            OutputStreamWriter os = null;
            for (ViewInfo info : viewInfos) {
                String viewId = info.getName();
                Visualization[] vs = modelViewer.makeVisualizationsForView(viewId);

                for (int i = 0; i < vs.length; i++) {
                    Visualization v = vs[i];
                    

                    // Null entries are skipped, but the index still advances, so the file numbers
                    // can have gaps.
                    if (v != null) {

                        VisualizationSpecification s = v.getSpecification();
                        ConvertToEmbeddedAction a = new ConvertToEmbeddedAction(v.getUserSources().values());
                        a.modifyWhole(s);
                        
                        // A file is named after the view with the visualization's array index
                        // appended, so a view named tree with two visualizations gives tree0.xml
                        // and tree1.xml. Existing files are overwritten without asking.
                        String filePath = path + File.separator + viewId + i + ".xml";
                        System.out.println(filePath);
                        os = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"); //$NON-NLS-1$
                        s.writeXml(os);
                        os.flush();
                        os.close();
                    }

                }

            }
        }

    }

}
