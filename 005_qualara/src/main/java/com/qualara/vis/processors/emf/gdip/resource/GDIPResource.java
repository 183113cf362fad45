package com.qualara.vis.processors.emf.gdip.resource;

/**
 * the parent class of GDIP resource
 * such as Color,Brush,Pen,Path and Graphics
 */
public abstract class GDIPResource {

    //resource id
    protected int handle;

    public abstract void dispose();

    /**
     * A handle of 0 marks a resource that is either disposed or was never created.
     */
    public boolean isDisposed(){
        return handle == 0;
    }

    public int getHandle() {
        return handle;
    }

}
