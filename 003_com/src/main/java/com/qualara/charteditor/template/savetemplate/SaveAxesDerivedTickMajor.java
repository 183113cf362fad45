/*
 * Writes the major tick settings of derived, non-categorical axes under the addDerivedAxis command
 * for each role, and flags on TemplateInfo whether any axis could supply them. The content is
 * delegated to TemplateSaveHelper.saveAxisTickMajor. save applies more filters than
 * setAvailableStatus, since it also needs the axis parent to be a DimensionSpecification and the
 * role to be non-empty.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedTickMajor implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedTickMajorSelected())
            return;

        document.getDocumentElement();
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            // Axes not directly under a DimensionSpecification are skipped here, and
            // setAvailableStatus has no such check.
            if (!(axisSpec.getParent() instanceof DimensionSpecification))
                continue;

            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            if (roleStr == null || roleStr.length() <= 0)
            	continue;
            // Without a major tick child there is nothing to write, so no command element is
            // requested.
            if (axisSpec.getMajorTickChild() == null)
            	continue;

            Element e = TemplateSaveHelper.getAxisRelatedCommand(document, "addDerivedAxis", roleStr, null);

            TemplateSaveHelper.saveAxisTickMajor(document, e, axisSpec, roleStr, "true", false);
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // The flag becomes true on the first non-categorical derived axis with a major tick child.
        // Parent type and role are not checked, so the flag can be true when save writes nothing.
        boolean hasAxesDerivedTickMajor = false;
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            if (axisSpec.getMajorTickChild() == null)
            	continue;
            hasAxesDerivedTickMajor = true;
            break;
        }
        templateInfo.setHasAxesDerivedTickMajor(hasAxesDerivedTickMajor);
    }
}
