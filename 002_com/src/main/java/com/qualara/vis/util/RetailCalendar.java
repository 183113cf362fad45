package com.qualara.vis.util;

import java.util.GregorianCalendar;

/**
 * A calendar type for retail calendars. It currently adds no behaviour to GregorianCalendar.
 */
@Copyright
public class RetailCalendar extends GregorianCalendar {

}
