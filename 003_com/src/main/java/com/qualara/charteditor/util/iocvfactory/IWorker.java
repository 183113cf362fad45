package com.qualara.charteditor.util.iocvfactory;

/**
 * Implement this class to participate in the factory pattern.
 *
 */
public interface IWorker {

    /**
     * May return null to decline, letting the factory try the next worker for the same spec.
     */
    public Object create(Object _object)
        throws WorkerNotFoundError, Exception;

    public Class getSpec() throws ClassNotFoundException;

}
