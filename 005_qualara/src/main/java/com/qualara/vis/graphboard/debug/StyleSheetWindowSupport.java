/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.graphboard.debug;

class StyleSheetWindowSupport {
}
