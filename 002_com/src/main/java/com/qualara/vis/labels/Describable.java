/*
 * Supplies per-item text for a named reference and the number of items a label group repeats over.
 */
package com.qualara.vis.labels;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;

public interface Describable {

    AString describe(String string, int index, Format formatSpec);

    int getItemCount() throws VisualizationException;
}
