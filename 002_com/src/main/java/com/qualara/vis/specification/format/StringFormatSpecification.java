package com.qualara.vis.specification.format;

/**
 * A format for strings; its settings are those of FormatSpecification.
 */
public class StringFormatSpecification extends FormatSpecification
{
}
