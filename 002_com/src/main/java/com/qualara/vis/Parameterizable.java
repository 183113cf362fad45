package com.qualara.vis;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.Copyright;

/**
 * Interface that provides a mechanism for an object to be setup through
 * string name-value pairs.
 *
 */
@Copyright
(
    "\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public interface Parameterizable
{
    /**
     * Sets the parameter with the given name to the given value.
     * If the parameter name or value is not acceptable, this method
     * should throw a BadParameterException.
     * @param paramName  Name of the parameter to be set.
     * @param paramValue  The value to be used for the given parameter.
     * @throws BadParameterException Thrown if the key or the value is not acceptable
     *                                        for this class.
     */
    public void setParameter(String paramName, String paramValue)
    throws BadParameterException;
}
