/*
 * Defines a closed set of six month, day and year orderings as constants of an enumerated type,
 * each built from a string key, and turns a key back into its constant through the inherited
 * lookup given this class.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * Orders for month, day and year.
 */
@Copyright(StatementsSPSS.COPYRIGHT_STATEMENT)
public class MdyOrderType extends EnumeratedType {

    /**
     * Hands the key and this class to the inherited two-argument lookup; for example,
     * "yearMonthDay" is the key that YEAR_MONTH_DAY below is built from.
     */
    public static MdyOrderType get(String entryKey) {

        return get(entryKey, MdyOrderType.class);
    }

    /**
     * Private, so the six constants below are the only instances this class creates.
     */
    private MdyOrderType(String type) {

        super(type);
    }

    public static final MdyOrderType DAY_MONTH_YEAR = new MdyOrderType(
                                                            "dayMonthYear");          //$NON-NLS-1$

    public static final MdyOrderType DAY_YEAR_MONTH = new MdyOrderType(
                                                            "dayYearMonth");          //$NON-NLS-1$

    public static final MdyOrderType MONTH_DAY_YEAR = new MdyOrderType(
                                                            "monthDayYear");          //$NON-NLS-1$

    public static final MdyOrderType MONTH_YEAR_DAY = new MdyOrderType(
                                                            "monthYearDay");          //$NON-NLS-1$

    public static final MdyOrderType YEAR_DAY_MONTH = new MdyOrderType(
                                                            "yearDayMonth");          //$NON-NLS-1$

    public static final MdyOrderType YEAR_MONTH_DAY = new MdyOrderType(
                                                            "yearMonthDay");          //$NON-NLS-1$
}
