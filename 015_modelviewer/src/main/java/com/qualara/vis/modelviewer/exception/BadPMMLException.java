/*
 * A PMMLParsingException subtype whose three constructors pass an empty, cause or message form
 * straight up.
 */
package com.qualara.vis.modelviewer.exception;

public class BadPMMLException extends PMMLParsingException {

    public BadPMMLException() {
        super();
    }

    public BadPMMLException(Throwable ex) {
        super(ex);
    }

    public BadPMMLException(String message) {
        super(message);
    }
    
}
