/*
 * Formats a Double as plain decimal text for the F and E output formats, which both take the same
 * path. It uses at most the spec's decimal count and no grouping, and falls back to
 * Double.toString when that text exceeds the width. A non-null isOBOSP result is returned as is,
 * and other sources or formats give null.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * <code>OBOF</code> is an IOCV that converts a Double
 * into a <tt>String</tt> using the decimal format
 */
public class OBOF extends IOCVWorker
{
    /**
     */
    public OBOF(IFactory pIFactory)
    {
        super(pIFactory);
    }


    /**
     */
    public Class getSpec()
        throws ClassNotFoundException
    {
        return Class.forName("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
    }


    /**
     */
    public Object create(Object pIn)
        throws Exception
    {
        String ret = null;
        IOConverterSpec ioc = (IOConverterSpec)pIn;
        Object src = ioc.getSource();

        if (src instanceof Double &&
            (ioc.getFormat() == IFormat.SPSS_FMT_F ||
             ioc.getFormat() == IFormat.SPSS_FMT_E)) {

            double dbl = ((Double)src).doubleValue();
            ret = Functions.isOBOSP(dbl,ioc.getWidth(),ioc.getDecimals(),
                                    ioc.getIOCVSettings());
            if (ret == null) {
                // Uses the default locale's symbols, drops trailing zeros and rounds half-even.
                // With 2 decimals, 2.5 gives "2.5" and 1234.5678 gives "1234.57".
                NumberFormat nf = new DecimalFormat();
                nf.setMaximumFractionDigits(ioc.getDecimals());
                nf.setGroupingUsed(false);

                String str = nf.format(dbl);
                int len = str.length();
                // The fallback text is used whatever its length: at width 5, 1234.5678 gives
                // "1234.5678".
                if (len > ioc.getWidth())
                    str = new String(((Double)src).toString());

                ret = str;
            }
        }

        return ret;
    }
}
