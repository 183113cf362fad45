/*
 * Converts SPSS DTIME text to a Double count of seconds, and returns null for other formats or
 * non-String sources. Missing values map to the system-missing value from the settings. Otherwise
 * the leading number gives the days. The remaining tokens are rejoined and passed through
 * IOCVFactory as a TIME-format spec, and the two parts are combined into one total.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

public class OBIDTM extends IOCVWorker {
    public OBIDTM( IFactory factory ) {
        super( factory );
    }

    public Class getSpec() throws ClassNotFoundException {
        return  Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec" );
    }


    public Object create( Object input ) throws Exception {
        Double retVal    = null;
        IOConverterSpec spec = (IOConverterSpec)input;
        int format = spec.getFormat();
        Object source = spec.getSource();

        if (source instanceof String) {
            if (format == IFormat.SPSS_FMT_DTIME) {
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
                        // The offending token text goes into the exception arguments so the
                        // message can show it.
                        throw new IOCVException(this, "Invalid_Date_Time", args);
                    }

                    // Process the days if any.
                    double Sign = 1.0;
                    double Days = token.asDouble();

                    // Keep track of negative numbers

                    if (Days < 0.0) {
                        // The sign is kept apart so the time of day is added to the absolute day
                        // count, and then the whole total is negated.
                        Sign = -1.0;
                        Days = -Days;
                    }

                    // Generate the time spec and allow that module to handle this piece of data

                    StringBuffer buffer = new StringBuffer();
                    // Every remaining token, including any whitespace or delimiters after the
                    // days, is appended verbatim, so the width given to Format is the length of
                    // this rebuilt text.
                    while ( tokenizer.hasMoreElements() ) {
                        token  = tokenizer.nextElement();
                        buffer.append( token.asString() );
                    }

                    // Use same decimals as spec

                    Format fmt = new Format(IFormat.SPSS_FMT_TIME, buffer.length(), spec.getDecimals());

                    InputConverterSpec inSpec = new InputConverterSpec(fmt,
                                                                 spec.getIOCVSettings(), 
                                                                 buffer.toString() );

                    // Convert the time string to seconds
                    
                    Object result = IOCVFactory.getInstance().create(inSpec);
                    // Any result from the time conversion that is not a Double, including null, is
                    // reported as an invalid time.
                    if (!(result instanceof Double)) {
                        throw new IOCVException(this, "Invalid_Time", null);
                    }

                    // Convert the days to seconds, including fractional days
                    
                    double Tod = ((Double) result).doubleValue();
                    // Example: if the first token's value is -1 and the time part yields 43200,
                    // then seconds is 86400 + 43200 = 129600 and the result is -129600, not
                    // -43200.
                    double seconds = (Days * 86400.0) + Tod;
                    retVal = new Double(Sign == -1.0  ? -seconds : seconds);
                }
            }
        }

        return retVal;
    }
}
