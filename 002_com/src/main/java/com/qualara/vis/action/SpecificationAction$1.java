/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.qualara.vis.action;

class SpecificationAction$1 {}
