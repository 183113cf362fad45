/*
 * Converts a weekday name into its day number, 1 for Sunday through 7 for Saturday, returned as a
 * Double. It looks up the first two letters of the first token in a static table. A missing value
 * gives system-missing, and a non-String source or another format gives null.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.util.Hashtable;

/**
 * A <code>OBIWKD</code> object is an IOCV that
 * is responsible for converting a weekday name
 * into its day number.
 */
public class OBIWKD extends IOCVWorker
{
    /**
     * Keys are two upper-case letters, so every lookup key must be upper-cased before use.
     */
    private static Hashtable fTable;

    static {
        fTable = new Hashtable();
        fTable.put("SU",new Integer(1));
        fTable.put("MO",new Integer(2));
        fTable.put("TU",new Integer(3));
        fTable.put("WE",new Integer(4));
        fTable.put("TH",new Integer(5));
        fTable.put("FR",new Integer(6));
        fTable.put("SA",new Integer(7));
    }


    /**
     */
    public OBIWKD(IFactory pIFactory)
    {
        super(pIFactory);
    }

    /**
     */
    public Class getSpec()
        throws ClassNotFoundException
    {
        return Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec");
    }

    /**
     */
    public Object create(Object pIn)
        throws Exception
    {
        Double ret = null;
        IOConverterSpec ioc = (IOConverterSpec)pIn;
        int fmt = ioc.getFormat();
        Object src = ioc.getSource();

        if (src instanceof String && fmt == IFormat.SPSS_FMT_WKDAY) {
            String val = (String)src;
            double timeval;

            if (Functions.isMissingValue(val)) {
                timeval = ioc.getIOCVSettings().getSystemMissing();
            }
            else {
                ITokenizer tokenizer = new Tokenizer(val);
                // Only the first token is examined, and leading blanks are not skipped, so the
                // input must begin with a string token.
                IToken token = tokenizer.nextElement();

                // token type 2 is a string
                if (token.type() != IToken.string)
                    throw new IOCVException(this, "Invalid_Day", null);
                // The first two characters are upper-cased, so "monday", "Mo" and "MON" all give
                // 2; the rest of the word is not checked.
                String key = token.asString().substring(0, 2).toUpperCase();
                Integer tval = (Integer)fTable.get(key);
                if (tval == null)
                    throw new IOCVException(this, "Invalid_Day", null);
                timeval = tval.doubleValue();
            }

            ret = new Double(timeval);
        }

        return ret;
    }

}
