/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.qualara.vis.accelerator.query;

class StatisticalQuery$1 {
}
