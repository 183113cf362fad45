/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.model.algebra.domain;

class BlendDomainTest$1 {
}
