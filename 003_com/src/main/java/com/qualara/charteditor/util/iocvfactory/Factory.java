/*
 * Maps each specification class to the workers hired for it, and builds objects by passing a spec
 * to those workers. hire files a worker under the class its getSpec returns. create looks up the
 * spec object's exact runtime class and asks those workers in hiring order, stopping at the first
 * non-null result. A factory is itself a worker whose spec is its own class, so one factory can be
 * hired by another.
 */
package com.qualara.charteditor.util.iocvfactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extend this class to implement a factory.
 * 
 */
public abstract class Factory implements IFactory, IWorker {

    /**
     * When overriding this constructor, be sure to call hire.
     */
    protected Factory() {
        super();
    }

    /**
     * Use this message to add a worker.
     */
    public final void hire(IWorker _worker) throws ClassNotFoundException {
        Vector workers = (Vector) fSpecifications.get(_worker.getSpec());
        if (workers == null) {
            workers = new Vector();
            fSpecifications.put(_worker.getSpec(), workers);
        }
        workers.addElement(_worker);
    }

    /**
     * Overrides of this method should handle any basic processing and
     * then call super.
     * 
     */
    public Object create(Object _spec)
        throws WorkerNotFoundError, SpecificationNullError, Exception {

        Object created = null;

        if (_spec != null) {
            Vector workers = (Vector) fSpecifications.get(_spec.getClass());
            if (workers != null) {
                Enumeration iter = workers.elements();
                // If every worker returns null, the loop ends and create returns null rather than
                // throwing.
                while (iter.hasMoreElements() && (created == null)) {
                    created = ((IWorker) iter.nextElement()).create(_spec);
                }
            } else {
                MessageFormatter messageFormatter =
                    new MessageFormatter("com.qualara.charteditor.util.factory.Errors");
                String compName = this.getClass().getName();
                String specName = _spec.getClass().getName();
                Object[] args = new Object[] { compName, specName };
                String message = messageFormatter.formatMessage("worker_not_found", args);
                throw new WorkerNotFoundError(message);
            }
        } else {
            throw new SpecificationNullError("Creation specification is null.");
        }

        return created;
    }

    public Class getSpec() throws ClassNotFoundException {
        return this.getClass();
    }

    /**
     * This is initialised before any subclass constructor body runs, so subclasses can call hire
     * from their constructors.
     */
    private Hashtable fSpecifications = new Hashtable();
}
