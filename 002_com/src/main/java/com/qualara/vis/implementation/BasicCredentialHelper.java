/*
 * Provides a credential helper that declines every request to resupply data source credentials,
 * whatever source list and credentials it is given.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;
import com.qualara.vis.util.Copyright;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
/**
 * Basic implementation of CredentialHelper.
 */
public class BasicCredentialHelper implements CredentialHelper {

    @Override
    /**
     * Does nothing; the credentials are never resupplied.
     *
     * @return false
     */
    public boolean resupplyDataSourceCredentials(List<String> source,
            Credentials definition) {
        // Neither argument is read, so a null or empty source list or null credentials cannot
        // cause an exception here.
        return false;
    }
}
