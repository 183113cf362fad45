/*
 * Lets the user pick a visualization specification in the repository browser and loads it into the
 * graphboard's model. Each run configures the shared PESBrowser settings (look and feel, parent
 * frame, allowed file type) before asking it to retrieve an object. The returned info object is
 * checked by name and mime type, and only a matching result has its content stream read into the
 * model. The action listens for permission changes, but its handler does nothing, so it stays
 * enabled.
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

/**
 * Action for browse the PES repository server
 * 
 */
public class PesExploreAction extends AbstractAction implements
        PermissionModelListener {
    /**
     * Parent graphboard instance
     */
    private Graphboard graphboard;

    /**
     * Constructor
     * 
     * @param graphboard
     *            the parent graphboard instance
     * @param icon
     *            the icon for the action
     */
    public PesExploreAction(Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.UiBundle.getString("pesExplore"), icon);
        this.graphboard = graphboard;

        // The listener is registered, but permissionModelChanged is empty, so the enabled state
        // set on the next line is never changed by this class.
        this.graphboard.getPermissionModel().addListener(this);
        this.setEnabled(true);
    }

    /**
     * load the Visualization spec
     * 
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        // These static browser setters run before the retrieval call on every click, so that call
        // picks up this graphboard's frame and the specification-only filter.
        PESBrowser.initBasicAppWithDefaultLAF("", "");
        // The cast needs the graphboard's window ancestor to be a JFrame; any other window type
        // throws ClassCastException here.
        PESBrowser
                .setParentFrame((JFrame) SwingUtilities.getWindowAncestor(graphboard));
        PESBrowser
                .setDesignatedFileTypes(new RepositoryFileType[] { VisualizationType.SPECIFICATION });

        // The credentials object is cast to the repository credentials type, so the graphboard
        // must supply that type or the cast throws.
        ResultObjectInfo info = PESBrowser.doRetrieveSPSSObjectAsFilePath(
                "c:\\temp\\", VisualizationType.SPECIFICATION, false, true,
                false, graphboard.getHelpHander(),
                (VizRepositoryCredentials) graphboard.getCredentials());
        // A null or empty resource name, or a mime type other than the specification type, skips
        // loading without any message.
        if (info.getRemoteResourceName() != null
                && !info.getRemoteResourceName().equals("")
                && info.getRemoteMimeType().equals(
                        VisualizationType.SPECIFICATION.getMimeType())) {
            try {
                // Read failures go to the error handler instead of leaving actionPerformed.
                graphboard.getModel().read(
                        info.getRetrievedObjectAsInputStream());
            } catch (Exception ex) {
                graphboard.getErrorHandler().handleThrowable(ex);
            }
        }
    }

    /**
     * Permission changes do not affect this action.
     * 
     * {@inheritDoc}
     */
    public void permissionModelChanged() {

    }

}
