/*
 * Works out a base date once per instance and keeps its year and day of year in public fields.
 * setBase picks the date on its first call: a noon zero date when times are hidden, or a midnight
 * zero time when they are shown. A zero value that is already set, for example through its setter,
 * is used as it is.
 */
package com.qualara.vis.util.format;

import java.util.Calendar;
import java.util.Date;

public final class DateBaseSynchronization {

    private Date zeroDate;
    private Date zeroTime;

    public int baseYear;
    public int baseDay;
    public Date baseDate;

    private Boolean baseShowTime;

    public Date getZeroDate() {
        return this.zeroDate;
    }

    public void setZeroDate(Date date) {
        this.zeroDate = date;
    }

    public Date getZeroTime() {
        return zeroTime;
    }

    public void setZeroTime(Date zeroTime) {
        this.zeroTime = zeroTime;
    }

    public int getBaseYear() {
        return baseYear;
    }

    public int getBaseDay() {
        return baseDay;
    }

    public void setBase(Calendar cal, Date date, boolean baseShowTime) {
        // Once baseDate is set, later calls change nothing, even if they pass a different
        // baseShowTime.
        if (baseDate == null) {
            if (!baseShowTime) {
                if (getZeroDate() == null) {
                    cal.setTime(date);
                    // Only the hour is changed, so 09:30:15 becomes 12:30:15.
                    cal.set(Calendar.HOUR_OF_DAY, 12);
                    setZeroDate(cal.getTime());
                }
                baseDate = getZeroDate();
            } else {
                if (getZeroTime() == null) {
                    cal.setTime(date);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // The calendar adjusted to midnight is what is stored as the base time.
                    setZeroTime(cal.getTime());
                }
                baseDate = getZeroTime();
            }
            // The caller's calendar is left set to the base date.
            cal.setTime(baseDate);
            baseYear = cal.get(Calendar.YEAR);
            baseDay = cal.get(Calendar.DAY_OF_YEAR);
        }
    }
}
