/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.qualara.vis;

class ItemInfo$1 {

}
