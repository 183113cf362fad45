package com.qualara.vis.specification.format;

/**
 * A format for numbers; its settings are those of FormatSpecification.
 */
public class NumberFormatSpecification extends FormatSpecification
{
}
