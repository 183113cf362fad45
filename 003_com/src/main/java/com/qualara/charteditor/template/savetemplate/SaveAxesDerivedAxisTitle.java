/*
 * Writes the title label of each derived, non-categorical axis into the addDerivedAxis command for
 * that axis role, and flags on TemplateInfo whether any such axis exists. save filters the axes
 * with the same two tests as setAvailableStatus. It then builds a label element from the axis
 * label's style and its first text entry. An axis without a label gets no label element.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedAxisTitle implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedAxisTitleSelected())
            return;

        document.getDocumentElement();
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            // Both tests must pass, so a categorical axis is skipped even when it is derived.
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;

            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            Element e = TemplateSaveHelper.getAxisRelatedCommand(document, "addDerivedAxis", roleStr, null);

            LabelSpecification labelSpec = axisSpec.getLabel();
            if (labelSpec != null)
            {
                Element eLabel = document.createElement("label");
                // The label goes in as the first child. If e has no children yet, getFirstChild()
                // returns null, and DOM insertBefore then appends.
                e.insertBefore(eLabel, e.getFirstChild());
                
                TemplateSaveHelper.importStyleElement(document, labelSpec.getStyle(""), eLabel);
                // Only the first text entry is written and any further entries are dropped. An
                // empty array or null text leaves the label holding only its style.
                TextSpecification[] textSpecs = labelSpec.getTextSpecifications();
                if (textSpecs.length > 0)
                {
                    String text = textSpecs[0].getText();
                    if (text != null)
                        eLabel.appendChild(document.createTextNode(text));
                }
            }
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // This uses the same filter as save, and stays false when no axis is both non-categorical
        // and derived.
        boolean hasAxesDerivedAxisTitle = false;
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            hasAxesDerivedAxisTitle = true;
            break;
        }
        templateInfo.setHasAxesDerivedAxisTitle(hasAxesDerivedAxisTitle);
    }
}
