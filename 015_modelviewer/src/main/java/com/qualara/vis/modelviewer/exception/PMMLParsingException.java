/*
 * A ModelViewerException subtype; text given to the message constructor is kept, and getMessage
 * returns it in preference to the inherited message.
 */
package com.qualara.vis.modelviewer.exception;

public class PMMLParsingException extends ModelViewerException {

    public PMMLParsingException() {
        super();
    }

    public PMMLParsingException(Throwable ex) {
        super(ex);
    }

    public PMMLParsingException(String message) {
        super(message);
    }
    
}
