package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves the text x axis' title into a template.
 */
public class SaveTextXAxisTitle implements IBundleSave {

    /**
     * Saves the text x axis' title.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void save(Document document, VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        // Nothing is written unless the x axis title option is selected.
        if (!templateInfo.isTextXAxisTitleSelected()) {
            return;
        }

        Element topElement = document.getDocumentElement();

        // Deal with axis labels.
        final VisSpecificationList axisSpecList = TrinityUtil.getSpecsByName(visSpec, "axis");
        for (int i = 0, length = axisSpecList.getLength(); i < length; ++i) {
            AxisSpecification axisSpec = (AxisSpecification) axisSpecList.item(i);
            if (axisSpec != null) {
                // Derived axes are skipped so their title cannot overwrite the main x axis title.
                if (TemplateSaveHelper.isDerivedAxis(axisSpec)) {
                    continue;
                }

                String role = TemplateSaveHelper.getRoleStr(visSpec, axisSpec);
                LabelSpecification axisLabel = axisSpec.getLabel();
                // Only 'x' axis needs to set title.
                if (!"x".equals(role) || null == axisLabel) {
                    continue;
                }

                TextSpecification[] texts = axisLabel.getTextSpecifications();
                // Only the first text of the label is saved, and axes whose label has no text
                // write no command.
                if (texts.length > 0) {
                    Element setAxisStyleCmd = TemplateSaveHelper.getAxisRelatedCommand(document, "setAxisStyle", role, null);
                    setAxisStyleCmd.setAttribute("role", role);

                    Element labelNode = document.createElement("label");
                    // The title is stored as a plain text node inside a label child of the axis
                    // style command.
                    labelNode.appendChild(document.createTextNode(texts[0].getText()));
                    setAxisStyleCmd.appendChild(labelNode);
                    // The command is moved in front of the style commands in the document root.
                    TemplateSaveHelper.insertBeforeStyle(topElement, setAxisStyleCmd);
                }
            }
        }
    }

    /**
     * Sets the store whether there is any node of the selected item.
     * 
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void setAvailableStatus(VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        boolean has = false;

        final VisSpecificationList axisSpecList = TrinityUtil.getSpecsByName(visSpec, "axis");
        for (int i = 0, length = axisSpecList.getLength(); i < length; ++i) {
            AxisSpecification axisSpec = (AxisSpecification) axisSpecList.item(i);
            if (axisSpec != null) {
                // This uses the same filters as save, so the option counts as available only when
                // save would write a title.
                if (TemplateSaveHelper.isDerivedAxis(axisSpec)) {
                    continue;
                }

                String role = TemplateSaveHelper.getRoleStr(visSpec, axisSpec);
                LabelSpecification axisLabel = axisSpec.getLabel();
                // Only 'X' axis needs to set title.
                if (!"x".equals(role) || null == axisLabel) {
                    continue;
                }

                TextSpecification[] texts = axisLabel.getTextSpecifications();
                if (texts.length > 0) {
                    has = true;
                    // One x axis title is enough, so the scan stops at the first one found.
                    break;
                }
            }
        }

        templateInfo.setHasXAxisTextTitle(has);
    }

}
