package com.qualara.vis.accelerator.util;

import com.qualara.vis.util.Copyright;

/**
 * Super class for implementing the Builder pattern.
 * To use:
 * <ul>
 * <li>Declare a static nested class for the purpose.  In this declare any 
 *     constructors needing to be protected from callers directly instantiating
 *     a class of the type being built.  Add any methods used to configure the 
 *     result.
 * </li>
 * <li>Implement the {@link #doClosing()} method, if needed.  If not needed 
 *     then all the work could be done in the constructor.</li>
 * <li>Write a method to obtain the final result, allow the building to be done.
 *     Casting the result to the final type may be needed.  
 * </ul>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class Builder<T> {
    
    /**
     * Set only after doClosing returns, so if doClosing throws, getInstance may be called again.
     */
    private boolean done;
    protected final T instance;

    protected Builder(T instance) {
        this.instance = instance;
    }
    
    public final void checkNotDone() {
        if (done)
            throw new IllegalStateException("Already built");
    }

    /**
     * Can succeed only once; a second call throws IllegalStateException.
     */
    public final T getInstance() {
        done();
        return instance;
    }
    
    /**
     * Gets called when the {@link #getInstance} is invoked.  
     * Does nothing by default, but it could be used for post-constructor methods. 
     */
    protected void doClosing() {}
    
    private void done() {
        checkNotDone();
        doClosing();
        done = true;
    }
    
}
