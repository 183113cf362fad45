package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.MessageFormat;

/** This is a OBOQMO visual converter */
public class OBOQMO extends IOCVWorker {

    private static char[] kFillCharacter = {'*'};
    private static char kDecimalSeparator = '.';
    static private String kQuarter = " Q";

    /** pass through to base class */
    public OBOQMO(IFactory aFactory) {
        super(aFactory);
    }

    /** returns the IOutputConverterSpec class. */
    public java.lang.Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
    }

    /**
     * Return     A String representation of a date as "<month> YY", "<month> YYYY", "N Q YY" or "N Q YYYY".
     * Parameters:
     *     aParam     an IOConverterSpec object.
     * Precondition:     Parameter must not be null.
     * Exceptions:
     *     IOCVException'     Invalid_Internal_Date' if the value is less than one day.
     * Algorithm:
     *  [ Functions.isOBOSP decides whether the value is output as a special string. ]
     *   Throws an exception if the value is less than one day.
     *  [ Uses the OBDTEX to break the date into pieces. ]
     *   Handles 2 digit years (and a '*' for those that can't fit).
     *  [ For a quarter calculates (month - 1) / 3 + 1 followed by " Q". ]
     *  [ For a month looks up the month name. ]
     *  [ If the input is valid: returns the 2 or 4 digit year form, depending on the width, otherwise returns "*". ]
     */
     public Object create(Object aParam) throws Exception {
        String lResult = null;
        IOConverterSpec lSpec = (IOConverterSpec)aParam;
        Object lSourceObject = lSpec.getSource();
        int lFormat = lSpec.getFormat();

        if ((lSourceObject instanceof Double) && ( lFormat == IFormat.SPSS_FMT_QYR || lFormat == IFormat.SPSS_FMT_MOYR)) {
            double lDateVal = ((Double)lSourceObject).doubleValue();
            String lIsStar = null;

            int lWidth = lSpec.getWidth();
            lIsStar = Functions.isOBOSP(lDateVal, lWidth , lWidth, lSpec.getIOCVSettings());

            //Only format the date when isOBOSP gave no result.
            if (lIsStar == null) {
                if (lDateVal < 86400.0) {
                    Object args[] = {lSourceObject};
                    throw new IOCVException(this, "Invalid_Internal_Date", args);
                }

                OBDTEX lDateComponents = new OBDTEX(lSourceObject);
                int lYear = lDateComponents.getYear();
                int lMonth = lDateComponents.getMonth();
                // The day is read here but its value is never used.
                lDateComponents.getDay();

                //If year is greater than 9999 or negative or the width is < 8 and the year is not a valid 2 digit year
                //or the width is <6 force lIsStar to be a single "*". Otherwise continue.
                if (   (lYear < 0 || lYear > 9999) || (( lWidth < 8) && ( !Functions.is2DigitYear( lYear, lSpec.getIOCVSettings().getEpoch())) ) || (lWidth < 6))
                    lIsStar = new  String( "*");
                else {
                    MessageFormat lMessageFormat = new MessageFormat("{0} {1}");
                    if ( lWidth < 8)/* 2 digit year */
                    {
                        // Below a width of 8 only the last two digits of the year are shown, so
                        // 1998 becomes 98.
                        lYear %= 100;
                        lMessageFormat.setFormat(1, new DecimalFormat("00"));
                    } else
                        lMessageFormat.setFormat(1,new DecimalFormat("0000"));

                    Double lQuarterDouble = null;
                    String lMonthString = null;

                    // Format 28 uses the month name and format 29 uses the quarter.
                    if ( lFormat == IFormat.SPSS_FMT_MOYR)
                        lMonthString = new String(Functions.findMonth( lMonth));
                    else {
                        // This maps months 1-3 to quarter 1 and months 10-12 to quarter 4; for
                        // example month 5 gives (5-1)/3+1 = 2, so the text is "2 Q".
                        lMonthString = String.valueOf((lMonth - 1)/ 3 + 1);
                        lMonthString += kQuarter;/* append 'Q' to quarter */
                     }

                     Object quarterMonthPairObjs[] = {lMonthString, new Double((double)lYear)};
                     /* format */
                     StringBuffer lBuffer = new StringBuffer(lWidth);
                     lMessageFormat.format(quarterMonthPairObjs, lBuffer, new FieldPosition(0));
                     lIsStar = new String(lBuffer);
                }
            }


            lResult = lIsStar;
        }
        return lResult;

    }
}
