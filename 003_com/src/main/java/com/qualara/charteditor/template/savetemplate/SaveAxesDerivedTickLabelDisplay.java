/*
 * Writes the tick label display settings of each derived, non-categorical axis under the
 * addDerivedAxis command for its role, and flags on TemplateInfo whether any such axis exists. The
 * element content is delegated to TemplateSaveHelper.saveAxisTickLabelDisplay.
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

public class SaveAxesDerivedTickLabelDisplay implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedTickLabelDisplaySelected())
            return;

        document.getDocumentElement();
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            // A categorical axis is skipped even when it is derived.
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;

            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            // Axes with a null or empty role are skipped before any command element is requested.
            if (roleStr == null || roleStr.length() <= 0)
            	continue;

            Element e = TemplateSaveHelper.getAxisRelatedCommand(document, "addDerivedAxis", roleStr, null);

            // The literal "true" and false arguments are fixed for this bundle, and match the tick
            // label format bundle's call.
            TemplateSaveHelper.saveAxisTickLabelDisplay(document, e, axisSpec, roleStr, "true", false);
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // Only the categorical and derived tests are checked here, not the role. An axis with an
        // empty role still makes the flag true, while save writes nothing for it.
        boolean hasAxesDerivedTickLabelDisplay = false;
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            hasAxesDerivedTickLabelDisplay = true;
            break;
        }
        templateInfo.setHasAxesDerivedTickLabelDisplay(hasAxesDerivedTickLabelDisplay);
    }
}
