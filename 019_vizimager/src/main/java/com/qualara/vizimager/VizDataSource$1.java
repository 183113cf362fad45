/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vizimager;

class VizDataSource$1 {}
