/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.model.elementTable;

class DodgeModifier$1 {
            
}
