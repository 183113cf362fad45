package com.qualara.vis.specification.format;

/**
 * A format for dates and times; its settings are those of FormatSpecification.
 */
public class DateTimeFormatSpecification extends ElapsedTimeFormatSpecification {
}
