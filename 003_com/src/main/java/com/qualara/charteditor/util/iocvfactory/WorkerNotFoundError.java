/*
 * Thrown by Factory.create when no worker is hired for the spec's class.
 */
package com.qualara.charteditor.util.iocvfactory;

public class WorkerNotFoundError extends Error {

    public WorkerNotFoundError(String _message) {
        super(_message);
    }

}
