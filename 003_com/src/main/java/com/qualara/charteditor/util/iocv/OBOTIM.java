package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/** This is a OBOTIM visual converter */
public class OBOTIM extends IOCVWorker {

    private static String kTimeSeparator = ":";
    private static String kDecimalSeparator = ".";

    /** pass through to base class */
    public OBOTIM(IFactory aFactory) {
        super(aFactory);
    }

    /**
     * Returns the IOutputConverterSpec class.
     *
     * @return       The spec implementation
     *
     * @exception  ClassNotFoundException
     */
    public java.lang.Class getSpec() throws ClassNotFoundException {
        Class lClass = null;
        try {
            lClass = Class.forName("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return lClass;
    }

    /**
     * Return            A String representation of a time as "H:M", "H:M:S" or "H:M:S.F",
     *                   optionally preceded by a days part and a space.
     * Parameters:
     *      aParam     an IOConverterSpec object
     *  Preconditions:  none
     * Algorithm:
     *  1. Determine if the value is negative.
     *  2. Convert to a positive value.
     *  3. Compute the integral hours, minutes, seconds.
     *  4. Use the remaining fraction of seconds.
     *  5. Build the characters for hours, minutes, and seconds as far as the width allows.
     *  6. Add a decimal point and fractional second characters if there is room left.
     *  When nothing fits, an empty string is returned.
     */
    public Object create(Object aParam) throws Exception {
        String lResult = null;
        IOConverterSpec lSpec = (IOConverterSpec) aParam;
        Object lSourceObject = lSpec.getSource();
        int lFormat = lSpec.getFormat();

        if ((lSourceObject instanceof Double) && ((lFormat == IFormat.SPSS_FMT_TIME) || (lFormat == IFormat.SPSS_FMT_DTIME))) {
            double lDateVal = ((Double)lSourceObject).doubleValue();

            int lWidth = lSpec.getWidth();
            lResult = Functions.isOBOSP(lDateVal, lWidth, lSpec.getDecimals(), lSpec.getIOCVSettings());
            if (lResult == null) {
                String lWorkingResult = new String();
                String lFract = new String();
                int lFract2 = 0;/* number of fractional digits */
                int MAX_FRACT = 2;
                boolean lIsNegative = lDateVal < 0.0;
                double lNumber = lIsNegative ? -lDateVal : lDateVal;

                // Extract the hour minute seconds from input value.
                int lHours = (int)(lNumber / 3600.0);
                lNumber -= lHours * 3600.0;

                // After the hours are taken off, the whole seconds are truncated and split into
                // minutes and seconds; 3725.4 gives 1 h, 2 min, 5 s and leaves 0.4 as the
                // fraction.
                int lMinutes = (int)lNumber;
                lNumber -= lMinutes;

                int lSeconds = lMinutes % 60;
                lMinutes /= 60;

                // Determine the number of characters we have left.
                int lVisualSpaceLeft = lWidth - 2
                    - 1;
                if (lIsNegative)
                    lVisualSpaceLeft--;/* negative sign */

                // subtract the space taken by the days or hours digits
                int lDays = 0;
                if (lFormat == IFormat.SPSS_FMT_DTIME) {
                    lDays = lHours / 24;
                    lHours %= 24;
                    // For format 25 the day digits take the place of the hour budget; ILog10 plus
                    // 1 is the number of digits, and the 3 that is added covers the separating
                    // space and the hour digits.
                    lVisualSpaceLeft -= (Functions.ILog10(lDays) + 1/* convert log to digits */ + 3);
                } else
                    lVisualSpaceLeft -= Functions.ILog10(lHours);/* number of hours  */

                // If this happens, nothing fits and the result stays empty.
                if (lVisualSpaceLeft < 0)
                    ;

                else
                {
                    // There must be room for two more characters before the ":SS" part is shown.
                    boolean lUseSecondsPart = lVisualSpaceLeft >= 2;

                    lVisualSpaceLeft -= 2;
                    boolean lUseFractionalPart = lVisualSpaceLeft >= 2 && MAX_FRACT > 0;

                    // Compute the number of fractional digits to generate.
                    // This is the smaller of remaining space and the max allowed.
                    if (lUseFractionalPart) {
                        int lNewVisualSpaceLeft = lVisualSpaceLeft - 1;
                        // The number of fraction digits is the smaller of the space left after the
                        // decimal point and MAX_FRACT (2).
                        lFract2 = (lVisualSpaceLeft - 1 < MAX_FRACT ? (lNewVisualSpaceLeft) : MAX_FRACT);// maximum available space


                        // Decrement the visual space required.
                        lVisualSpaceLeft -= lFract2;


                        // Round at the last shown digit unless that would reach a whole second.
                           double lLsclScale = Functions.lscl10(0.5, -lFract2);
                           lNumber = (lNumber + lLsclScale < 1.0) ? lNumber + lLsclScale : lNumber;
                    }

                    // Begin building the result. lFract2 holds the desired number of fractional places.
                    if (lIsNegative)
                        lWorkingResult = "-";


                    // For the days format, append the days part.
                    if (lFormat == IFormat.SPSS_FMT_DTIME)
                        lWorkingResult = lWorkingResult + lDays + " ";/* space separates days from rest of time */


                    // Minutes and seconds are padded to two digits with zeros.
                    lWorkingResult = lWorkingResult + lHours + kTimeSeparator + (lMinutes < 10 ? "0" : "") + lMinutes;


                    if (lUseSecondsPart)
                        lWorkingResult = lWorkingResult + kTimeSeparator + (lSeconds < 10 ? "0" : "") + lSeconds;

                    if (lUseFractionalPart) {
                        lWorkingResult = lWorkingResult + kDecimalSeparator;

                        while (lFract2 > 0) {
                            lNumber *= 10.0;
                            int lDigit = (int)(lNumber);
                            lNumber -= lDigit;
                            lWorkingResult = lWorkingResult + lDigit;

                            // Decrement remaining num digits.
                            lFract2--;
                        }
                    }

                }
                lResult = lWorkingResult;
            }
        }
        return lResult;
    }

}
