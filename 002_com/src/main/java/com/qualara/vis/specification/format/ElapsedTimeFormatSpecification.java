package com.qualara.vis.specification.format;

/**
 * A format for elapsed times; its settings are those of FormatSpecification.
 */
public class ElapsedTimeFormatSpecification extends FormatSpecification {
}
