package com.qualara.charteditor.util.iocv;

import java.time.LocalDate;

/**
 * Breaks an internal date value into its year, month, day and time of day. An internal date counts the
 * seconds since the start of 14 October 1582 (day 0 of YRMODA), in the Gregorian calendar.
 */
public class OBDTEX {

    private static final LocalDate kDayZero = LocalDate.of(1582, 10, 14);
    private static final double kSecondsPerDay = 86400.0;

    private final int fYear;
    private final int fMonth;
    private final int fDay;
    private final int fHours;
    private final int fMinutes;
    private final double fSeconds;

    /**
     * @param source  the internal date, a Double (seconds)
     */
    public OBDTEX(final Object source) {
        // The source must be a Number, or this throws ClassCastException.
        final double seconds = ((Number) source).doubleValue();
        // Floor, not truncation, so seconds before day zero fall on an earlier day with a positive
        // time. For example, -1 gives 13 October 1582, 23:59:59.
        final double days = Math.floor(seconds / kSecondsPerDay);
        final LocalDate date = kDayZero.plusDays((long) days);
        fYear = date.getYear();
        fMonth = date.getMonthValue();
        fDay = date.getDayOfMonth();
        final double time = seconds - days * kSecondsPerDay;
        fHours = (int) (time / 3600);
        fMinutes = (int) ((time - fHours * 3600) / 60);
        // The seconds keep their fraction. For example, a time of 3661.5 gives 1 hour, 1 minute,
        // 1.5 seconds.
        fSeconds = time - fHours * 3600 - fMinutes * 60;
    }

    public int getYear() {
        return fYear;
    }

    /** The month, 1 to 12. */
    public int getMonth() {
        return fMonth;
    }

    /** The day of the month, 1 to 31. */
    public int getDay() {
        return fDay;
    }

    public int getHours() {
        return fHours;
    }

    public int getMinutes() {
        return fMinutes;
    }

    /** The seconds of the minute, with their fraction. */
    public double getSeconds() {
        return fSeconds;
    }
}
