package com.qualara.vis.util;

/**
 * Signals that a class is immutable.
 */

@Copyright("Copyright Example Corp.")
public @interface Immutable 
{
}
