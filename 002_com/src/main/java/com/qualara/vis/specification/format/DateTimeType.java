/*
 * A closed set of four named base formats; the private constructor means no other instances can
 * exist. contains asks EnumeratedType whether a name belongs to this class, and the names are the
 * strings written to XML, such as "date".
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;

public final class DateTimeType extends EnumeratedType {
    public static final DateTimeType DATE = new DateTimeType("date");
    public static final DateTimeType TIME = new DateTimeType("time");
    public static final DateTimeType DATETIME = new DateTimeType("dateTime");
    public static final DateTimeType ELAPSEDTIME = new DateTimeType("elapsedTime");

    private DateTimeType(String name) {
        super(name);
    }

    public static boolean contains(String name) {
        return EnumeratedType.contains(DateTimeType.class, name);
    }
}
