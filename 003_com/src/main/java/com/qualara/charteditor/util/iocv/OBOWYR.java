package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.MessageFormat;

/** This is a OBOWYR visual converter */
public class OBOWYR extends IOCVWorker {

	/** pass through to base class */
	public OBOWYR (IFactory aFactory) {
		super (aFactory);
	}
	/** returns the IOutputConverterSpec class. */
	public java.lang.Class getSpec () throws ClassNotFoundException {
        return Class.forName ("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
	}

    /**
     * Return     A String representation of a date in the format "W WK YY" or "W WK YYYY".
     * Parameters:
     *     aParam     an IOConverterSpec object.
     * Precondition:     Parameter must not be null.
     * Algorithm:
     *  [ Functions.isOBOSP decides whether the value is output as a special string. ]
     *  [ Uses the OBDTEX to break the date into pieces. ]
     *   Handles 2 digit years (and '*'s for those that can't fit).
     *   Finds the Julian day of year, JDay, from the date. Determines the week (JDay - 1) / 7 + 1.
     *   Then builds the string from the week and the year with " WK " between them.
     *  [ If the input is valid: returns the formatted string otherwise a string of '*'s as wide as the width. ]
     */

    public Object create (Object aParam) throws Exception {
        String lResult = null;
        IOConverterSpec lSpec = (IOConverterSpec) aParam;
        Object lSourceObject = lSpec.getSource();
        int lFormat = lSpec.getFormat();

        if ((lSourceObject instanceof Double) && (lFormat == IFormat.SPSS_FMT_WKYR)) {
            int lWidth = lSpec.getWidth();
            lResult = Functions.isOBOSP(((Double)lSourceObject).doubleValue(), lWidth, lSpec.getDecimals(), lSpec.getIOCVSettings());
            if (lResult == null) {
                // No check for less than one day is made here, unlike the other date converters.
                OBDTEX lDateComponents = new OBDTEX (lSourceObject);
                Epoch lEpoch = lSpec.getIOCVSettings().getEpoch();

                int lYear = lDateComponents.getYear();
                int lMonth = lDateComponents.getMonth();
                int lDay = lDateComponents.getDay();
                StringBuffer lBuffer = new StringBuffer();

                // is it a 4 digit year ?
                // is it a 2 digit year and valid ?
                // is it a minimum of 8 characters
                if (   (lYear < 0 || lYear > 9999) || (( lWidth < 10) && ( !Functions.is2DigitYear( lYear, lEpoch)) ) || (lWidth < 8)) {
                    for (int k = 0; k < lWidth; k++)
                        lBuffer.append('*');
                } else {

                    int lJulianDay = Functions.JDay(lYear, lMonth, lDay);
                    // Days 1-7 fall in week 1, so day 45 gives (45-1)/7+1 = 7.
                    int lWeek        = (lJulianDay - 1) / 7 + 1;

                    Integer[] lArgs = new Integer[2];
                    lArgs[0] = new Integer(lWeek);

                    DecimalFormat lFormat2;

                    if (lWidth < 10) {/* 2 digit year */
                        lYear %= 100;
                        lFormat2 = new DecimalFormat("00");
                    }
                    else
                        lFormat2 = new DecimalFormat("0000");

                    lArgs[1] = new Integer(lYear);
                    MessageFormat lMsgFmt = new MessageFormat("{0} WK {1}");
                    lMsgFmt.setFormat(1,lFormat2);
                    // The FieldPosition only asks for the position of a field; it does not change
                    // the text that is appended.
                    lMsgFmt.format(lArgs, lBuffer, new FieldPosition(1));
                }
                lResult = new String(lBuffer);
            }
        }
        return lResult;
    }
}
