/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.qualara.vis.graphboard.template;

class TemplateBuilder$1 {}
