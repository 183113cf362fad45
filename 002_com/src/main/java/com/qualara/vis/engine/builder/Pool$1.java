package com.qualara.vis.engine.builder;

/**
 * Empty, package-private class with no members.
 */
class Pool$1 {}
