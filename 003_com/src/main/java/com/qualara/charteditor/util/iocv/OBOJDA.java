package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/** This is a OBOJDA visual converter */
public class OBOJDA extends IOCVWorker {

    private static char[] kFillCharacter = {'*'};
    private static char kDecimalSeparator = '.';

    /** pass through to base class */
    public OBOJDA(IFactory aFactory) {
        super(aFactory);
    }

    /** returns the IOutputConverterSpec class. */
    public java.lang.Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
    }

    /**
     * Return     A String representation of a date in the format "YYYY.DDD" or "YY.DDD";
     *            the separator is left out when the width leaves no room for it.
     * Parameters:
     *     aParam     an IOConverterSpec object.
     * Precondition:     Parameter must not be null.
     * Exceptions:
     *     IOCVException'     Invalid_Internal_Date' if the value is less than one day.
     * Algorithm:
     *  [ Functions.isOBOSP decides whether the value is output as a special string. ]
     *   Throws an exception if the value is less than one day.
     *  [ Uses the OBDTEX to break the date into pieces. ]
     *   Handles 2 digit years (and '*'s for those that can't fit).
     *   Calculates the suffix from the julian day of the year.
     *  [ If the input is valid returns the julian date otherwise returns the '*'s. ]
     */
    public Object create(Object aParam) throws Exception {
        String lResult = null;
        IOConverterSpec lSpec = (IOConverterSpec)aParam;
        Object lSourceObject = lSpec.getSource();
        int lFormat = lSpec.getFormat();

        // Only a Double source with format 24 is converted; for anything else null is returned.
        if ((lSourceObject instanceof Double) && ( lFormat == IFormat.SPSS_FMT_JDATE)) {
            double lDateVal = ((Double)lSourceObject).doubleValue();
            String lIsStar = null;
            int lWidth = lSpec.getWidth();
            lIsStar = Functions.isOBOSP(lDateVal, lWidth , lWidth, lSpec.getIOCVSettings());

            //Only format the date when isOBOSP gave no result.
            if (lIsStar == null) {
                // 86400 is the number of seconds in one day; any value below it is rejected rather
                // than broken into date parts.
                if (lDateVal < 86400.0) {
                    Object args[] = {lSourceObject};
                    throw new IOCVException(this, "Invalid_Internal_Date", args);
                }

                OBDTEX lDateComponents = new OBDTEX(lSourceObject);
                int lYear = lDateComponents.getYear();
                int lMonth = lDateComponents.getMonth();
                int lDay = lDateComponents.getDay();

                //If year is greater than 9999 or negative or the width is <5 or the width is < 7 and the year is not a valid 2 digit year
                //force lIsStar to be the string of "*"s with length = the width. Otherwise continue.
                if ((lYear < 0 || lYear > 9999) || (lWidth < 5) || (( lWidth < 7) && ( !Functions.is2DigitYear( lYear, lSpec.getIOCVSettings().getEpoch())))) {
                    // The fill is exactly as long as the width, so a width of 0 gives an empty
                    // string and never throws.
                    StringBuffer lFill = new StringBuffer();
                    for (int k = 0; k < lWidth; k++)
                        lFill.append(OBOJDA.kFillCharacter[0]);
                    lIsStar = new String(lFill);
                }
                else {
                    String lYearString;
                    // The full year is used from a width of 7 upwards; the separator is added only
                    // above 7, so 2023 on day 45 gives "2023045" at width 7 and "2023.045" at
                    // width 8.
                    if (lWidth >= 7) {
                        lYearString = String.valueOf( lYear);
                        if (lWidth > 7)
                            lYearString += kDecimalSeparator;
                    } else /* ( lWidth < 7) */ {
                        // With a width of 5 or 6 only the last two digits of the year are kept, so
                        // 2023 becomes "23" and the result is "23.045" at width 6 or "23045" at
                        // width 5.
                        lYearString = new DecimalFormat("00").format(lYear % 100);
                        if ( lWidth > 5)
                            lYearString +=  kDecimalSeparator;
                    }

                    int lJulianDay = Functions.JDay(lYear, lMonth, lDay);

                    // The pattern pads the day of the year to at least three digits, so day 5
                    // becomes "005" and the suffix is always three wide.
                    DecimalFormat lJulianDayFormat = new DecimalFormat("#000");
                    StringBuffer lJulianDayString = new StringBuffer(3);
                    lJulianDayFormat.format(lJulianDay, lJulianDayString, new FieldPosition(0));

                   lIsStar = lYearString + lJulianDayString;

                }

            }

            lResult = lIsStar;
        }

        return lResult;
    }
}
