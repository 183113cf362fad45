package com.qualara.gpl.syntax.primitive;

/**
 * Interface for Name class that indicates a system name.
 *
 * An example of a system name is the {@code 1} variable.
 *
 */

/* package private */ interface SystemName {}
