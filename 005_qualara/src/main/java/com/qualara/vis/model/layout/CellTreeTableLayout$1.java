/*
 * Declares an empty package-private class that has no declared members.
 */
package com.qualara.vis.model.layout;

class CellTreeTableLayout$1 {
}
