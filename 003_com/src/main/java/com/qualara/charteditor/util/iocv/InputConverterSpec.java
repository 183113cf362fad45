/*
 * A converter spec holding a format, optional settings and a source object; the two-argument
 * constructor passes null settings.
 */
package com.qualara.charteditor.util.iocv;

public class InputConverterSpec extends IOConverterSpec {
    public InputConverterSpec( IFormat format, IOCVSettings settings, Object source ) {
        super( format, settings, source );
    }

    public InputConverterSpec( IFormat format, Object source ) {
        super( format, null, source );
    }

    /**
     * Resolves the class through the inherited packageName, unlike the workers, which name this
     * class in full.
     */
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName( packageName + ".InputConverterSpec" );
    }
}
