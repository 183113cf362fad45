/*
 * An unchecked Error that Factory.create throws when given a null specification.
 */
package com.qualara.charteditor.util.iocvfactory;

public class SpecificationNullError extends Error {

    public SpecificationNullError(String _message) {
        super(_message);
    }

}
