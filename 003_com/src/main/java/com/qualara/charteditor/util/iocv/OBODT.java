/*
 * Formats a Double holding seconds as datetime text of the form year-month-day, "T",
 * hours:minutes, adding seconds and a fraction as the width and decimals allow. A non-null isOBOSP
 * result is returned directly. Values under one day raise an error, and widths under 17 give "*".
 * OBDTEX splits the value into fields, and MessageFormat pads each one.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.MessageFormat;

/**
 * <code>OBODT</code> is an IOCV that converts a Double
 * into a <tt>String</tt> of datetime format.
 */
public class OBODT extends IOCVWorker
{
    /**
     * The constructor
     */
    public OBODT(IFactory pIFactory)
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
        int fmt = ioc.getFormat();

        if (src instanceof Double && (fmt == IFormat.SPSS_FMT_DATE_TIME)) {
            double dbl = ((Double)src).doubleValue();

            int width = ioc.getWidth();
            int decimals = ioc.getDecimals();
            ret = Functions.isOBOSP(dbl,width,decimals,ioc.getIOCVSettings());
            if (ret != null)
                return ret;

            // the smallest possible number of
            // seconds for an internal value to form
            // a datetime format is 86400.0 
            if (dbl < 86400.0) {
                Object [] arr = {src};

                throw new IOCVException(this,"Invalid_Internal_Date",arr);
            }

            // "yyyy-MM-ddTHH:mm" is 16 characters, so 17 is the smallest width accepted here.
            if (width < 17) {
                ret = new String("*");
                return ret;
            }

            OBDTEX od = new OBDTEX(src);
            StringBuffer sb = new StringBuffer();

            Functions.findMonth(od.getMonth());

            Object [] arr = new Object[6];
            arr[0] = new Integer(od.getYear());
            arr[1] = new Integer(od.getMonth());
            arr[2] = new Integer(od.getDay());
            arr[3] = new Integer(od.getHours());
            arr[4] = new Integer(od.getMinutes());
            arr[5] = new Double(od.getSeconds());

            MessageFormat mf = null;

            String dts = "{0}-{1}-{2}T{3}:{4}";

            DecimalFormat sf = new DecimalFormat("00.");
            // Width 17 shows no seconds. Widths 18 to 20, or zero decimals, show whole seconds.
            // Width 21 or more with decimals shows that many fraction digits, so width 22, 2
            // decimals and 5.25 seconds end in ":05.25".
            if (width < 18)
                dts = "{0}-{1}-{2}T{3}:{4}";
            else {
                dts = "{0}-{1}-{2}T{3}:{4}:{5}";
                if ( !(width < 21 || decimals == 0) ) {
                    sf.setMaximumFractionDigits(decimals);
                    sf.setMinimumFractionDigits(decimals);
                } else {
                    sf.setMaximumFractionDigits(0);
                    // The pattern "00." shows the decimal point by default; turning it off here
                    // prevents output like "05.".
                    sf.setDecimalSeparatorAlwaysShown(false);
                }
            }

            mf = new MessageFormat(dts);
            // Element indexes equal argument indexes because the pattern lists them in order; the
            // year gets four digits and the other fields two.
            mf.setFormat(0,new DecimalFormat("0000"));
            mf.setFormat(1,new DecimalFormat("00"));
            mf.setFormat(2,new DecimalFormat("00"));
            mf.setFormat(3,new DecimalFormat("00"));
            mf.setFormat(4,new DecimalFormat("00"));
            mf.setFormat(5,sf);

            mf.format(arr,sb,new FieldPosition(DateFormat.YEAR_FIELD));

            ret = new String(sb);
        }

        return ret;
    }
}
