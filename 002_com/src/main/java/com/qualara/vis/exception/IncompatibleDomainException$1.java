/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.exception;

class IncompatibleDomainException$1 {

}
