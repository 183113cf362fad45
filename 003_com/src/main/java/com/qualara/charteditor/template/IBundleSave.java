package com.qualara.charteditor.template;

import com.qualara.vis.specification.VisualizationSpecification;

import org.w3c.dom.Document;

/**
 * One part (bundle) of a chart template: it tells whether the chart has what the part saves, and
 * writes it into the template document when the user chose it.
 */
public interface IBundleSave {

    /** Writes the part of the chart into the template, when it is selected in the info. */
    public void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo);

    /** Tells the info whether the chart has what the part saves. */
    public void setAvailableStatus(VisualizationSpecification vizSpec, TemplateInfo tinfo);
}
