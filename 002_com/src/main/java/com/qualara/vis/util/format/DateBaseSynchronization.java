package com.qualara.vis.util.format;

import java.util.Calendar;
import java.util.Date;

/**
 * furnishes the baseDate context for formatting of a date.
 * <p>
 * Once set, the base date is remembered so that later calls
 * keep using the same base.
 */
public final class DateBaseSynchronization {

    public int baseDay;
    private Date zeroDate;
    private Date zeroTime;
    public Date baseDate;
    public int baseYear;
    
    public Date getZeroDate() {
        return zeroDate;
    }

    public void setZeroDate(Date zeroDate) {
        this.zeroDate = zeroDate;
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

    /**
     * Only the first call has any effect; while baseDate is set, every later call returns at once,
     * even one with a different base or showTime.
     */
    public void setBase(Calendar calendar, Date base, boolean showTime) {
        if (this.baseDate == null) {
            if (!showTime) {
                // A zero date or zero time set beforehand takes the place of the given base.
                if (getZeroDate() == null) {
                    calendar.setTime(base);
                    //a date-only base is set to 12.00 hrs
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    setZeroDate(calendar.getTime());
                }
                this.baseDate = getZeroDate();
            } else {
                if (getZeroTime() == null) {
                    setZeroTime(base);
                }
                this.baseDate = getZeroTime();
            }
            // baseYear and baseDay come from the chosen base, not from the base argument, when the
            // two differ.
            calendar.setTime(this.baseDate);
            this.baseYear = calendar.get(Calendar.YEAR);
            this.baseDay = calendar.get(Calendar.DAY_OF_YEAR);
        }
    }    
}
