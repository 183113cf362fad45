package com.qualara.vis.graphboard.palette;

import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.PESCredentials;
import com.qualara.vis.Credentials;
import com.qualara.vis.exception.CredentialException;
import com.qualara.vis.exception.UserCancelledException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.implementation.CredentialsImpl;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Implementation of Credentials interfaces for the GraphBoard.
 */
public class CredentialsImplForGraphboard extends CredentialsImpl implements CredentialHelper,
        VizRepositoryCredentials, PESCredentials {
    private final Graphboard graphboard;

    /**
     * Set from the moment a prompt is asked for until it has closed.
     */
    private boolean asking;

    /**
     * Instantize a CredentialsImpl with the associated Graphboard
     * 
     * @param graphboard The associated GraphBoard
     */
    public CredentialsImplForGraphboard(Graphboard graphboard) {
        this.graphboard = graphboard;
    }
    
    /**
     * Get the name of the specified dataSource and pop up a dialog to get it if not cached.
     * Override super.getNameFor(String) to show a dialog to prompt for it when it is not cached.
     * 
     * @param dataSourceId the DataSourceSpecification ID
     * @return the name of the DBMS user specified for this data source
     * @throws CredentialException if it is not cached (see askLater)
     * @see com.qualara.vis.implementation.CredentialsImpl#getNameFor(String)
     */
    public synchronized String getNameFor(String dataSourceId) throws CredentialException {
        try {
            // The prompt is only shown when the cache lookup throws; a cached value is returned
            // without any dialog.
            return super.getNameFor(dataSourceId);
        } catch (CredentialException e) {
            askLater(dataSourceId);
            throw new UserCancelledException();
        }
    }

    /**
     * Get the password of the specified dataSource and pop up a dialog to get it if not cached.
     * Override super.getPasswordFor(String) to show a dialog to prompt for it when it is not cached.
     * 
     * @param dataSourceId the DataSourceSpecification ID
     * @return the password of the DBMS user specified for this data source
     * @throws CredentialException if it is not cached (see askLater)
     * @see com.qualara.vis.implementation.CredentialsImpl#getPasswordFor(String)
     */
    public synchronized String getPasswordFor(String dataSourceId) throws CredentialException {
        try {
            return super.getPasswordFor(dataSourceId);
        } catch (CredentialException e) {
            askLater(dataSourceId);
            throw new UserCancelledException();
        }
    }

    /**
     * The credentials are asked for by a build, which mostly runs while the chart is painted, and
     * a dialog shown during a paint is not painted itself. So that build ends as cancelled, the
     * prompt comes once it is over, and an answer builds the chart again. Builds in the meantime
     * (every repaint rebuilds the sources while the chart cannot be drawn) ask no second time.
     */
    private void askLater(final String dataSourceId) {
        if (asking) {
            return;
        }
        asking = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                askForCredential(dataSourceId);
                asking = false;
                if (containsCredentials(dataSourceId)) {
                    graphboard.getVisualizationComponent().refresh();
                }
            }
        });
    }

    /**
     * Prompt for the specified data source Credential.
     * 
     * @param dataSourceId the specified data source ID
     * @return an array with the username and password or null if the user cancelled the dialog
     */
    private String[] askForCredential(String dataSourceId) {
        // if the id belongs to a database source, show its URL;
        // otherwise the dialog shows the id itself.
        String name = null;
        Specification spec = null;
        if (graphboard.getVisualizationComponent().getVisualization() != null) {
            spec = graphboard.getVisualizationComponent().getVisualization().
                    getSpecification().getSpecification(dataSourceId);
        }
        // Only a database source supplies a URL; for any other source the name stays null and the
        // dialog shows the id instead.
        if (spec != null && spec instanceof DatabaseSourceSpecification) {
            name = ((DatabaseSourceSpecification)spec).getUrl();
        }

        CredentialDialog dlog = new CredentialDialog(graphboard, dataSourceId, name, this);
        // The dialog is modal, so this call returns once it has closed.
        ControlUtil.showDialogToFrontCenterOfParent(dlog, true);

        if (dlog.isUserCancelled()) {
            return null;
        }

        String username = dlog.getUsername();
        String password = dlog.getPassword();
        dlog.dispose();
        if (username != null) {
            // Only a non-null user name is cached; the array is still returned, so getNameFor can
            // return null when the user confirmed a blank name.
            setCredential(dataSourceId, username, password);
        }
        String[] results = {username, password};
        return results;
    }

    public boolean resupplyDataSourceCredentials(List<String> urls, Credentials credentials) {
        // The cache can only be reset on a CredentialsImpl; otherwise, or with no URLs, the method
        // returns false without asking the user.
        if (urls == null || urls.isEmpty() || !(credentials instanceof CredentialsImpl)) {
            return false;
        }

        List results = new ArrayList();
        DataSetRetryDialog dlog = new DataSetRetryDialog(graphboard, results);
        ControlUtil.showDialogToFrontCenterOfParent(dlog, true);
        // The first entry of the list holds the user's answer.
        boolean retry = !results.isEmpty() && ((Boolean)results.get(0)).booleanValue();

        if (retry) {
            // Reset the credential cache.
            CredentialsImpl datasrcCreds = (CredentialsImpl)credentials;
            Iterator itr = urls.iterator();
            while (itr.hasNext()) {
                // Each URL is removed from the cache, so the next lookup fails and prompts the
                // user again.
                datasrcCreds.removeCredential((String)itr.next());
            }
        }

        return retry;
    }
}
