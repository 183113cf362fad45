/*
 * Writes the display settings of each derived, non-categorical axis, meaning its transform
 * parameters and its style, into the addDerivedAxis command for that axis role. setAvailableStatus
 * uses the same two filters and only records on TemplateInfo whether such an axis exists. Both
 * methods scan the full list of AxisSpecification descendants.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformParameterSpecification;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedDisplay implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedDisplaySelected())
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

            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            Element e = TemplateSaveHelper.getAxisRelatedCommand(document, "addDerivedAxis", roleStr, null);

            // This is a raw list, and entries that are not AxisTransformParameterSpecification are
            // skipped below. An empty list emits no transform element at all.
            List trans = axisSpec.getTransformParameters();
            if (trans.size() > 0)
			{
                // The transform element is appended at the end of e, so it follows any children
                // already there.
                Element eTrans = document.createElement("transform");
                e.appendChild(eTrans);
                for (Iterator iter = trans.iterator(); iter.hasNext();)
				{
                    Object obj = iter.next();
                    if (obj instanceof AxisTransformParameterSpecification)
					{
                        AxisTransformParameterSpecification transSpec = (AxisTransformParameterSpecification) obj;
                        // Each parameter becomes one attribute named after it, and if two share a
                        // name, setAttribute keeps the later value. For example, parameters p=1
                        // and q=2 give a transform element with p="1" and q="2".
                        eTrans.setAttribute(transSpec.getParameterName(), transSpec.getValue());
                    }
                }
            }

            // The style is imported after the transform element is added, using the empty string
            // as the getStyle key.
            TemplateSaveHelper.importStyleElement(document, axisSpec.getStyle(""), e);
        }
    }

    /**
     * Marks the bundle available when a non-categorical derived axis exists.
     */
    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // The loop stops at the first match, and an empty axis array keeps the flag false.
        boolean hasAxesDerivedDisplay = false;
        AxisSpecification[] axisSpecs = specification.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++)
        {
            AxisSpecification axisSpec = axisSpecs[i];
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            hasAxesDerivedDisplay = true;
            break;
        }
        templateInfo.setHasAxesDerivedDisplay(hasAxesDerivedDisplay);
    }
}
