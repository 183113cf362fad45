/*
 * Turns a String source in the SPSS A format into text cut to the spec's width; a source of any
 * other type, or any other format, gives null.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
* title: OBIA
* description: a worker object that inputs alphanumeric values
*/

public class OBIA extends IOCVWorker {
    public OBIA( IFactory factory ) { super( factory ); }

    public Class getSpec() throws ClassNotFoundException {
        return Class.forName( "com.qualara.charteditor.util.iocv.InputConverterSpec" );
    }

    /**
     * Only a String source with format SPSS_FMT_A sets retVal; every other case falls through and
     * returns null.
     */
    public Object create( Object input ) throws Exception {
        IOConverterSpec spec = (IOConverterSpec)input;
        int format       = spec.getFormat();
        String retVal    = null;

        Object source = spec.getSource();
        if ( source instanceof String ) {
            if ( format == IFormat.SPSS_FMT_A ) {
                retVal = blankPadded( (String)source, spec.getWidth() );
            }
        }

        return retVal;
    }

    /**
     * Copies the first min(length, size) characters, so "hello" with size 3 gives "hel" and "hi"
     * with size 5 gives "hi". The buffer is created with capacity size, so a negative size makes
     * StringBuffer throw.
     */
    private String blankPadded( String input, int size ) {
        StringBuffer buffer = new StringBuffer(size);
        int len = input.length();

        int max = len < size ? len : size;
        for ( int index = 0; index < max; index++ ) {
            buffer.append( input.charAt( index ) );
        }

        return new String(buffer);
    }


    private static char kBlank[] = { ' ' };
}
