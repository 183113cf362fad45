// Replacement for com.pdflib.PDFlibException of the PDFlib Java binding (not served by Maven Central).
// Reports a failed call of the replacement com.pdflib.pdflib.
package com.pdflib;

/**
 * Has no get_errnum, get_apiname or get_errmsg, which the PDFlib class offers.
 */
public class PDFlibException extends Exception {

    public PDFlibException(String message) {
        super(message);
    }

    public PDFlibException(String message, Throwable cause) {
        super(message, cause);
    }
}
