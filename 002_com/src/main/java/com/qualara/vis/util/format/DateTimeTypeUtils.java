package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

@Copyright("(C) Copyright Example Vendor")
public class DateTimeTypeUtils
 {
    /**
     * Utility method to recognize a {@link DateTimeType} from a DateFormat pattern.
     * @param format the format to determine the DateTimeType
     * @return a DateTimeType object according to the format
     */
    public static DateTimeType makeBaseFormat(String format)
    {
        // Classifies by the letters present, for example "HH:mm" gives TIME and "yyyy-MM-dd" gives
        // DATE. Case matters: 'M' counts as month and 'm' as minute.
        boolean date, time;
        String dateChar = "yEDdwM";
        String timeChar = "kKhHms";

        date = contains(format, dateChar);
        time = contains(format, timeChar);

        if (date && time)
            return DateTimeType.DATETIME;
        else if (date)
            return DateTimeType.DATE;
        else if (time)
            return DateTimeType.TIME;
        // format type default
        else
            return DateTimeType.DATETIME;
    }

    private static boolean contains(String format, String characters)
    {
        for (int i = 0; i < characters.length(); i++)
        {
            // Every character is checked, including letters inside quoted literals.
            if (format.indexOf(characters.charAt(i)) >= 0)
            {
                return true;
            }
        }
        return false;
    }
}
