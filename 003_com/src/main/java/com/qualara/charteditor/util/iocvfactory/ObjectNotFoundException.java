/*
 * A checked exception, so callers must catch or declare it, unlike the Errors here.
 */
package com.qualara.charteditor.util.iocvfactory;

public class ObjectNotFoundException extends Exception {

    public ObjectNotFoundException() {
        super();
    }

    public ObjectNotFoundException(String _message) {
        super(_message);
    }

}
