/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.qualara.vis.model.subgraph;

class Mesh$1 {}
