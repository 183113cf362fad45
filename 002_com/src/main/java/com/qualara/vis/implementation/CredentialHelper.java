package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * Interface representing the prompter which queries the user for login credentials.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface CredentialHelper
{
	/**
	 * Responsible for asking the user to resupply the credentials necessary to get the data
	 * sources of the specified connections
	 * 
	 * @param connections list of connection names, which might provide the credentials as
	 *            duplicates
	 * @param userCredentials credentials, which may already have some, unnecessary
	 *            data source credentials
	 * 
	 * @return <code>false</code> if the user cancelled or not found some new credentials or
	 *         <code>true</code> if new credentials have been added
	 */
	public boolean resupplyDataSourceCredentials(List<String> connections,
			Credentials userCredentials);
}
