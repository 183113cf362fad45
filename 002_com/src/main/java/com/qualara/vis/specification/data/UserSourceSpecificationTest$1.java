/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.qualara.vis.specification.data;

class UserSourceSpecificationTest$1 {}
