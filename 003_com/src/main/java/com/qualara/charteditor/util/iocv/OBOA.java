/*
 * Returns a new String with the source's characters for the A output format, and null for any
 * other source type or format.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * <code>OBOA</code> is an IOCV that passes a
 * <tt>String</tt> value through as a copy.
 */
public class OBOA extends IOCVWorker {

    public OBOA(IFactory pIFactory) {
        super(pIFactory);
    }


    /**
     * The spec class is looked up by name at run time, so renaming IOutputConverterSpec surfaces
     * only as a ClassNotFoundException when this is called.
     */
    public Class getSpec()
        throws ClassNotFoundException

    {
        return Class.forName("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
    }


    public Object create(Object pIn)
        throws Exception
    {
        Object ret = null;
        IOConverterSpec ioc = (IOConverterSpec)pIn;
        Object src = ioc.getSource();
        int fmt = ioc.getFormat();

        // new String always creates a distinct object, so the caller never receives the source
        // reference itself.
        if (src instanceof String && fmt == IFormat.SPSS_FMT_A)
            ret = new String((String) src);

        return ret;
    }
}
