/*
 * Writes major gridline styling for derived, non-categorical axes into a template, and reports
 * whether any can be written. Unlike the axis-driven bundles, both methods scan
 * MajorTicksSpecification descendants and climb to the parent axis, skipping tick specs whose
 * parent is not an AxisSpecification. A tick spec qualifies only when its axis is derived and
 * non-categorical, it has a gridlines child, and the role string is non-empty. save then nests a
 * gridLines element inside majorTicks inside the addDerivedAxis command for that role, while
 * setAvailableStatus only stores whether any spec qualifies.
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
import com.qualara.vis.specification.axis.MajorTicksSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedGridMajor implements IBundleSave
{
    @Override
    public void save(Document document, VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        if (!templateInfo.isAxesDerivedGridMajorSelected())
            return;

        document.getDocumentElement();
        
        MajorTicksSpecification[] majorTicksSpecs = specification.findDescendantsOfType(MajorTicksSpecification.class);
        for (int i = 0; i < majorTicksSpecs.length; i++)
        {
        	MajorTicksSpecification majorTicksSpec = majorTicksSpecs[i];
        	
        	// The tick spec's parent is the axis it belongs to, and tick specs attached anywhere
        	// else are ignored.
        	Specification parent = majorTicksSpec.getParent();
        	if (!(parent instanceof AxisSpecification))
        		continue;
        	
        	AxisSpecification axisSpec = (AxisSpecification) parent;
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            
            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            GridlineSpecification gridline = majorTicksSpec.getGridLinesChild();
            // All three conditions must hold, so a spec with gridlines but an empty role writes
            // nothing.
            if (gridline != null && roleStr != null && roleStr.length() > 0)
            {
				// <addDerivedAxis role="x">
                //   ......
                //   <majorTicks categorical="false" derived="true" role="x" >
                //     <gridLines/>
                //   </majorTicks>
                // </addDerivedAxis>
                
            	Element axisRelatedCommand = TemplateSaveHelper.getAxisRelatedCommand(document, "addDerivedAxis", roleStr, null);
                
            	// The same helper fetches majorTicks under the command and then gridLines under
            	// majorTicks, with the flag set to true both times.
            	Element eleMajor = TemplateSaveHelper.getAxisTickChildElement(document, axisRelatedCommand, "majorTicks", true);
            	Element eleGridline = TemplateSaveHelper.getAxisTickChildElement(document, eleMajor, "gridLines", true);
            	
                eleMajor.setAttribute("categorical", "false");
                eleMajor.setAttribute("derived", "true");
                eleMajor.setAttribute("role", roleStr);
                
                TemplateSaveHelper.importStyleElement(document, gridline.getStyle(""), eleGridline);
                // insertBefore moves the gridLines element to the front of majorTicks. Under DOM
                // rules a node already in the tree is detached first, so it is not duplicated.
                eleMajor.insertBefore(eleGridline, eleMajor.getFirstChild());
            }
        }
    }

    @Override
    public void setAvailableStatus(VisualizationSpecification specification, TemplateInfo templateInfo)
    {
        // This mirrors every condition in save, including the non-empty role. The flag is
        // therefore true exactly when a selected save would write at least one gridLines element.
        boolean hasAxesDerivedGridMajor = false;
        MajorTicksSpecification[] majorTicksSpecs = specification.findDescendantsOfType(MajorTicksSpecification.class);
        for (int i = 0; i < majorTicksSpecs.length; i++)
        {
        	MajorTicksSpecification majorTicksSpec = majorTicksSpecs[i];
        	
        	Specification parent = majorTicksSpec.getParent();
        	if (!(parent instanceof AxisSpecification))
        		continue;
        	
        	AxisSpecification axisSpec = (AxisSpecification) parent;
            if (TrinityUtil.isCategoricalAxis(axisSpec))
                continue;
            if (!TemplateSaveHelper.isDerivedAxis(axisSpec))
                continue;
            
            String roleStr = TemplateSaveHelper.getRoleStr(specification, axisSpec);
            GridlineSpecification gridline = majorTicksSpec.getGridLinesChild();
            if (gridline != null && roleStr != null && roleStr.length() > 0)
            {
                hasAxesDerivedGridMajor = true;
                break;
            }
        }
        templateInfo.setHasAxesDerivedGridMajor(hasAxesDerivedGridMajor);
    }
}
