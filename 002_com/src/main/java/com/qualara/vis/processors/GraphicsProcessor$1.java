/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.qualara.vis.processors;

class GraphicsProcessor$1 {}
