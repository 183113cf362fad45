package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

public class OBIDTT extends IOCVWorker {
    public OBIDTT( IFactory factory ) {
        super( factory );
    }

    public Class getSpec() throws ClassNotFoundException {
        return  Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec" );
    }


    /**
     * Parses a format 22 value made of a day count followed by a time. The time part is converted
     * through the factory and added as seconds.
     */
    public Object create( Object input ) throws Exception {
        Double retVal    = null;
        IOConverterSpec spec = (IOConverterSpec)input;
        int format = spec.getFormat();
        Object source = spec.getSource();

        if (source instanceof String) {
            if (format == IFormat.SPSS_FMT_DATE_TIME) {
                String s = (String)source;
                DateTokenizer tokenizer = new DateTokenizer(s);
                if (Functions.isMissingValue(s)) {
                    double sysMiss = spec.getIOCVSettings().getSystemMissing();
                    retVal = new Double( sysMiss );
                } else {
                    // Advance past white space to first non-white space token

                    IToken token = tokenizer.nextElement();
                    while ( token.type() == IToken.whiteSpace ) {
                        token = tokenizer.nextElement();
                    }

                    // The first token must be the day value

                    if ( token.type() != IToken.number ) {
                        Object[] args = {token.asString()};
                        throw new IOCVException(this, "Invalid_Date_Time", args);
                    }

                    // Process the days if any.
                    double Sign = 1.0;
                    // Days may be fractional; the fraction is carried into seconds through the
                    // multiplication by 86400.
                    double Days = token.asDouble();

                    // Keep track of negative numbers

                    if (Days < 0.0) {
                        Sign = -1.0;
                        Days = -Days;
                    }

                    // Generate the time spec and allow that module to handle this piece of data

                    StringBuffer buffer = new StringBuffer();
                    while ( tokenizer.hasMoreElements() ) {
                        token  = tokenizer.nextElement();
                        buffer.append( token.asString() );
                    }

                    // The time part is read in the time format, with the decimals of spec.
                    InputConverterSpec inSpec = new InputConverterSpec(new Format(IFormat.SPSS_FMT_TIME, buffer.length(), spec.getDecimals()),
                                                                 spec.getIOCVSettings(), 
                                                                 buffer.toString() );

                    // Convert the time string to seconds
                    
                    Object result = IOCVFactory.getInstance().create(inSpec);
                    if (!(result instanceof Double)) {
                        throw new IOCVException(this, "Invalid_Time", null);
                    }

                    // Convert the days to seconds, including fractional days
                    
                    double Tod = ((Double) result).doubleValue();
                    // Example: 1.5 days with no time part contributes 129600 seconds.
                    double seconds = (Days * 86400.0) + Tod;
                    retVal = new Double(Sign == -1.0  ? -seconds : seconds);
                }
            }
        }

        return retVal;
    }
}
