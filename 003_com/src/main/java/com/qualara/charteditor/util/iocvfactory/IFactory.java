package com.qualara.charteditor.util.iocvfactory;

/**
 * Implement this class to participate in the factory pattern.
 * 
 */
public interface IFactory {

    /**
     * Adds a worker under the class its getSpec returns; a ClassNotFoundException from getSpec
     * propagates.
     */
    public void hire(IWorker _worker) throws ClassNotFoundException;

}
