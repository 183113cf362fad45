package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;

/**
 * Palette of a reference line: a line across an axis, or the line of an equation. The reference
 * line agents select it (27) when they add a line.
 */
public class ReferenceLinePalette extends Palette implements HelpFileMap {

    public ReferenceLinePalette(EditorInfo editorInfo, ActionListener listener) {
        super(27, 214, editorInfo, listener);
        setModel(new ReferenceLineModel(editorInfo));
        setView(new ReferenceLineView(27, listener));
        getView().setModel(getModel());
    }

    /**
     * Sets the model from the view, then writes it to every selected reference line.
     */
    public void apply() {
        if (!isModified())
            return;
        ReferenceLineModel model = (ReferenceLineModel) getModel();
        ((ReferenceLineView) getView()).updateModel();
        VisualizationSpecification root = editorInfo.getVisualizationSpecification();
        Enumeration items = editorInfo.getSelection().elements();
        while (items.hasMoreElements()) {
            String id = ((ISelectedItem) items.nextElement()).getName();
            if (model.apply((AbstractSpecification) root.getSpecification(id)))
                getEditorInfo().setChartDirt(true);
        }
    }

    public String getTabTitle() {
        return UILocale.getLabel("ReferenceLinePaletteTab");
    }

    /** Applies to line guides (reference lines across an axis) and function guides (equations). */
    public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification spec, String part) {
        return spec instanceof LineGuideSpecification || spec instanceof FunctionGuideSpecification;
    }
}
