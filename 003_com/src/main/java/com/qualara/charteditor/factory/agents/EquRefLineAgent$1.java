/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.qualara.charteditor.factory.agents;

class EquRefLineAgent$1 {}
