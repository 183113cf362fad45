/*
 * Gives every item the same fixed label and ignores the data value and string. apply writes the
 * label, the connecting-line flag and the minimum connecting-line length into the label context at
 * this renderer's index. Because nothing is looked up by value, needsValueAsString returns false.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.Length;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.Style;

public class ConstantLabelingRenderer extends LabelingRenderer {
    private AString label;

    protected ConstantLabelingRenderer(int index, Style style, AString label, boolean connectingLines, Length minConnectingLineLength) {
        super(index, style, label, connectingLines, minConnectingLineLength);
        this.label = label;
    }

    public void apply(double value, String string, RendererContext context) {
        context.getLabelContext(index).setLabel(label);
        context.getLabelContext(index).setConnectingLines(connectingLines);
        context.getLabelContext(index).setMinConnectingLineLength(minConnectingLineLength);
    }

    public boolean needsValueAsString() {
        return false;
    }

}
