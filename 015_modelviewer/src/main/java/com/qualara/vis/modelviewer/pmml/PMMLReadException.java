/*
 * Checked exception for PMML read failures, with or without a message.
 */
package com.qualara.vis.modelviewer.pmml;

public class PMMLReadException extends Exception {

    public PMMLReadException() {
        super();
    }

    public PMMLReadException(String msg) {
        super(msg);
    }
}
