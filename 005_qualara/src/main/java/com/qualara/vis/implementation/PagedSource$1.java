/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.qualara.vis.implementation;

class PagedSource$1
{
}
