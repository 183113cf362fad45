/*
 * Writes minor gridline styling for derived, non-categorical axes into a template, and reports
 * whether any can be written. Both methods scan MinorTicksSpecification descendants and step up to
 * the parent axis, skipping tick specs not attached to an AxisSpecification. A spec qualifies when
 * its axis is derived and non-categorical, it has a gridlines child, and the role is non-empty.
 * Unlike the major gridline bundle, save builds a standalone setAxisMinorTicks command and places
 * it on the root rather than under addDerivedAxis.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedGridMinor implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedGridMinorSelected())
            return;

        // The root is kept here because the finished command is inserted into it.
        Element root = document.getDocumentElement();

        MinorTicksSpecification[] minorTicksSpecs = specification.findDescendantsOfType(MinorTicksSpecification.class);
        for (int i = 0; i < minorTicksSpecs.length; i++)
        {
        	MinorTicksSpecification minorTicksSpec = minorTicksSpecs[i];
        	
        	Specification parent = minorTicksSpec.getParent();
        	if (!(parent instanceof AxisSpecification))
        		continue;
        	
        	AxisSpecification axisSpec = (AxisSpecification) parent;
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            
        	String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
        	GridlineSpecification gridline = minorTicksSpec.getGridLinesChild();
        	// A spec with gridlines but a null or empty role writes nothing.
        	if (gridline != null && roleStr != null && roleStr.length() > 0)
        	{
        		// <setAxisMinorTicks>
        		//   <minorTicks categorical="false" derived="true" role="x" >
        		//     <gridLines/>
        		//   </minorTicks>
        		// </setAxisMinorTicks>

        		Element eleSetTick = document.createElement("setAxisMinorTicks");
        		// A fresh command and minorTicks element are built for each qualifying spec. Two
        		// minor tick specs for role x therefore yield two separate setAxisMinorTicks
        		// commands.
        		Element eleMinor = document.createElement("minorTicks");
        	    Element eleGridline = TemplateSaveHelper.getAxisTickChildElement(document, eleMinor, "gridLines", true);

        	    eleMinor.setAttribute("categorical", "false");
        	    eleMinor.setAttribute("derived", "true");
        	    eleMinor.setAttribute("role", roleStr);

        	    TemplateSaveHelper.importStyleElement(document, gridline.getStyle(""), eleGridline);
        	    // appendChild places gridLines last in minorTicks. If the helper had already
        	    // attached it there, DOM moves it rather than copying it.
        	    eleMinor.appendChild(eleGridline);
        	    eleSetTick.appendChild(eleMinor);

        	    // The command joins the root only once it is complete.
        	    TemplateSaveHelper.insertBeforeStyle(root, eleSetTick);
        	}
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // This uses the same conditions as save, so it is true exactly when a selected save would
        // emit at least one command.
        boolean hasAxesDerivedGridMinor = false;
        MinorTicksSpecification[] minorTicksSpecs = specification.findDescendantsOfType(MinorTicksSpecification.class);
        for (int i = 0; i < minorTicksSpecs.length; i++)
        {
        	MinorTicksSpecification minorTicksSpec = minorTicksSpecs[i];
        	
        	Specification parent = minorTicksSpec.getParent();
        	if (!(parent instanceof AxisSpecification))
        		continue;
        	
        	AxisSpecification axisSpec = (AxisSpecification) parent;
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            
        	String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
        	GridlineSpecification gridline = minorTicksSpec.getGridLinesChild();
        	if (gridline != null && roleStr != null && roleStr.length() > 0)
        	{
                hasAxesDerivedGridMinor = true;
                break;
        	}
        }
        templateInfo.setHasAxesDerivedGridMinor(hasAxesDerivedGridMinor);
    }
}
