/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.model.data.domain;

class CategoricalModifier$1 {}
