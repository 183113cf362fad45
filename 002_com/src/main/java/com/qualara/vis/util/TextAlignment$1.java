/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.util;

class TextAlignment$1 {}
