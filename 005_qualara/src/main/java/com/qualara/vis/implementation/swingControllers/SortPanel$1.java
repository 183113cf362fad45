/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.implementation.swingControllers;

class SortPanel$1
{

}
