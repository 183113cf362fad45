package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

/**
 * <pre>
 * APIs dealing with credential information.
 * </pre>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface Credentials
{

    /**
     * Returns the 'user' name associated with the user identifier (id).
     * 
     * @param id the id for the user information for which to return the 'user'name
     * @return the 'user' name associated with the user id
     * @throws VisualizationException
     */
    public String getNameFor(String id) throws VisualizationException;

    /**
     * Returns the 'password' associated with the user identifier.
     * 
     * @param id the id for the user information for which to return the password
     * @return the 'password' associated with the user id
     * @throws VisualizationException
     */
    public String getPasswordFor(String id) throws VisualizationException;

    /**
     * Adds the user information objects, where the 'id' identifies the user information.
     * The 'password' is associated with the id.
     * 
     * @param id the id for the user information to be added
     * @param name the 'user' name
     * @param password the password for the user
     */
    public void addCredentials(String id, String name, String password);

    /**
     * Clears the user information associated with the user id.
     * 
     * @param id the id identifier for the user information to be cleared
     */
    public void clearCredentials(String id);

    /**
     * Returns whether or not the Argument 'id' identifies user information in the credentials being managed.
     * 
     * @param id the id for the user information in question
     * @return true if the Credentials contains user information for the argument identifier
     */
    public boolean containsCredentials(String id);

}
