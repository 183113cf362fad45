/*
 * A converter spec holding a format, optional settings and a source object; the two-argument
 * constructor passes null settings.
 */
package com.qualara.charteditor.util.iocv;

public class IOutputConverterSpec extends IOConverterSpec {
    public IOutputConverterSpec( IFormat format, IOCVSettings settings, Object source ) {
        super( format, settings, source );
    }

    public IOutputConverterSpec( IFormat format, Object source ) {
        super( format, null, source );
    }

    /**
     * Loads the class named by the inherited packageName plus ".IOutputConverterSpec", throwing
     * ClassNotFoundException if it cannot be found.
     */
    public Class getSpec() throws ClassNotFoundException {
	return Class.forName( packageName + ".IOutputConverterSpec" );
    }
    
}
