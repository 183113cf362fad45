/*
 * Writes the tick label format of each derived, non-categorical axis under the addDerivedAxis
 * command for its role, and flags on TemplateInfo whether any such axis exists. The content is
 * delegated to TemplateSaveHelper.saveAxisTickLabelFormat.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedTickLabelFormat implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedTickLabelFormatSelected())
            return;

        document.getDocumentElement();
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            // A categorical axis is skipped even if it is derived.
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;

            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            // A null or empty role skips the axis before any command is requested, so no
            // addDerivedAxis element is asked for without a role.
            if (roleStr == null || roleStr.length() <= 0)
            	continue;

            Element e = TemplateSaveHelper.getAxisRelatedCommand(document, "addDerivedAxis", roleStr, null);

            // This uses the same argument pattern as the tick label display bundle: the role, the
            // string "true", then false.
            TemplateSaveHelper.saveAxisTickLabelFormat(document, e, axisSpec, roleStr, "true", false);
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // The role test used by save is not applied here. An axis with an empty role therefore
        // counts as available but produces no output.
        boolean hasAxesDerivedTickLabelFormat = false;
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            hasAxesDerivedTickLabelFormat = true;
            break;
        }
        templateInfo.setHasAxesDerivedTickLabelFormat(hasAxesDerivedTickLabelFormat);
    }
}
