/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.processors;

class ImagemapProcessor$1 {

}
