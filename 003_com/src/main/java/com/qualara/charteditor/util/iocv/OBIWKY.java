/*
 * Parses "week WK year" strings such as "12 WK 1998" into a date Double for the first day of that
 * week, counting from the start of the year. Tokens are read in a fixed order: the week number,
 * the word WK, then the year. Whitespace is skipped before each, and later tokens are ignored.
 * OBCLDR turns the year and day of year into a month and day. YRMODA then turns those into a day
 * value, which is scaled to seconds.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * A <code>OBIWKY</code> object is an IOCV that
 * is responsible for converting a week and year string
 * into a date value in seconds.
 */
public class OBIWKY extends IOCVWorker
{
    /**
     */
    public OBIWKY(IFactory pIFactory)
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

        if (src instanceof String && fmt == IFormat.SPSS_FMT_WKYR)  {
            String val = (String)src;
            double timeval;

            if (Functions.isMissingValue(val)) {
                timeval = ioc.getIOCVSettings().getSystemMissing();
            }
            else {
                ITokenizer tokenizer = new Tokenizer(val);
                IToken token = tokenizer.nextElement();
                int part;
                Epoch epoch = ioc.getIOCVSettings().getEpoch();

                // token types: 1 number, 2 string, 3 skipped
                while (token.type() == IToken.whiteSpace)
                    token = tokenizer.nextElement();
                if (token.type() != IToken.number)
                    throw new IOCVException(this,"Invalid_Week",null);
                part = token.asInt();
                // Week numbers from 1 to 53 are accepted.
                if ((1 > part) || (part > 53))
                    throw new IOCVException(this,"Invalid_Year",null);

                token = tokenizer.nextElement();
                while (token.type() == IToken.whiteSpace)
                    token = tokenizer.nextElement();
                if (token.type() != IToken.string)
                    throw new IOCVException(this,"Invalid_Year",null);
                // The token is upper-cased before comparing, so "wk" and "Wk" also match.
                if (!token.asString().toUpperCase().equals("WK"))
                    throw new IOCVException(this,"Invalid_Week",null);

                token = tokenizer.nextElement();
                while (token.type() == IToken.whiteSpace)
                    token = tokenizer.nextElement();
                if (token.type() != IToken.number)
                    throw new IOCVException(this,"Invalid_Week",null);
                // Every year number is passed through Year4 with the epoch, not only values 0 to
                // 99 as in the quarter converter.
                int year = Functions.Year4(token.asInt(),epoch);
                if (!Functions.isYearValid(year))
                    throw new IOCVException(this,"Invalid_Year",null);

                // Week n starts on day (n-1)*7+1: week 1 gives day 1, week 12 gives day 78 and
                // week 53 gives day 365.
                int dayOfYear = (part - 1) * 7 + 1;
                OBCLDR cal = new OBCLDR(year,dayOfYear);

                int day = cal.getDay();
                int month = cal.getMonth();
                // The day value from YRMODA is multiplied by 86400 seconds per day.
                timeval = Functions.YRMODA(year,month,day,epoch) * 86400.0;
            }

            ret = new Double(timeval);
        }

        return ret;
    }

}
