/*
 * A closed set of two day representations, month and year, with the same private-constructor
 * pattern. The name "year" is what the dayType attribute holds in DateTimeFormatSpecificationTest.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;

public final class DayRepresentationType extends EnumeratedType {
    public static final DayRepresentationType MONTH = new DayRepresentationType("month");
    public static final DayRepresentationType YEAR = new DayRepresentationType("year");

    private DayRepresentationType(String name) {
        super(name);
    }
    
    public static boolean contains(String name) {
        return EnumeratedType.contains(DayRepresentationType.class, name);
    }
}
