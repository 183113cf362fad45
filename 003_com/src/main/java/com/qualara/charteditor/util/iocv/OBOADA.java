/*
 * Formats a Double date value as day, month and year text for four date output formats, each with
 * its own field order and separator. OBDTEX splits the value into year, month and day. The width
 * then decides between two- and four-digit years, or a "*" when the date cannot fit. MessageFormat
 * assembles the parts.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.MessageFormat;

/**
 * <code>OBOADA</code> is an IOCV for converting
 * instances of <tt>Double</tt> into date strings
 */
public class OBOADA
    extends IOCVWorker

{
    /**
     * Argument indexes are fixed as 0 for day, 1 for month and 2 for year; the four patterns only
     * reorder them and change the separator.
     */
    static private final String kSortableDate  = "{2}/{1}/{0}";
    static private final String kAmurikanDate  = "{1}/{0}/{2}";
    static private final String kEuropeanDate  = "{0}.{1}.{2}";
    static private final String kDate          = "{0}-{1}-{2}";

    /**
     */
    public OBOADA(IFactory pIFactory)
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

        if (src instanceof Double && (fmt == IFormat.SPSS_FMT_ADATE ||
                                      fmt == IFormat.SPSS_FMT_SDATE ||
                                      fmt == IFormat.SPSS_FMT_EDATE ||
                                      fmt == IFormat.SPSS_FMT_DATE)) {

            // A non-null result from Functions.isOBOSP is returned unchanged and skips all date
            // formatting.
            ret = Functions.isOBOSP(((Double)src).doubleValue(),ioc.getWidth(),
                                    ioc.getDecimals(),ioc.getIOCVSettings());
            if (ret != null)
                return ret;

            int width = ioc.getWidth();

            OBDTEX od = new OBDTEX(src);
            int year = od.getYear();
            int month = od.getMonth();
            int day = od.getDay();

            boolean has2DigitYear = Functions.is2DigitYear(year,ioc.getIOCVSettings().getEpoch());

            // Gives "*" in three cases: the year is outside 0 to 9999, the width is below 8, or
            // the width is below 10 and the epoch does not count the year as two-digit.
            if ((year < 0) || (year > 9999) || (!has2DigitYear && width < 10) ||
                (width < 8)) {
                ret = new String("*");
                return ret;
            }

            // Widths 8 and 9 keep only two digits, so 2003 becomes 3, which is later printed as
            // "03".
            if (width < 10)
                year = year % 100;

            String dateFormat = kDate;
            if (fmt == IFormat.SPSS_FMT_ADATE)
                dateFormat = kAmurikanDate;
            if (fmt == IFormat.SPSS_FMT_SDATE)
                dateFormat = kSortableDate;
            if (fmt == IFormat.SPSS_FMT_EDATE)
                dateFormat = kEuropeanDate;

            StringBuffer sb = new StringBuffer();

            // format 20 shows the month by name
            Object m;
            // Only the plain DATE format puts findMonth's value in the month slot; the others
            // print the month number.
            if (fmt == IFormat.SPSS_FMT_DATE)
                m = Functions.findMonth(month);
            else
                m = new Integer(month);

            Object [] arr = new Object[3];
            arr[0] = new Integer(day);
            arr[1] = m;
            arr[2] = new Integer(year);

            MessageFormat mf = new MessageFormat(dateFormat);
            DecimalFormat yFormat = null;
            // Years above 99 use four digits and smaller ones are padded to two. Day and month
            // keep MessageFormat's default number formatting without padding. So EDATE for 4 July
            // 2003 at width 8 gives "4.7.03", provided the epoch counts 2003 as two-digit.
            if (year > 99)
                yFormat = new DecimalFormat("0000");
            else
                yFormat = new DecimalFormat("00");
            // The year format is set by argument index rather than element index, because the year
            // sits at a different position in each pattern.
            mf.setFormatByArgumentIndex(2,yFormat);

            mf.format(arr,sb,new FieldPosition(DateFormat.YEAR_FIELD));

            ret = new String(sb);
        }

        return ret;
    }
}
