package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

/**
 * An exception to tell users that there is a problem with the server.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationRemoteException extends VisualizationConnectionException {

    /**
     * A constructor
     * 
     * @param e the wrapped exception
     */
    public VisualizationRemoteException(Throwable e) {
        // The throwable is kept as the cause so the underlying communication failure can still be
        // examined.
        super(e);
    }

    /**
     * Fixed text regardless of the cause, so logs need the stack trace for detail.
     */
    @Override
    public String getMessage() {
        return "There was a problem with communicating with the server";
    }

}
