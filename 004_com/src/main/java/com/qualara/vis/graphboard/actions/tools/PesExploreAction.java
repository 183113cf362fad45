/*
 * Lets the user pick a visualization specification from a repository browser and loads it into the
 * graphboard model. On every invocation the static browser is configured first (parent frame, help
 * listener, allowed file type), then the retrieval call runs. The retrieved object is read into
 * the model only when it names a resource whose MIME type is the specification's.
 */
package com.qualara.vis.graphboard.actions.tools;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class PesExploreAction extends AbstractAction implements PermissionModelListener {
    private Graphboard graphboard;

    public PesExploreAction(Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.getLocalizedMessage("pesExplore"),
            icon);
        this.graphboard=graphboard;
        this.graphboard.getPermissionModel().addListener(this);
        // The permission listener below does nothing, so permission changes never alter this
        // action's enabled state.
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {

        PESBrowser.initBasicAppWithDefaultLAF("", "");
        // The cast requires the graphboard's window ancestor to be a JFrame; any other window type
        // throws ClassCastException here.
        PESBrowser.setParentFrame((JFrame)SwingUtilities.getWindowAncestor(graphboard));
        PESBrowser.registerHelpActionListener(graphboard.getHelpListener());
        PESBrowser.setDesignatedFileTypes (new RepositoryFileType[] {VisualizationType.SPECIFICATION});

        ResultObjectInfo newpesObject = PESBrowser.doRetrieveSPSSObjectAsFilePath("c:\\temp\\",
                                                                                  VisualizationType.SPECIFICATION,
                                                                                  false, true, false,
                                                                                  graphboard.getHelpHander(),(VizRepositoryCredentials) graphboard.getCredentials());

        // Skips results with a null or empty resource name, or with a MIME type other than the
        // specification's; the MIME type is read only after the name check passes.
        if(newpesObject.getRemoteResourceName() != null && !newpesObject.getRemoteResourceName().equals("") &&
                                newpesObject.getRemoteMimeType().equals(VisualizationType.SPECIFICATION.getMimeType()) ) {
             try {
					graphboard.getModel().read(newpesObject.getRetrievedObjectAsInputStream());
                } catch (Exception e2) {
                	// Read failures go to the graphboard's error handler instead of propagating
                	// out of the event handler.
                	graphboard.getErrorHandler().handleThrowable(e2);
                }
        }
    }

	public void permissionModelChanged() {
	}

}
