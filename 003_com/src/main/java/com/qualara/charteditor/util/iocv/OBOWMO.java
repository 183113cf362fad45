package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.text.DateFormatSymbols;

/** This is a OBOWMO visual converter */
public class OBOWMO extends IOCVWorker {

    private static String[] sMonths = {"January", "February", "March", "April", "May", "June",  "July", "August", "September", "October", "November", "December"};
    private static String[] sDays =  {
        "Sonntag",
        "Montag",
        "Dienstag",
        "Midwoch",
        "Donnerstag",
        "Freitag",
        "Samstag"

    };

    /** Replace the default names with the locale's month and weekday names. */
    static {
        DateFormatSymbols lDFS = new DateFormatSymbols();

        if (lDFS != null) {
            String lMonths[] = lDFS.getMonths();
            int k;
            for (k = 0; k < 12; k++)
                sMonths[k] = lMonths[k];

            String lWeekdays[] = lDFS.getWeekdays();

            for (k = 0; k < 7; k++)
                sDays[k] = lWeekdays[k + 1];
        }
    }

    /** pass through to base class */
    public OBOWMO(IFactory aFactory) {
        super(aFactory);
    }

    /** returns the IOutputConverterSpec class. */
    public java.lang.Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.util.iocv.IOutputConverterSpec");
    }

    /**
     * Return     The name of the month or of the day of the week.
     * Parameters:
     *     aParam     an IOConverterSpec object.
     * Precondition:     Parameter must not be null.
     * Exceptions:
     *    IOCVException'     Invalid_Internal_Date' if the value isn't a valid month or day.
     * Algorithm:
     *  [ Functions.isOBOSP decides whether the value is output as a special string. ]
     *  [ For a day calculates (days + 4) % 7 + 1 for a date, or takes the value itself, and looks up the weekday. ]
     *  [ For a month takes the month of a date, or the value itself, and looks up the month. ]
    */
    public Object create(Object aParam) throws Exception {
        String lResult = null;
        IOConverterSpec lSpec = (IOConverterSpec)aParam;
        Object lSourceObject = lSpec.getSource();
        int lFormat = lSpec.getFormat();

        if ((lSourceObject instanceof Double) && ((lFormat == IFormat.SPSS_FMT_WKDAY) || (lFormat == IFormat.SPSS_FMT_MONTH))) {
            int lDay   = 0;
            int lMonth = 0;

            double lDateVal = ((Double)lSourceObject).doubleValue();
            lResult = Functions.isOBOSP(lDateVal, lSpec.getWidth(), lSpec.getDecimals(), lSpec.getIOCVSettings());
            if (lResult == null) {
                if (lFormat == IFormat.SPSS_FMT_MONTH) {/* Month */
                    // A value of at least one day is treated as a date; anything smaller is read
                    // directly as a month number from 1 to 12.
                    if (lDateVal >= 86400.0) {
                        OBDTEX lDateComponents = new OBDTEX(lSourceObject);
                        lMonth = lDateComponents.getMonth();
                    }
                    else
                        lMonth = (int)lDateVal;

                    if (( 1 > lMonth) || (lMonth > 12)) {
                        Object args[] = {lSourceObject};
                        throw new IOCVException(this, "Invalid_Internal_Date", args);
                    }

                    // Months are numbered from 1, so they are shifted by one to index the array.
                    lResult = sMonths[lMonth - 1];
                } else /* Day of week */  {
                    if (lDateVal >= 86400.0)
                        lDay = ((int)(lDateVal / 86400.0) + 4) % 7 + 1;
                    else
                        lDay = (int)lDateVal;

                    if (( 1 > lDay) || (lDay > 7)) {
                        Object args2[] = {lSourceObject};
                        throw new IOCVException(this, "Invalid_Internal_Date", args2);

                    }

                    lResult = sDays[lDay - 1];
                }
            }
        }

        return lResult;
    }

}
