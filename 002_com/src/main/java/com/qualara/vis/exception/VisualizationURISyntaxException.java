package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

import java.net.URISyntaxException;

/**
 * Wrapper for URISyntaxException.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationURISyntaxException extends VisualizationConnectionException {

    /**
     * Constructor.
     * 
     * @param e URISyntaxException (may be null - illegal URIs may be detected
     *            in other ways)
     */
    public VisualizationURISyntaxException(URISyntaxException e) {
        // A null argument is allowed; the cause is then simply absent.
        super(e);
        if (e != null) {
            // Copies only the reason, without the URI input or index held by URISyntaxException.
            setReason(e.getReason());
        }
    }

    /**
     * Constructor where the URISyntaxException is replaced by an error message.
     * 
     * @param reason the reason for creating this exception
     */
    public VisualizationURISyntaxException(String reason) {
        // No cause exists in this form; only the reason text describes the failure.
        super(null);
        // A null reason leaves the reason unset, so the message shows whatever getReason returns
        // by default.
        if (reason != null) {
            setReason(reason);
        }
    }

    @Override
    public String getMessage() {
        // Depends entirely on getReason; without a reason set, the text ends with that default.
        return "An connection error occured because " + getReason();
    }

}
