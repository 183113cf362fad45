/*
 * Declares an empty package-private class with no members.
 */
package com.qualara.vis.engine.builder;

class GeneratedDataBuilder$1 {}
