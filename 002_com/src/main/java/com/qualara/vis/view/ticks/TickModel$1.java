/*
 * Declares an empty package-private class that holds no state and defines no behavior.
 */
package com.qualara.vis.view.ticks;

class TickModel$1 {}
