/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.mapio;

class MapStreamReader$1 {
}
