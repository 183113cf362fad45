/*
 * Reports a credential error; getMessage prefixes the stored detail with "Wrong credential: ".
 */
package com.qualara.vis.exception;

public class CredentialException extends VisualizationDataException {
    private final String message;

    public CredentialException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return "Wrong credential: " + this.message;
    }
}
