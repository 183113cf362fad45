/*
 * Exposes an identifier's id, its type as a string, and a parent identifier, so identifiers can be
 * linked to the identifier above them.
 */
package com.qualara.vis;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface Identifier
{

    public abstract String getId();

    public abstract String getIdType();

    public abstract Identifier getParentIdentifier();
    
}
