/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.qualara.vis.view.transform;

class ParallelTransform$1 {}
