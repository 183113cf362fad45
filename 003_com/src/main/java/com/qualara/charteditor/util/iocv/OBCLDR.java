package com.qualara.charteditor.util.iocv;

/**
* title: OBCLDR
* description: converts a serial day number to month and day values
*/

/* OBCLDR is not a worker object */

public class OBCLDR {
    
    private int mDay;
    private int month;

    /**
     * Day is the serial day within the year, starting at 1. For example, day 60 in a non-leap year
     * gives month 3, day 1.
     */
    public OBCLDR( int year, int day ) {
        int leap = 0;
        if ( Functions.isLeapYear(year) ) {
            leap = 1;
        }
        mDay = day;

        // Days after February are shifted as if February had 30 days, so the March-based formula
        // below lines up.
        if ( mDay > (59 + leap) ) {
            mDay += (2 - leap);
        }

        // 30.55 is the average month length counted from March; the +91 offset puts March at month
        // index 3.
        month = ( mDay + 91 ) * 100 / 3055;
        mDay = ( mDay + 91 - ( month * 3055 / 100 ) );

        // This algorithm deals with March being the first month.
        // So we have to adjust accordingly.
        month -= 2;
    }

    public int getDay() {
        return mDay;
    }

    public int getMonth() {
        return month;
    }
}
