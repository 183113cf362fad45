package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves the styles non data fill into a template.
 */
public class SaveStylesNonDataFill implements IBundleSave {

    /**
     * Saves the styles non data fill.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void save(Document document, VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        // Nothing is written unless the non-data fill option is selected, so the document stays
        // unchanged otherwise.
        if (!templateInfo.isStylesNonDataFillSelected()) {
            return;
        }

        Element topElement = document.getDocumentElement();

        GraphSpecification[] graphSpecifications;
        {
            // The visualization frame is always looked up as count 1; there is one per chart.
            final String[] cmdNameParams = {"type", "visualization", "count", "1"};
            Element addFrameCmd = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", cmdNameParams);
            // Slot 0 holds the visualization's own style and slot 1 the container style, so both
            // backgrounds round-trip separately.
            TemplateSaveHelper.importStyleElement(document, visSpec.getStyle(""), addFrameCmd, "0");
            final StyleSpecification containerStyle = TrinityUtil.getContainerStyle(visSpec);
            TemplateSaveHelper.importStyleElement(document, containerStyle, addFrameCmd, "1");
            // Without the chart size option only styles are meant to be applied, so the frame is
            // flagged to keep its current layout.
            if (!templateInfo.isLayoutChartSizeSelected()) {
                // Mark the styles of this element must be saved.
                addFrameCmd.setAttribute("styleOnly", "true");
            }

            graphSpecifications = visSpec.getGraphSpecifications();
            // Graph frames are counted from 1, so graph index 0 maps to count "1" and index 2 to
            // count "3".
            for (int gi = 0; gi < graphSpecifications.length; ++gi) {
                final String[] paramsGI = {"type", "graph", "count", String.valueOf(gi + 1)};
                addFrameCmd = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", paramsGI);
                TemplateSaveHelper.importStyleElement(document, graphSpecifications[gi].getStyle(""), addFrameCmd);
                // A graph with a polar transform puts its cell style in slot 2 instead of slot 1;
                // the slot choice has to match what the loader expects for polar charts.
                if (graphSpecifications[gi].findDescendantsOfType(PolarTransformSpecification.class).length > 0) {
                    TemplateSaveHelper.importStyleElement(document, (StyleSpecification) graphSpecifications[gi].getCellStyle(), addFrameCmd, "2");
                } else {
                    TemplateSaveHelper.importStyleElement(document, (StyleSpecification) graphSpecifications[gi].getCellStyle(), addFrameCmd, "1");
                }
                // Graph frames use the location option, not chart size, to decide whether only
                // styles apply.
                if (!templateInfo.isLayoutLocationSelected()) {
                    // Mark the styles of this element must be saved.
                    addFrameCmd.setAttribute("styleOnly", "true");
                }
            }
        }

        // Background of legend box.
        {
            final LegendSpecification[] legendSpecifications = visSpec.getLegendSpecifications();
            // Legend frames are counted from 1 in the same order as getLegendSpecifications
            // returns them.
            for (int li = 0; li < legendSpecifications.length; ++li) {
                final String[] paramsLI = {"type", "legend", "count", String.valueOf(li + 1)};
                Element addFrameCmd = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", paramsLI);
                // The style goes in front of any existing label child so the frame fill precedes
                // the label text settings; a null label node is passed through when none exists.
                final Element labelNode = TemplateSaveHelper.getFirstChildElement(document, addFrameCmd, "label", false);
                TemplateSaveHelper.importStyleElementBefore(document, legendSpecifications[li].getStyle(""), addFrameCmd, "0", labelNode);
                if (!templateInfo.isLayoutLocationSelected()) {
                    // Mark the styles of this element must be saved.
                    addFrameCmd.setAttribute("styleOnly", "true");
                }
            }
        }

        // Background of labels.
        {
            final LabelFrameSpecification[] labelFrameSpeces = visSpec.findDescendantsOfType(LabelFrameSpecification.class);
            for (int li = 0; li < labelFrameSpeces.length; ++li) {
                // Label frames are located by type and a per-type count, so two frames of the same
                // type get distinct commands.
                final String frameType = TemplateSaveHelper.getFrameType(visSpec, labelFrameSpeces[li]);
                final String[] params = {"type", frameType, "count",
                        String.valueOf(TemplateSaveHelper.determineFrameCount(labelFrameSpeces[li], frameType))};
                Element addFrameCmd = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", params);
                Element existingLabel = TemplateSaveHelper.getFirstChildElement(document, addFrameCmd, "label", false);

                // When a label child already exists, the style is inserted ahead of it to keep the
                // style before the label; otherwise it is simply appended.
                if (existingLabel != null) {
                    TemplateSaveHelper.insertImportedStyleElement(document, labelFrameSpeces[li].getStyle(""), addFrameCmd, existingLabel);
                } else {
                    TemplateSaveHelper.importStyleElement(document, labelFrameSpeces[li].getStyle(""), addFrameCmd);
                }

                if (!templateInfo.isLayoutLocationSelected()) {
                    // Mark the styles of this element must be saved.
                    addFrameCmd.setAttribute("styleOnly", "true");
                }
            }
        }
        // Background of panel labels.
        saveFacetLabelFillStroke(document, visSpec, topElement);
    }

    /**
     * Saves the fill stroke of facet labels.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     * @param topElement the top element.
     */
    private void saveFacetLabelFillStroke(Document document, VisualizationSpecification visSpec, Element topElement) {
    }

    /**
     * Sets the store whether there is any node of the selected item.
     * 
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void setAvailableStatus(VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        // The option is always reported as available, whatever the visualization holds.
        templateInfo.setHasStylesNonDataFill(true);
    }

}
