/*
 * Writes the VIZML of each graphboard to standard output, main graphboard first, with a dashed
 * separator line before each one. User sources are first converted into embedded data through
 * ConvertToEmbeddedAction, so the printed XML carries the data.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionEvent;

public class PrintVizmlAction extends ModelViewerAction {
    
    public PrintVizmlAction(ModelViewer modelViewer) {
        super(modelViewer);
    }
 
    @Override
    protected void fireAction(ActionEvent e) throws NviznModelException, VisualizationException {
        for ( Graphboard graphboard : getGraphboards()) {
            VisualizationSpecification s = graphboard.getModel().getVisualizationSpecification();
            // A graphboard without a specification produces no output, not even the separator.
            if ( s!= null) {
                System.out.println("--------------------------------------------"); //$NON-NLS-1$
                ConvertToEmbeddedAction a = new ConvertToEmbeddedAction(graphboard.getUserSources());
                a.modifyWhole(s);
                System.out.println(s.toXml());
            }
        }

    }
    


}
