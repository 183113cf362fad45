/*
 * Declares the single callback a field set owner calls on its listeners when that field set
 * changes.
 */
package com.qualara.vis.graphboard.template;

public interface FieldSetListener {
    public void fieldSetChanged();
}
