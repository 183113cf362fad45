/*
 * Writes tick label settings for categorical axes into a template XML document, and reports
 * whether any categorical axis exists. save visits each AxisSpecification descendant and keeps
 * only the categorical ones. For each, it fills a majorTicks element under the axis command for
 * the axis role, then adds setTickLabelAngle and setTickLabelFrequency commands to the root.
 * setAvailableStatus uses the same categorical test but only sets a flag on TemplateInfo.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesCategoryTickLabel implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // The document is left untouched unless this bundle is selected.
        if (!templateInfo.isAxesCategoryTickLabelSelected())
            return;

        Element root = document.getDocumentElement();
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec) == false)
                continue;

            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            Element e = TemplateSaveHelper.getAxisRelatedCommand(document, "setAxisMajorTicks", roleStr, "majorTicks");


            Element eTick = TemplateSaveHelper.getAxisTickChildElement(document, e, "majorTicks", true);
            eTick.setAttribute("categorical", "true");
            eTick.setAttribute("role", roleStr);

            MajorTicksSpecification majorTicksSpec = axisSpec.getMajorTickChild();
            // This runs before the null check below, so the helper also gets a null majorTicksSpec
            // when the axis has no major tick child.
            TemplateSaveHelper.addTickLabelStyleAsNeeded(document, majorTicksSpec, eTick);

            if (majorTicksSpec != null)
            {
                Element e2 = document.createElement("setTickLabelAngle");
                // Attributes set after insertion still appear, because the DOM node is live. A
                // null angle keeps the element with only categorical and role. For example, role x
                // with angle 45 gives categorical=true, role=x and labelAngle=45.
                TemplateSaveHelper.insertBeforeStyle(root, e2);
                e2.setAttribute("categorical", "true");
                e2.setAttribute("role", roleStr);
                if (majorTicksSpec.getLabelAngle() != null)
                    e2.setAttribute("labelAngle", majorTicksSpec.getLabelAngle().toString());

                // Reusing e2 is harmless because the angle element is already attached. The
                // frequency attribute follows the same null rule as the angle.
                e2 = document.createElement("setTickLabelFrequency");
                TemplateSaveHelper.insertBeforeStyle(root, e2);
                e2.setAttribute("categorical", "true");
                e2.setAttribute("role", roleStr);
                if (majorTicksSpec.getLabelFrequency() != null)
                    e2.setAttribute("labelFrequency", majorTicksSpec.getLabelFrequency().toString());
            }
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // The flag stays false when there are no axes, and the loop stops at the first categorical
        // one.
        boolean hasAxesCategoryTickLabel = false;
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
            {
                hasAxesCategoryTickLabel = true;
                break;
            }
        }
        templateInfo.setHasAxesCategoryTickLabel(hasAxesCategoryTickLabel);
    }
}
