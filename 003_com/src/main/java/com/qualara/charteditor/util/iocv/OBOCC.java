/*
 * Formats a Double as currency text for the comma, dollar and dot formats and for five custom
 * currency formats. The first three use fixed static settings. The custom ones look up a
 * CurrencySetting by name in the spec's settings. The chosen setting goes to OBOCD.asString with
 * the spec's width and decimals, and other sources or formats give null.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;
import com.qualara.charteditor.util.iocvfactory.ObjectNotFoundException;

/**
 * <code>OBOCC</code> is an IOCV that is responsible for
 * converting a <tt>Double</tt>-object to a currency-displayable
 * <tt>String</tt>, using the width and decimals of the spec and
 * the currency setting chosen by the format.
 */
public class OBOCC extends IOCVWorker
{
    /**
     * The order must match the format codes CCA to CCE, because create indexes this array by fmt
     * minus CCA.
     */
    static private String currencyName [] = {
        "CCA",
        "CCB",
        "CCC",
        "CCD",
        "CCE"
    };

    /**
     * Built once and shared by every call. In OBOCD a decimal-separator value of 1 gives ","
     * grouping with a "." decimal point, and any other value gives the reverse.
     */
    static private CurrencySetting kCommaSettings;
    static private CurrencySetting kDollarSettings;
    static private CurrencySetting kDotSettings;

    static {
        kCommaSettings = new CurrencySetting();
        kCommaSettings.setDecimalSeparator(1);

        kDollarSettings = new CurrencySetting("$","","-$","",
                                              1);

        kDotSettings = new CurrencySetting();
        kDotSettings.setDecimalSeparator(0);
    }

    /**
     */
    public OBOCC(IFactory pIFactory)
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

    private boolean isCCFormat(int pInt)
    {
        // The range test relies on CCA to CCE being contiguous codes that line up with the five
        // names.
        return (pInt >= IFormat.SPSS_FMT_CCA) && (pInt <= IFormat.SPSS_FMT_CCE);
    }

    /**
     */
    public Object create(Object pIn)
        throws Exception
    {
        String ret = null;
        IOConverterSpec ioc = (IOConverterSpec)pIn;
        Object src = ioc.getSource();
        int fmt = ioc.getFormat();

        if (src instanceof Double &&
            (isCCFormat(fmt)
             || fmt == IFormat.SPSS_FMT_COMMA || fmt == IFormat.SPSS_FMT_DOLLAR || fmt == IFormat.SPSS_FMT_DOT)) {
            double dbl = ((Double)src).doubleValue();
            CurrencySetting cf = null;
            ret = null;
            int width = ioc.getWidth();
            int decimals = ioc.getDecimals();

            if (fmt == IFormat.SPSS_FMT_COMMA)
                cf = kCommaSettings;
            if (fmt == IFormat.SPSS_FMT_DOLLAR)
                cf = kDollarSettings;
            if (fmt == IFormat.SPSS_FMT_DOT)
                cf = kDotSettings;

            if (isCCFormat(fmt)) {
                try {
                    // For example, CCA gives index 0 and the name "CCA". A name absent from the
                    // settings turns into an IOCVException with "No_CC_Found".
                    cf = ioc.getIOCVSettings().getCurrencySetting(currencyName[fmt-IFormat.SPSS_FMT_CCA]);
                } catch (ObjectNotFoundException onfe) {
                    throw new IOCVException(this,"No_CC_Found",null);
                }
            }

            // cf is set here, since every format admitted by the outer test assigns one of the
            // static settings or a looked-up one.
            ret = OBOCD.asString(dbl,width,decimals,cf,ioc.getIOCVSettings());
        }

        return ret;
    }
}
