/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.qualara.vis.accelerator;

class Dimension$1 {}
