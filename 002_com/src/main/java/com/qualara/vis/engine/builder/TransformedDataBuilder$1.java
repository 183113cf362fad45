/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.qualara.vis.engine.builder;

class TransformedDataBuilder$1 {}
