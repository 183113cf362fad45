/*
 * Parses a quarter-and-year string such as "3 Q 1998" into a numeric date for the quarter-year
 * input format and returns it as a Double. A source that is not a String, or any other format,
 * gives null. Tokens are read in a fixed order: the quarter number, the letter Q, then the year.
 * Whitespace tokens before each of them are skipped, and tokens after the year are never read. A
 * missing value short-circuits to the settings' system-missing value.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * A <code>OBIQYR</code> object is an IOCV that
 * is responsible for converting a quarter and year string
 * into a date value in seconds.
 */
public class OBIQYR extends IOCVWorker
{
    /**
     */
    public OBIQYR(IFactory pIFactory)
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

        if (src instanceof String && fmt == IFormat.SPSS_FMT_QYR)  {
            String val = (String)src;
            double timeval;
            ITokenizer tokenizer = new Tokenizer(val);
            IToken token = tokenizer.nextElement();
            // The epoch is used only to widen two-digit years and as an input to YRMODA.
            Epoch epoch = ioc.getIOCVSettings().getEpoch();

            if (Functions.isMissingValue(val)) {
                timeval = ioc.getIOCVSettings().getSystemMissing();
            }
            else {
                int part;

                // token types: 1 number, 2 string, 3 skipped
                while (token.type() == IToken.whiteSpace)
                    token = tokenizer.nextElement();
                if (token.type() != IToken.number)
                    throw new IOCVException(this,"Invalid_Date",null);
                part = token.asInt();
                if ((1 > part) || (part > 4))
                    throw new IOCVException(this,"Invalid_Quarter",null);

                token = tokenizer.nextElement();
                while (token.type() == IToken.whiteSpace)
                    token = tokenizer.nextElement();
                if (token.type() != IToken.string)
                    throw new IOCVException(this,"Invalid_Quarter",null);
                if (!token.asString().equalsIgnoreCase("Q"))
                    throw new IOCVException(this,"Invalid_Date",null);

                // Maps the quarter to its first month: quarter 1 gives 1, 2 gives 4, 3 gives 7 and
                // 4 gives 10.
                int month = 1 + (part-1) * 3;
                token = tokenizer.nextElement();
                while (token.type() == IToken.whiteSpace)
                    token = tokenizer.nextElement();
                if (token.type() != IToken.number)
                    throw new IOCVException(this,"Invalid_Year",null);
                part = token.asInt();
                // Only years 0 to 99 go through Year4 with the epoch, so "98" is widened while
                // 1998 is kept as typed; both then face the same validity check.
                if ((0 <= part) && (part <= 99))
                    part = Functions.Year4(part,epoch);
                if (!Functions.isYearValid(part))
                    throw new IOCVException(this,"Invalid_Year",null);

                // The date is always the first day of the quarter's first month, and YRMODA's
                // result is treated as days. A result below 1 is rejected; otherwise it is scaled
                // by 86400 seconds per day. For example, "3 Q 1998" becomes YRMODA(1998, 7, 1,
                // epoch) times 86400.
                double date = Functions.YRMODA(part,month,1,epoch);
                if (date >= 1.0)
                    timeval = date * 86400.0;
                else
                    throw new IOCVException(this,"Invalid_Date",null);
            }

            ret = new Double(timeval);
        }

        return ret;
    }

}
