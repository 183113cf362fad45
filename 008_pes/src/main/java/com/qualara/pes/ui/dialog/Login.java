package com.qualara.pes.ui.dialog;

import javax.swing.JPanel;

/**
 * Login interface for server.
 */
public interface Login {
    /**
     * Creates a panel for entering information to log onto a server.
     *  
     * @param serverName   the name of server to log onto
     * @param portNo       the port number to use
     * 
     */
    JPanel createLoginPanel(String serverName, int portNo);

    /**
     * Gets the server ID (host) from the dialog.  
     *  
     * @return the server ID
     */
    String getServerID();

    /**
     * Gets the port number from the dialog.
     *  
     * @return the port number
     */
    int getPortNumber();

    /**
     * Get the repository/server domain. 
     *  
     * @return the repository domain (may be null)
     */
    String getDomain();

    /**
     * Determines if the information entered into the dialog is as default.
     *  
     * @return the default status
     */
    boolean isAsDefault();

    /**
     * Checks if the input to dialog is valid e.g. all required fields are set.
     *  
     * @return true if valid, false otherwise
     */
    boolean isDialogInputValid();

}
