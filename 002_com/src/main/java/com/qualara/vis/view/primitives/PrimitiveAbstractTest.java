package com.qualara.vis.view.primitives;

import junit.framework.TestCase;

/**
 * The base class for class-specific unit tests.
 */
public abstract class PrimitiveAbstractTest extends TestCase
{
}
