package com.qualara.charteditor.util.iocvfactory;

/**
 * Extend this class when the specification class and creation methods are implemented in a single class.
 */
public abstract class AbstractWorker implements IWorker {

    public AbstractWorker(IFactory _factory) {
        super();
        try {
            // Registration runs inside the constructor, so getSpec must work before subclass
            // fields are initialised.
            _factory.hire(this);
        }
        catch (ClassNotFoundException e) {
            // No spec, no worker...
            System.out.println(e);
        }
    }

    public abstract Object create(Object obj)
        throws WorkerNotFoundError, Exception;

    public abstract Class getSpec() throws ClassNotFoundException;
}
